// Stand-in for Google Sceneform's com.google.ar.sceneform.Scene (not served by any registry):
// the root of the node tree; it runs frame updates and turns touches into hit tests and taps,
// reaching the nearest node whose renderable's bounds the touch ray meets.
package com.google.ar.sceneform;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.ViewRenderable;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final SceneView view;
    private final Camera camera = new Camera();
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private HitTestResult downResult;
    private float downX, downY;

    Scene(SceneView view) {
        this.view = view;
        camera.setParent(this);
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener l : new ArrayList<>(updateListeners)) l.onUpdate(frameTime);
        for (Node node : descendants()) node.onUpdate(frameTime);
    }

    /**
     * Peek listeners see every touch with its hit. A press and release that stay within the touch
     * slop are a tap of the node pressed, handled by it or its nearest ancestor with a tap listener;
     * the events also reach the view of a ViewRenderable pressed.
     */
    void onTouchEvent(MotionEvent event) {
        HitTestResult result = hitTest(event);
        for (OnPeekTouchListener l : new ArrayList<>(peekTouchListeners)) l.onPeekTouch(result, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downResult = result;
            downX = event.getX();
            downY = event.getY();
        }
        HitTestResult pressed = downResult;
        if (pressed == null || pressed.getNode() == null) return;
        Renderable r = pressed.getNode().getRenderable();
        if (r instanceof ViewRenderable && view.getParent() instanceof ViewGroup) {
            ((ViewRenderable) r).dispatchTouchEvent(event, pressed.localPoint, (ViewGroup) view.getParent());
        }
        if (action == MotionEvent.ACTION_UP) {
            downResult = null;
            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) return;
            for (Node n = pressed.getNode(); n != null; n = n.getParent()) {
                if (n.onTapListener != null) {
                    n.onTapListener.onTap(pressed, event);
                    return;
                }
            }
        }
    }

    /** The nearest node, within the camera's far plane, whose renderable's bounds the touch ray meets. */
    HitTestResult hitTest(MotionEvent event) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return new HitTestResult(null, null);
        Vector3[] ray = camera.screenPointToRay(event.getX(), event.getY(), view.getWidth(), view.getHeight());
        Vector3 far = Vector3.add(ray[0], ray[1].scaled(camera.getFarClipPlane()));
        Node best = null;
        Vector3 bestPoint = null;
        float bestT = Float.MAX_VALUE;
        for (Node node : descendants()) {
            Renderable r = node.getRenderable();
            if (r == null) continue;
            Box box = r.getCollisionShape();
            // In the node's own space the segment camera..far is p(t) = o + t d, t in [0, 1].
            Vector3 o = node.worldToLocalPoint(ray[0]);
            Vector3 d = Vector3.subtract(node.worldToLocalPoint(far), o);
            float t = intersect(o, d, box.getCenter(), box.getSize());
            if (t >= 0 && t < bestT) {
                bestT = t;
                best = node;
                bestPoint = Vector3.add(o, d.scaled(t));
            }
        }
        return new HitTestResult(best, bestPoint);
    }

    /** The first t in [0, 1] where o + t d is inside the box (slab test), or -1 when there is none. */
    private static float intersect(Vector3 o, Vector3 d, Vector3 center, Vector3 size) {
        float[] os = {o.x, o.y, o.z}, ds = {d.x, d.y, d.z};
        float[] lo = {center.x - size.x / 2, center.y - size.y / 2, center.z - size.z / 2};
        float[] hi = {center.x + size.x / 2, center.y + size.y / 2, center.z + size.z / 2};
        float t0 = 0f, t1 = 1f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(ds[i]) < 1e-12f) {
                if (os[i] < lo[i] || os[i] > hi[i]) return -1;
                continue;
            }
            float a = (lo[i] - os[i]) / ds[i], b = (hi[i] - os[i]) / ds[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return -1;
        }
        return t0;
    }
}
