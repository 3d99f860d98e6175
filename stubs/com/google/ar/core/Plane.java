// Stand-in for ARCore's com.google.ar.core.Plane (not served by the registry): a detected horizontal
// surface facing up, a rectangle of extentX by extentZ metres around its centre pose.
package com.google.ar.core;

public class Plane implements Trackable {
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;

    Plane(Pose centerPose, float extentX, float extentZ) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    float height() {
        return centerPose.ty();
    }

    /** Whether the pose's position, seen from above, lies within the plane's rectangle. */
    public boolean isPoseInPolygon(Pose pose) {
        float[] local = centerPose.inverse().transformPoint(new float[]{pose.tx(), pose.ty(), pose.tz()});
        return Math.abs(local[0]) <= extentX / 2 && Math.abs(local[2]) <= extentZ / 2;
    }
}
