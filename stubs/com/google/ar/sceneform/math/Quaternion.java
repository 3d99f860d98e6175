// Stand-in for Google Sceneform's com.google.ar.sceneform.math.Quaternion (not served by any registry):
// a unit rotation quaternion (x, y, z, w) with public fields; only the members this project calls.
// Angles are in degrees; every quaternion made through the constructor or an operation is normalised.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    /** The identity rotation. */
    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z + (double) w * w);
        if (len < 1e-12) {
            return;
        }
        this.x = (float) (x / len);
        this.y = (float) (y / len);
        this.z = (float) (z / len);
        this.w = (float) (w / len);
    }

    public static Quaternion identity() {
        return new Quaternion();
    }

    /** The opposite rotation: the conjugate of a unit quaternion. */
    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    /** A rotation of {@code degrees} about {@code axis} (right-handed). */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new Quaternion(n.x * s, n.y * s, n.z * s, (float) Math.cos(half));
    }

    /** The Hamilton product lhs * rhs: rotating by the result rotates by rhs first, then by lhs. */
    public static Quaternion multiply(Quaternion l, Quaternion r) {
        return new Quaternion(
                l.w * r.x + l.x * r.w + l.y * r.z - l.z * r.y,
                l.w * r.y - l.x * r.z + l.y * r.w + l.z * r.x,
                l.w * r.z + l.x * r.y - l.y * r.x + l.z * r.w,
                l.w * r.w - l.x * r.x - l.y * r.y - l.z * r.z);
    }

    /** v rotated by q: q * v * q^-1, as v + 2w(u x v) + 2u x (u x v) with u the vector part. */
    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Vector3 u = new Vector3(q.x, q.y, q.z);
        Vector3 t = Vector3.cross(u, v).scaled(2f);
        return Vector3.add(Vector3.add(v, t.scaled(q.w)), Vector3.cross(u, t));
    }

    /** Euler angles in degrees, applied as Z first, then X, then Y (q = qY * qX * qZ). */
    public static Quaternion eulerAngles(Vector3 degrees) {
        Quaternion qx = axisAngle(new Vector3(1f, 0f, 0f), degrees.x);
        Quaternion qy = axisAngle(new Vector3(0f, 1f, 0f), degrees.y);
        Quaternion qz = axisAngle(new Vector3(0f, 0f, 1f), degrees.z);
        return multiply(multiply(qy, qx), qz);
    }

    /**
     * The rotation that turns a node's forward axis (0, 0, -1) towards {@code forward}, with its
     * up axis as close to {@code up} as the forward direction allows.
     */
    public static Quaternion lookRotation(Vector3 forward, Vector3 up) {
        Vector3 f = forward.normalized();
        Vector3 r = Vector3.cross(f, up).normalized();
        Vector3 u = Vector3.cross(r, f);
        Matrix m = new Matrix();
        float[] d = m.data;
        d[0] = r.x; d[1] = r.y; d[2] = r.z;
        d[4] = u.x; d[5] = u.y; d[6] = u.z;
        d[8] = -f.x; d[9] = -f.y; d[10] = -f.z;
        return fromRotationMatrix(d, 1f, 1f, 1f);
    }

    /** The rotation of the upper 3x3 of a column-major matrix whose columns are scaled by sx, sy, sz. */
    static Quaternion fromRotationMatrix(float[] d, float sx, float sy, float sz) {
        double m00 = d[0] / sx, m10 = d[1] / sx, m20 = d[2] / sx;
        double m01 = d[4] / sy, m11 = d[5] / sy, m21 = d[6] / sy;
        double m02 = d[8] / sz, m12 = d[9] / sz, m22 = d[10] / sz;
        double trace = m00 + m11 + m22;
        double qx, qy, qz, qw;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            qw = s / 4;
            qx = (m21 - m12) / s;
            qy = (m02 - m20) / s;
            qz = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            double s = Math.sqrt(1.0 + m00 - m11 - m22) * 2;
            qw = (m21 - m12) / s;
            qx = s / 4;
            qy = (m01 + m10) / s;
            qz = (m02 + m20) / s;
        } else if (m11 > m22) {
            double s = Math.sqrt(1.0 + m11 - m00 - m22) * 2;
            qw = (m02 - m20) / s;
            qx = (m01 + m10) / s;
            qy = s / 4;
            qz = (m12 + m21) / s;
        } else {
            double s = Math.sqrt(1.0 + m22 - m00 - m11) * 2;
            qw = (m10 - m01) / s;
            qx = (m02 + m20) / s;
            qy = (m12 + m21) / s;
            qz = s / 4;
        }
        return new Quaternion((float) qx, (float) qy, (float) qz, (float) qw);
    }

    /** Spherical interpolation along the shorter arc, t in [0, 1]. */
    static Quaternion slerp(Quaternion a, Quaternion b, float t) {
        double dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
        float sign = dot < 0 ? -1f : 1f;
        dot = Math.abs(dot);
        double wa = 1 - t, wb = t;
        if (dot < 0.9995) {
            double theta = Math.acos(dot);
            wa = Math.sin((1 - t) * theta) / Math.sin(theta);
            wb = Math.sin(t * theta) / Math.sin(theta);
        }
        wb *= sign;
        return new Quaternion((float) (wa * a.x + wb * b.x), (float) (wa * a.y + wb * b.y),
                (float) (wa * a.z + wb * b.z), (float) (wa * a.w + wb * b.w));
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
