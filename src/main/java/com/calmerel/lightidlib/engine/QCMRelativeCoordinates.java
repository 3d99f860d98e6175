package com.calmerel.lightidlib.engine;

/**
 * Position of the camera in the light's world, with whether a pose was found and its confidence.
 */
public class QCMRelativeCoordinates {
    public float x;
    public float y;
    public float z;
    public boolean pose_status;
    public float confidenceLevel;

    public QCMRelativeCoordinates(float x, float y, float z, boolean poseStatus, float confidenceLevel) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.pose_status = poseStatus;
        this.confidenceLevel = confidenceLevel;
    }
}
