package com.calmerel.lightidlib.jni;

/**
 * Camera settings of the device config, made by the native library (_getCameraParams).
 */
public class CameraConfig {
    public int iso;
    /** exposure time in ns */
    public long exposure;
    public float focus;
    /** preferred YUV_420_888 output size */
    public int width;
    public int height;
}
