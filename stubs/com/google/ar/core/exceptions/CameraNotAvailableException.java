// Stand-in for ARCore's com.google.ar.core.exceptions.CameraNotAvailableException (not served by the registry).
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
}
