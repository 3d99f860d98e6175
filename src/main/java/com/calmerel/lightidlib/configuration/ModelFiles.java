/*
 * Names the four model files: a .param.bin and a .bin each for pnet and rnet.
 */
package com.calmerel.lightidlib.configuration;

public class ModelFiles {
    public static final String[] modelFileNames = {"pnet.param.bin", "pnet.bin", "rnet.param.bin", "rnet.bin"};
}
