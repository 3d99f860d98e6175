/*
 * Holds the four camera intrinsic values fx, fy, cx, cy as ints, in the same order that
 * QuicmoManager.setCameraOptions takes them; toString prints all four on one line for logging.
 */
package com.calmerel.lightidlib.data;

public class CameraIntrinsics {
    public int fx;
    public int fy;
    public int cx;
    public int cy;

    public CameraIntrinsics(int fx, int fy, int cx, int cy) {
        this.fx = fx;
        this.fy = fy;
        this.cx = cx;
        this.cy = cy;
    }

    @Override
    public String toString() {
        return "CameraIntrinsics{" +
                "fx=" + fx +
                ", fy=" + fy +
                ", cx=" + cx +
                ", cy=" + cy +
                '}';
    }
}
