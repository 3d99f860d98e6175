package com.calmerel.lightidlib.engine;

/**
 * Three floats: a translation (x, y, z) or a rotation vector of the light relative to the camera.
 */
public class QCMVector3 {
    public float value1;
    public float value2;
    public float value3;

    public QCMVector3(float value1, float value2, float value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public String toString() {
        return "[" + value1 + ", " + value2 + ", " + value3 + "]";
    }
}
