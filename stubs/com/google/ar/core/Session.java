// Stand-in for ARCore's com.google.ar.core.Session (not served by the registry): the stand-in device.
// It tracks from the start, sees one floor plane (10 m square, 1.4 m below where it started) and is
// wherever it is put: ArSceneView gives it the scene camera's pose before each update.
package com.google.ar.core;

import android.content.Context;

import java.util.Set;

public class Session {
    /** Optional session features; the stand-in device offers none. */
    public enum Feature {
    }

    final Plane floor = new Plane(new Pose(new float[]{0f, -1.4f, 0f}, new float[]{0, 0, 0, 1}), 10f, 10f);
    int viewWidth;
    int viewHeight;
    private Pose cameraPose = new Pose(new float[3], new float[]{0, 0, 0, 1});

    public Session(Context context, Set<Feature> features) {
    }

    public void setDisplayGeometry(int displayRotation, int widthPx, int heightPx) {
        viewWidth = widthPx;
        viewHeight = heightPx;
    }

    /** Where the stand-in device is now (not an ARCore member). */
    public void setCameraPose(Pose pose) {
        cameraPose = pose;
    }

    /** The frame for the device's current pose. */
    public Frame update() {
        return new Frame(this, cameraPose);
    }
}
