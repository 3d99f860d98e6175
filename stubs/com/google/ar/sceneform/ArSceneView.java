// Stand-in for Google Sceneform's com.google.ar.sceneform.ArSceneView (not served by any registry):
// a SceneView fed by an ARCore session. Each frame it hands the session the scene camera's pose as
// the device's pose and keeps the resulting Frame; it also tells the session its size for hit tests.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSession(Session session) {
        this.session = session;
        session.setDisplayGeometry(0, getWidth(), getHeight());
    }

    /** The latest frame, null before the first frame after resume. */
    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (session != null) session.setDisplayGeometry(0, w, h);
    }

    @Override
    void onBeginFrame() {
        if (session == null) return;
        Vector3 p = getScene().getCamera().getWorldPosition();
        Quaternion q = getScene().getCamera().getWorldRotation();
        session.setCameraPose(new Pose(new float[]{p.x, p.y, p.z}, new float[]{q.x, q.y, q.z, q.w}));
        arFrame = session.update();
    }
}
