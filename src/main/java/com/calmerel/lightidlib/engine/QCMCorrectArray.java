package com.calmerel.lightidlib.engine;

/**
 * Correction data of the native library; no member is read from Java.
 */
public class QCMCorrectArray {
}
