// Stand-in for Google Sceneform's com.google.ar.sceneform.math.Matrix (not served by any registry):
// a 4x4 matrix kept column-major in the public field data (translation in data[12..14]);
// only the members this project calls. It has no getters, so JSON writes it as {"data":[...]}.
package com.google.ar.sceneform.math;

public class Matrix {
    public float[] data = new float[16];

    /** The identity matrix. */
    public Matrix() {
        data[0] = data[5] = data[10] = data[15] = 1f;
    }

    /** A matrix holding a copy of the first 16 values, column-major. */
    public Matrix(float[] data) {
        System.arraycopy(data, 0, this.data, 0, 16);
    }

    /** Makes this the rotation matrix of q, with no translation. */
    public void makeRotation(Quaternion q) {
        makeTrs(Vector3.zero(), q, Vector3.one());
    }

    /** Makes this T * R * S: scale first, then rotation, then translation. */
    public void makeTrs(Vector3 t, Quaternion r, Vector3 s) {
        Quaternion q = new Quaternion(r.x, r.y, r.z, r.w);
        float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
        float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
        float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
        data[0] = (1 - 2 * (yy + zz)) * s.x;
        data[1] = 2 * (xy + wz) * s.x;
        data[2] = 2 * (xz - wy) * s.x;
        data[4] = 2 * (xy - wz) * s.y;
        data[5] = (1 - 2 * (xx + zz)) * s.y;
        data[6] = 2 * (yz + wx) * s.y;
        data[8] = 2 * (xz + wy) * s.z;
        data[9] = 2 * (yz - wx) * s.z;
        data[10] = (1 - 2 * (xx + yy)) * s.z;
        data[3] = data[7] = data[11] = 0f;
        data[12] = t.x;
        data[13] = t.y;
        data[14] = t.z;
        data[15] = 1f;
    }

    public void decomposeTranslation(Vector3 dest) {
        dest.set(data[12], data[13], data[14]);
    }

    /** The scale along each axis: the length of each of the first three columns. */
    public void decomposeScale(Vector3 dest) {
        dest.set(columnLength(0), columnLength(4), columnLength(8));
    }

    /** The rotation left once each column is divided by the given scale; this matrix is unchanged. */
    public void decomposeRotation(Vector3 decomposedScale, Quaternion dest) {
        Quaternion q = Quaternion.fromRotationMatrix(data, decomposedScale.x, decomposedScale.y, decomposedScale.z);
        dest.x = q.x;
        dest.y = q.y;
        dest.z = q.z;
        dest.w = q.w;
    }

    private float columnLength(int c) {
        return (float) Math.sqrt(data[c] * data[c] + data[c + 1] * data[c + 1] + data[c + 2] * data[c + 2]);
    }

    /** dest = lhs * rhs; dest may be one of the operands. */
    public static void multiply(Matrix lhs, Matrix rhs, Matrix dest) {
        float[] out = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += lhs.data[k * 4 + r] * rhs.data[c * 4 + k];
                }
                out[c * 4 + r] = sum;
            }
        }
        System.arraycopy(out, 0, dest.data, 0, 16);
    }

    /** dest = src^-1 by Gauss-Jordan elimination; false (dest unchanged) when src is singular. */
    public static boolean invert(Matrix src, Matrix dest) {
        double[][] a = new double[4][8];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                a[r][c] = src.data[c * 4 + r];
            }
            a[r][4 + r] = 1;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) pivot = r;
            }
            if (Math.abs(a[pivot][col]) < 1e-12) return false;
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            double p = a[col][col];
            for (int c = 0; c < 8; c++) a[col][c] /= p;
            for (int r = 0; r < 4; r++) {
                if (r == col) continue;
                double f = a[r][col];
                for (int c = 0; c < 8; c++) a[r][c] -= f * a[col][c];
            }
        }
        float[] out = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                out[c * 4 + r] = (float) a[r][4 + c];
            }
        }
        System.arraycopy(out, 0, dest.data, 0, 16);
        return true;
    }
}
