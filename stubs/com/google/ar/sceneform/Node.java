// Stand-in for Google Sceneform's com.google.ar.sceneform.Node (not served by any registry):
// a scene-graph node with a local position, rotation and scale relative to its parent; the world
// transform composes the parents' (scale, then rotation, then translation). Getters return copies.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;

import java.util.ArrayList;
import java.util.List;

public class Node extends NodeParent {
    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface TransformChangedListener {
        void onTransformChanged(Node node, Node originatingNode);
    }

    private String name = "Node";
    private NodeParent parent;
    private Vector3 localPosition = new Vector3();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = Vector3.one();
    private Renderable renderable;
    private RenderableInstance renderableInstance;
    OnTapListener onTapListener;
    private final List<TransformChangedListener> transformChangedListeners = new ArrayList<>();

    public Node() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parent node, or null when the parent is the Scene or there is none. */
    public final Node getParent() {
        return parent instanceof Node ? (Node) parent : null;
    }

    /** Moves this node under {@code newParent} (a Node or the Scene, or null to detach), keeping its local transform. */
    public void setParent(NodeParent newParent) {
        if (newParent == parent) return;
        if (parent != null) parent.children.remove(this);
        parent = newParent;
        if (newParent != null) newParent.children.add(this);
        dispatchTransformChanged(this);
    }

    /** The scene this node is in, or null when it is not attached to one. */
    public final Scene getScene() {
        NodeParent p = parent;
        while (p instanceof Node) p = ((Node) p).parent;
        return (Scene) p;
    }

    public Vector3 getLocalPosition() {
        return copy(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = copy(position);
        dispatchTransformChanged(this);
    }

    public Quaternion getLocalRotation() {
        return copy(localRotation);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = copy(rotation);
        dispatchTransformChanged(this);
    }

    public Vector3 getLocalScale() {
        return copy(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale = copy(scale);
        dispatchTransformChanged(this);
    }

    public Vector3 getWorldPosition() {
        Node p = getParent();
        if (p == null) return copy(localPosition);
        Vector3 s = p.getWorldScale();
        Vector3 scaled = new Vector3(localPosition.x * s.x, localPosition.y * s.y, localPosition.z * s.z);
        return Vector3.add(p.getWorldPosition(), Quaternion.rotateVector(p.getWorldRotation(), scaled));
    }

    public void setWorldPosition(Vector3 position) {
        Node p = getParent();
        if (p == null) {
            localPosition = copy(position);
        } else {
            Vector3 d = Quaternion.rotateVector(p.getWorldRotation().inverted(), Vector3.subtract(position, p.getWorldPosition()));
            Vector3 s = p.getWorldScale();
            localPosition = new Vector3(d.x / s.x, d.y / s.y, d.z / s.z);
        }
        dispatchTransformChanged(this);
    }

    public Quaternion getWorldRotation() {
        Node p = getParent();
        return p == null ? copy(localRotation) : Quaternion.multiply(p.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        Node p = getParent();
        localRotation = p == null ? copy(rotation) : Quaternion.multiply(p.getWorldRotation().inverted(), rotation);
        dispatchTransformChanged(this);
    }

    public Vector3 getWorldScale() {
        Node p = getParent();
        if (p == null) return copy(localScale);
        Vector3 s = p.getWorldScale();
        return new Vector3(s.x * localScale.x, s.y * localScale.y, s.z * localScale.z);
    }

    public void setWorldScale(Vector3 scale) {
        Node p = getParent();
        if (p == null) {
            localScale = copy(scale);
        } else {
            Vector3 s = p.getWorldScale();
            localScale = new Vector3(scale.x / s.x, scale.y / s.y, scale.z / s.z);
        }
        dispatchTransformChanged(this);
    }

    /** A direction in this node's space turned into world space: rotated only, not scaled or moved. */
    public Vector3 localToWorldDirection(Vector3 direction) {
        return Quaternion.rotateVector(getWorldRotation(), direction);
    }

    /** A world point in this node's own coordinates. */
    Vector3 worldToLocalPoint(Vector3 point) {
        Vector3 d = Quaternion.rotateVector(getWorldRotation().inverted(), Vector3.subtract(point, getWorldPosition()));
        Vector3 s = getWorldScale();
        return new Vector3(d.x / s.x, d.y / s.y, d.z / s.z);
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
        renderableInstance = renderable == null ? null : renderable.createInstance();
    }

    public RenderableInstance getRenderableInstance() {
        return renderableInstance;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public void addTransformChangedListener(TransformChangedListener listener) {
        transformChangedListeners.add(listener);
    }

    /** Called once a frame while the node is in a scene. */
    public void onUpdate(FrameTime frameTime) {
    }

    /** Tells this node's listeners, then its descendants', that a world transform changed. */
    private void dispatchTransformChanged(Node originatingNode) {
        for (TransformChangedListener l : new ArrayList<>(transformChangedListeners)) {
            l.onTransformChanged(this, originatingNode);
        }
        for (Node child : new ArrayList<>(children)) {
            child.dispatchTransformChanged(originatingNode);
        }
    }

    private static Vector3 copy(Vector3 v) {
        return new Vector3(v.x, v.y, v.z);
    }

    private static Quaternion copy(Quaternion q) {
        Quaternion c = new Quaternion();
        c.x = q.x;
        c.y = q.y;
        c.z = q.z;
        c.w = q.w;
        return c;
    }
}
