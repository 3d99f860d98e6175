// Stand-in for ARCore's com.google.ar.core.Pose (not served by the registry): a rigid transform, a
// rotation (unit quaternion x, y, z, w) followed by a translation, from an object's frame to the world.
package com.google.ar.core;

public class Pose {
    private final float[] translation;
    private final float[] rotation;

    public Pose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
        double n = Math.sqrt(rotation[0] * rotation[0] + rotation[1] * rotation[1] + rotation[2] * rotation[2] + rotation[3] * rotation[3]);
        this.rotation = new float[]{(float) (rotation[0] / n), (float) (rotation[1] / n), (float) (rotation[2] / n), (float) (rotation[3] / n)};
    }

    public float tx() {
        return translation[0];
    }

    public float ty() {
        return translation[1];
    }

    public float tz() {
        return translation[2];
    }

    /** The rotation as {x, y, z, w}. */
    public float[] getRotationQuaternion() {
        return rotation.clone();
    }

    /** The transform back: rotation q^-1, translation -(q^-1 t). */
    public Pose inverse() {
        float[] inv = {-rotation[0], -rotation[1], -rotation[2], rotation[3]};
        float[] t = rotate(inv, translation);
        return new Pose(new float[]{-t[0], -t[1], -t[2]}, inv);
    }

    /** A point of this pose's frame in world coordinates. */
    float[] transformPoint(float[] p) {
        float[] r = rotate(rotation, p);
        return new float[]{r[0] + translation[0], r[1] + translation[1], r[2] + translation[2]};
    }

    /** v rotated by q: v + 2w(u x v) + 2u x (u x v), u the vector part of q. */
    static float[] rotate(float[] q, float[] v) {
        float[] t = cross(q, v);
        for (int i = 0; i < 3; i++) t[i] *= 2;
        float[] u = cross(q, t);
        return new float[]{v[0] + q[3] * t[0] + u[0], v[1] + q[3] * t[1] + u[1], v[2] + q[3] * t[2] + u[2]};
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /** The 4x4 matrix of this pose, column-major, into dest[offset..offset+15]. */
    public void toMatrix(float[] dest, int offset) {
        float x = rotation[0], y = rotation[1], z = rotation[2], w = rotation[3];
        float[] m = {
                1 - 2 * (y * y + z * z), 2 * (x * y + w * z), 2 * (x * z - w * y), 0,
                2 * (x * y - w * z), 1 - 2 * (x * x + z * z), 2 * (y * z + w * x), 0,
                2 * (x * z + w * y), 2 * (y * z - w * x), 1 - 2 * (x * x + y * y), 0,
                translation[0], translation[1], translation[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
