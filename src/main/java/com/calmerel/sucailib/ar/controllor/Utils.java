/*
 * Static helpers that convert rotations between quaternions, Euler angles and rotation vectors,
 * rotate vectors by an ARCore pose, read a private field by reflection and round vector
 * components.
 */
package com.calmerel.sucailib.ar.controllor;

import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

import java.lang.reflect.Field;
import java.util.Locale;

public class Utils {

    // 四元数转欧拉角，结果单位为角度
    public static Vector3 Quaternion2Eular(Quaternion qua) {

        Vector3 ret = new Vector3();
        // sp is half the sine of the pitch. Beyond ±0.4990234375 the pitch is close to ±90
        // degrees, where the general formulas break down, so pitch is set to ±90, x to 0, and z
        // takes the whole turn.
        double sp = (qua.w * qua.y - qua.x * qua.z);
        if (sp < -0.4990234375 || sp > 0.4990234375) {
            sp = Sign(sp);
            ret.z = (float) (-2 * sp) * (float) Math.atan2(qua.x, qua.w);
            ret.y = (float) sp * (float) (Math.PI / 2.0f);
            ret.x = 0;
        } else {
            ret.x = (float) Math.atan2(2 * (qua.y * qua.z + qua.w * qua.x), (qua.w * qua.w - qua.x * qua.x - qua.y * qua.y + qua.z * qua.z));
            ret.y = (float) Math.asin(-2 * (qua.x * qua.z - qua.w * qua.y));
            ret.z = (float) Math.atan2(2 * (qua.x * qua.y + qua.w * qua.z), (qua.w * qua.w + qua.x * qua.x - qua.y * qua.y - qua.z * qua.z));
        }

        // Radians to degrees: 57.2957795 is 180/π.
        ret.x *= 57.2957795f;
        ret.y *= 57.2957795f;
        ret.z *= 57.2957795f;

        return ret;
    }

    // 四元数(w, x, y, z)转欧拉角，结果单位为弧度
    public static float[] toEulerAngles(float w, float x, float y, float z) {
        // Returns the x, y, z rotations in radians. When rounding pushes |sinp| to 1 or more,
        // pitch is clamped to ±π/2 so that asin does not return NaN.
        float[] ret = new float[3];

        float sqy = y * y;
        ret[0] = (float) Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + sqy));
        float sinp = 2 * (w * y - z * x);
        ret[1] = Math.abs(sinp) >= 1 ? Math.copySign((float) (Math.PI / 2), sinp) : (float) Math.asin(sinp);
        ret[2] = (float) Math.atan2(2 * (w * z + x * y), 1 - 2 * (sqy + z * z));

        return ret;
    }

    public static Quaternion RotationVector2Quaternion(Vector3 vector) {
        // The vector's length is the angle in radians and its direction is the axis; the input
        // vector is normalised in place. Example: (0, π/2, 0) gives axis (0, 1, 0) and 90 degrees.
        // A zero vector gives NaN.
        float rotationAngle = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y + vector.z * vector.z);

        vector.x = vector.x / rotationAngle;
        vector.y = vector.y / rotationAngle;
        vector.z = vector.z / rotationAngle;

        float angle = (float) (rotationAngle * (180 / Math.PI));

        return Quaternion.axisAngle(vector, angle);
    }

    /**
     * 根据当前pose 校正世界坐标位置
     *
     * @param pose
     * @param srcPos 需要校正的坐标点
     * @return 校正坐标点
     */
    public static Vector3 adjustPositionByPose(Pose pose, Vector3 srcPos) {
        // The pose rotation is stored as x, y, z, w, which matches this constructor's order.
        // Rotating by the inverse expresses a world vector in the pose's frame; translation is
        // ignored.
        Quaternion cameraQuad = new Quaternion(pose.getRotationQuaternion()[0],
                pose.getRotationQuaternion()[1],
                pose.getRotationQuaternion()[2],
                pose.getRotationQuaternion()[3]);
        return Quaternion.rotateVector(cameraQuad.inverted(),
                srcPos);

    }

    public static Vector3 invertedPositionByPose(Pose pose, Vector3 srcPos) {
        Quaternion cameraQuad = new Quaternion(pose.getRotationQuaternion()[0],
                pose.getRotationQuaternion()[1],
                pose.getRotationQuaternion()[2],
                pose.getRotationQuaternion()[3]);
        // Opposite of adjustPositionByPose: it turns a vector in the pose's frame into world axes.
        return Quaternion.rotateVector(cameraQuad,
                srcPos);
    }


    public static <T> T reflectPrivateField(Class cls, Object orignalObj, String fieldKey) {
        T field = null;
        try {
            // Only fields declared directly on cls are found. Any exception is printed and null is
            // returned. The cast is unchecked, so a wrong T fails at the caller.
            Class target = Class.forName(cls.getName());
            Field searchesField = target.getDeclaredField(fieldKey);
            searchesField.setAccessible(true);
            field = (T) searchesField.get(orignalObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }

    public static Vector3 disableScientificNotation(Vector3 vector) {
        if (vector == null) {
            return null;
        }
        // Locale.ROOT keeps '.' as the decimal separator so Float.valueOf can parse the string.
        // Each component is rounded to five places and written back into the same vector:
        // 1.23456789 becomes 1.23457, and 1e-7 becomes 0.
        String xValueStr = String.format(Locale.ROOT, "%.5f", vector.x);
        String yValueStr = String.format(Locale.ROOT, "%.5f", vector.y);
        String zValueStr = String.format(Locale.ROOT, "%.5f", vector.z);
        vector.x = Float.valueOf(xValueStr);
        vector.y = Float.valueOf(yValueStr);
        vector.z = Float.valueOf(zValueStr);
        return vector;
    }


    /**
     * NaN matches neither test and returns -1.
     */
    private static int Sign(double d) {
        if (d > 0) {
            return 1;
        } else if (d == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
