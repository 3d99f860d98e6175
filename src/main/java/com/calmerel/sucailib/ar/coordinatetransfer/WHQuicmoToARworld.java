/*
 * Keeps one shared set of 4x4 Sceneform matrices that place content given in Quicmo coordinates
 * into the ARCore world. Callers first store the camera pose with setMC0 and the Quicmo pose with
 * quicmoRTToMat. quicmoToARworld then chains MC0·MRX·MRT·MRX, flattens the rotation to a yaw about
 * Y, caches that as Quicmo2ARcoreRT and applies it to a model matrix. ARworldToQuicmo maps back
 * through the inverse of that cached matrix, so quicmoToARworld (or setQuicmo2ARcoreRT) must run
 * first.
 */
package com.calmerel.sucailib.ar.coordinatetransfer;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.ar.core.Camera;
import com.google.ar.sceneform.math.Matrix;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.calmerel.sucailib.util.KotlinToolsKt;

import org.ejml.simple.SimpleMatrix;

public class WHQuicmoToARworld {
    private static WHQuicmoToARworld instance;

    private WHQuicmoToARworld() {
        // MRX becomes a 180-degree turn about the X axis. It is applied on both sides of MRT to
        // convert between the Quicmo axis convention and the AR world one. Field initializers run
        // before this body, so MRX already exists here.
        MRX.makeRotation(Quaternion.axisAngle(new Vector3(1, 0, 0), 180));
    }

    /**
     * Quicmo变换数据
     */
    private Matrix MRT = new Matrix();


    /**
     * Camera pose at the moment of capture, filled by setMC0(Camera). A null camera leaves the
     * previous value in place.
     */
    private Matrix MC0 = new Matrix();

    private Matrix MRX = new Matrix();

    public Matrix getMRT() {
        return MRT;
    }

    public void setMRT(Matrix MRT) {
        this.MRT = MRT;
    }

    public Matrix getMC0() {
        return MC0;
    }


    public void setMC0(Matrix MC0) {
        this.MC0 = MC0;
    }

    /**
     * Cached yaw-only transform from the last quicmoToARworld call. It stays null until that call
     * or the setter runs.
     */
    private Matrix Quicmo2ARcoreRT;

    public Matrix getQuicmo2ARcoreRT() {
        return Quicmo2ARcoreRT;
    }

    public void setQuicmo2ARcoreRT(Matrix quicmo2ARcoreRT) {
        Quicmo2ARcoreRT = quicmo2ARcoreRT;
    }

    /**
     * Keeps only the rotation about Y from the input and copies its last four array entries (the
     * translation and w in this column-major layout). The yaw comes from atan(x/z) mapped into
     * [-π/2, π/2). For example, x = -z gives mc_a = -π/4 and mc_a_y = 3π/4, which is shifted to
     * -π/4. When z is 0 the angle stays 0 and the rotation part is identity.
     */
    public Matrix getCorrectY(Matrix MCQ_matrix) {
        float MCQ_x = MCQ_matrix.data[0] + MCQ_matrix.data[10];
        float MCQ_z = MCQ_matrix.data[8] - MCQ_matrix.data[2];

        double mc_a = 0.0f;
        double mc_a_y = 0.0f;

        if (MCQ_z != 0) {
            mc_a = Math.atan(MCQ_x / MCQ_z);
            mc_a_y = Math.PI / 2 - mc_a;
        }

        // atan gives (-π/2, π/2), so π/2 - mc_a lies in (0, π). Subtracting π for the upper half
        // keeps the result in [-π/2, π/2). For example, x = 0 gives π/2, which becomes -π/2.
        if (mc_a_y >= Math.PI / 2) {
            mc_a_y = mc_a_y - Math.PI;
        }

        float[] MCQY_matrix = new float[]{
                (float) Math.cos(mc_a_y), 0, (float) -Math.sin(mc_a_y), 0,
                0, 1, 0, 0,
                (float) Math.sin(mc_a_y), 0, (float) Math.cos(mc_a_y), 0,
                MCQ_matrix.data[12], MCQ_matrix.data[13], MCQ_matrix.data[14], MCQ_matrix.data[15]
        };
        return new Matrix(MCQY_matrix);
    }


    /**
     * Rodrigues formula: R = cosθ·I + (1-cosθ)·n·nᵀ + sinθ·[n]×, where θ is the vector length and
     * n the unit axis. The vector must be nonzero because each component is divided by θ. Example:
     * (0, 0, π/2) gives θ = π/2, n = (0, 0, 1) and the rows [0,-1,0], [1,0,0], [0,0,1], a
     * 90-degree turn about Z.
     */
    private static SimpleMatrix rotation2Matrix(double[] rotationVector) {
        double theta = Math.sqrt(Math.pow(rotationVector[0], 2) + Math.pow(rotationVector[1], 2) + Math.pow(rotationVector[2], 2));
        double cosTheta = Math.cos(theta);

        SimpleMatrix normalizedVector = new SimpleMatrix(3, 1);

        normalizedVector.set(0, 0, rotationVector[0] / theta);
        normalizedVector.set(1, 0, rotationVector[1] / theta);
        normalizedVector.set(2, 0, rotationVector[2] / theta);

        SimpleMatrix part1 = SimpleMatrix.identity(3).scale(cosTheta);
        SimpleMatrix part2 = normalizedVector.mult(normalizedVector.transpose()).scale((1.0 - cosTheta));

        SimpleMatrix part3 = new SimpleMatrix(3, 3);

        part3.set(0, 0, 0.0);
        part3.set(0, 1, -normalizedVector.get(2, 0));
        part3.set(0, 2, normalizedVector.get(1, 0));

        part3.set(1, 0, normalizedVector.get(2, 0));
        part3.set(1, 1, 0.0);
        part3.set(1, 2, -normalizedVector.get(0, 0));

        part3.set(2, 0, -normalizedVector.get(1, 0));
        part3.set(2, 1, normalizedVector.get(0, 0));
        part3.set(2, 2, 0.0);

        part3 = part3.scale(Math.sin(theta));

        return part1.plus(part2).plus(part3);
    }

    /**
     * Pose.toMatrix writes a column-major 4x4, which matches the float layout the Sceneform Matrix
     * constructor takes here.
     */
    public void setMC0(Camera camera) {
        if (camera != null) {
            float[] poseMatrix = new float[16];
            camera.getDisplayOrientedPose().toMatrix(poseMatrix, 0);
            MC0 = new Matrix(poseMatrix);
        }
    }


    /**
     * Rotation comes as a Rodrigues vector and translation in units one thousand times smaller
     * than the result's. For example, tx = 1500 gives 1.5. The row-major 4x4 is handed to
     * trans2SceneFormMatrix before it is stored as MRT.
     */
    public void quicmoRTToMat(float rx, float ry, float rz, float tx, float ty, float tz) {
        double[] rotationVector = new double[]{rx, ry, rz};//Rodrigues向量
        SimpleMatrix rotationMatrix = rotation2Matrix(rotationVector);
        double[][] quicmoR33T31M = new double[][]{
                {rotationMatrix.get(0, 0), rotationMatrix.get(0, 1), rotationMatrix.get(0, 2), tx / 1000},
                {rotationMatrix.get(1, 0), rotationMatrix.get(1, 1), rotationMatrix.get(1, 2), ty / 1000},
                {rotationMatrix.get(2, 0), rotationMatrix.get(2, 1), rotationMatrix.get(2, 2), tz / 1000},
                {0, 0, 0, 1}
        };
        MRT = new Matrix(KotlinToolsKt.trans2SceneFormMatrix(quicmoR33T31M));
    }


    public static synchronized WHQuicmoToARworld getInstance() {
        if (instance == null) {
            instance = new WHQuicmoToARworld();
        }
        return instance;
    }


    /**
     * The inverse of Quicmo2ARcoreRT undoes the yaw and translation that quicmoToARworld applied.
     */
    public Matrix ARworldToQuicmo(Matrix matrix) {
        Matrix invertQicmo2ARcoreRT = new Matrix();
        Matrix.invert(Quicmo2ARcoreRT, invertQicmo2ARcoreRT);
        Matrix result = new Matrix();
        Matrix.multiply(invertQicmo2ARcoreRT, matrix, result);
        return result;
    }

    /**
     * Order matters because matrix products do not commute. MRX wraps MRT so the Quicmo pose is
     * expressed in AR axes before the camera pose MC0 places it. Only the yaw and translation of
     * that product are kept, and they are left-multiplied onto the model matrix.
     */
    public Matrix quicmoToARworld(float[] modelAnimateMatrix) {
        Matrix tempmc0MRX = new Matrix();
        Matrix tempMRTMRX = new Matrix();
        Matrix temp = new Matrix();
        Matrix.multiply(MC0, MRX, tempmc0MRX);
        Matrix.multiply(tempmc0MRX, MRT, tempMRTMRX);
        Matrix.multiply(tempMRTMRX, MRX, temp);

        Matrix result = new Matrix();

        // The cached matrix is what ARworldToQuicmo later inverts.
        Quicmo2ARcoreRT = getCorrectY(temp);
        float[] transposed = new float[16];
        android.opengl.Matrix.transposeM(transposed, 0, Quicmo2ARcoreRT.data, 0);
        Matrix.multiply(getCorrectY(temp), new Matrix(modelAnimateMatrix), result);
        Log.d("ar_debug", "mc0:" + JSON.toJSONString(MC0));
        Log.d("ar_debug", "MRT:" + JSON.toJSONString(MRT));
        Log.d("ar_debug", "modelOutTransform:" + JSON.toJSONString(result));

        return result;
    }

}
