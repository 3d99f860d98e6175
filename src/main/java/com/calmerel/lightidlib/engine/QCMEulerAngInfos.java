package com.calmerel.lightidlib.engine;

/**
 * Orientation of a light (from the decode server).
 */
public class QCMEulerAngInfos {
    private float roll;
    private float pitch;
    private float yaw;

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }
}
