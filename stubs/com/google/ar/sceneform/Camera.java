// Stand-in for Google Sceneform's com.google.ar.sceneform.Camera (not served by any registry):
// the scene's viewpoint, a node looking along its -Z axis with a 60 degree vertical field of view.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class Camera extends Node {
    static final float VERTICAL_FOV_DEGREES = 60f;
    private float farClipPlane = 30f;

    Camera() {
        setName("Camera");
    }

    /** Nothing farther than this is seen, or reached by a touch. */
    public void setFarClipPlane(float farClipPlane) {
        this.farClipPlane = farClipPlane;
    }

    float getFarClipPlane() {
        return farClipPlane;
    }

    /** The world ray {origin, unit direction} through the point (x, y) of a width x height view. */
    Vector3[] screenPointToRay(float x, float y, int width, int height) {
        float tan = (float) Math.tan(Math.toRadians(VERTICAL_FOV_DEGREES / 2));
        Vector3 dir = new Vector3((2 * x / width - 1) * tan * width / height, (1 - 2 * y / height) * tan, -1f);
        return new Vector3[]{getWorldPosition(), Quaternion.rotateVector(getWorldRotation(), dir).normalized()};
    }
}
