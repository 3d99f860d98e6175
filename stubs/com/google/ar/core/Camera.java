// Stand-in for ARCore's com.google.ar.core.Camera (not served by the registry): the device camera of
// one frame, always tracking, at the device's pose.
package com.google.ar.core;

public class Camera {
    private final Pose pose;

    Camera(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /** The pose as the display is oriented: the stand-in display turns with the camera, so the same pose. */
    public Pose getDisplayOrientedPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    /** The view matrix (world to camera, the inverse pose), column-major, into dest[offset..]. */
    public void getViewMatrix(float[] dest, int offset) {
        pose.inverse().toMatrix(dest, offset);
    }
}
