// Stand-in for ARCore's com.google.ar.core.Frame (not served by the registry): one camera frame of the
// stand-in device, whose camera has a 60 degree vertical field of view and looks along its -Z axis.
package com.google.ar.core;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Frame {
    private static final float VERTICAL_FOV_DEGREES = 60f;
    private final Session session;
    private final Camera camera;

    Frame(Session session, Pose cameraPose) {
        this.session = session;
        this.camera = new Camera(cameraPose);
    }

    public Camera getCamera() {
        return camera;
    }

    /** The hits, nearest first, of the ray from the camera through the touched point: the floor plane when the ray goes down to it. */
    public List<HitResult> hitTest(MotionEvent event) {
        List<HitResult> hits = new ArrayList<>();
        int w = session.viewWidth, h = session.viewHeight;
        if (w == 0 || h == 0) return hits;
        float tan = (float) Math.tan(Math.toRadians(VERTICAL_FOV_DEGREES / 2));
        float[] dir = Pose.rotate(camera.getPose().getRotationQuaternion(),
                new float[]{(2 * event.getX() / w - 1) * tan * w / h, (1 - 2 * event.getY() / h) * tan, -1f});
        Pose pose = camera.getPose();
        Plane floor = session.floor;
        if (dir[1] >= 0) return hits;
        float t = (floor.height() - pose.ty()) / dir[1];
        if (t <= 0) return hits;
        float[] point = {pose.tx() + t * dir[0], floor.height(), pose.tz() + t * dir[2]};
        hits.add(new HitResult(floor, new Pose(point, new float[]{0, 0, 0, 1})));
        return hits;
    }
}
