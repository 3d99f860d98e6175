package com.calmerel.lightidlib.jni;

/**
 * Camera parameters passed both ways across JNI: the ISO in use (pre) and the native library's
 * suggestion (cur).
 */
public class CameraParams {
    private int preIosValue;
    private float curIosValue;

    public int getPreIosValue() {
        return preIosValue;
    }

    public void setPreIosValue(int preIosValue) {
        this.preIosValue = preIosValue;
    }

    public float getCurIosValue() {
        return curIosValue;
    }

    public void setCurIosValue(float curIosValue) {
        this.curIosValue = curIosValue;
    }
}
