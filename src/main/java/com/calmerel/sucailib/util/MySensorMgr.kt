/*
 * Keeps the latest reading from the device gravity sensor and turns it into Sceneform 4x4
 * transforms. instance() creates one shared object whose init registers it as listener, and
 * onSensorChanged then overwrites the stored gravity. getTransformArray negates and normalizes
 * that gravity and hands it to transform_ar2quicmo, which combines a gravity-levelling rotation
 * with a rotation-vector pose. getRollandPitch reads roll and pitch back out of such a matrix.
 */
package com.calmerel.sucailib.util

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.google.ar.sceneform.math.Matrix
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sqrt

class MySensorMgr private constructor(context: Activity) : SensorEventListener {

    companion object {
        private var current: MySensorMgr? = null
        @JvmStatic
        fun instance(context: Activity): MySensorMgr {
            // Only the first call, or the first after unregisterSensorListener, creates the
            // instance; later calls ignore their context and return that same object.
            if (current == null) {
                current = MySensorMgr(context)
            }
            return current as MySensorMgr
        }

        const val G = 9.81f
    }
    private var mSensorManager: SensorManager? = null
    /**
     * Until the first event this gives normalized gravity (0, -1, 0), so transform_ar2quicmo adds
     * no levelling rotation.
     */
    private val mLastSensorEventGravity = floatArrayOf(0f,G,0f)
    /**
     * Read only in init, so changing it later has no effect on the rate; 0 is
     * SensorManager.SENSOR_DELAY_FASTEST.
     */
    var mDelayType = 0
    /**
     * Column-major diag(1, -1, -1, 1): a 180° turn about x that flips the y and z axes.
     */
    val transform_phone2camera = floatArrayOf(
            1f,0f,0f,0f,
            0f,-1f,0f,0f,
            0f,0f,-1f,0f,
            0f,0f,0f,1f)

    init {
        if (mSensorManager == null) {
            mSensorManager = context.getSystemService(Activity.SENSOR_SERVICE) as SensorManager
            mSensorManager!!.registerListener(
                this,
                mSensorManager!!.getDefaultSensor(Sensor.TYPE_GRAVITY),
                mDelayType
            )
        }
    }





    /**
     * 取消注册传感器监听
     */
    fun unregisterSensorListener() {
        if (mSensorManager != null) {
            mSensorManager!!.unregisterListener(this)
        }
        // Clearing the shared reference makes the next instance() build and register a fresh
        // object.
        current = null
    }


    override fun onSensorChanged(event: SensorEvent) {
        val sensor: Sensor = event.sensor
        when (sensor.type) {
            Sensor.TYPE_GRAVITY -> {
                mLastSensorEventGravity[0] = event.values[0]
                mLastSensorEventGravity[1] = event.values[1]
                mLastSensorEventGravity[2] = event.values[2]
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}


    val gravityVector3:Vector3
        get() = Vector3(-mLastSensorEventGravity[0],-mLastSensorEventGravity[1],-mLastSensorEventGravity[2])



    fun getTransformArray(r:Vector3,t:Vector3): Matrix {
        var gravity=Vector3(-mLastSensorEventGravity[0],-mLastSensorEventGravity[1],-mLastSensorEventGravity[2])
        gravity = gravity.normalized()
        return transform_ar2quicmo(gravity,r, t)
    }

    /**
     * Combines a gravity alignment rotation with the pose given by rotation vector [r]
     * and translation [t], both expressed through the phone-to-camera axes.
     */
    fun transform_ar2quicmo(g: Vector3,r: Vector3,t: Vector3): Matrix {
        val transformMat_ar2gravity = Matrix()
        // The rotation stays identity when gravity already points along -y; this also avoids
        // normalizing a near-zero axis. For g = (1, 0, 0) the axis is (0, 0, -1) and the angle is
        // acos(0) = 90°.
        if (g.y > -0.9999){
            val rotationAxis = Vector3(g.z, 0f, -g.x).normalized()
            // Quaternion.axisAngle expects degrees, so the radians from acos are converted.
            val angle = acos(-g.y.toDouble()) / 3.1415926535 * 180
            transformMat_ar2gravity.makeRotation(Quaternion.axisAngle(rotationAxis,angle.toFloat()))
        }
        // r is a rotation vector: its length is the angle in radians and its direction is the
        // axis. For example, (0, 0, π/2) gives 90° about z.
        val rotationAngles = r.length() / 3.1415926535 * 180
        val rotationAxis = r.normalized()
        val rotation = Quaternion.axisAngle(rotationAxis, rotationAngles.toFloat())
        val matrix = Matrix()
        matrix.makeRotation(rotation)
        // Indices 12 to 14 hold the translation column in the column-major layout.
        matrix.data[12] = t.x
        matrix.data[13] = t.y
        matrix.data[14] = t.z
        matrix.data[15] = 1.0f

        val mat0 = Matrix()
        val mat1 = Matrix()
        val matrix_res = Matrix()
        val mat4phone2camera = Matrix(transform_phone2camera)
        Matrix.multiply(transformMat_ar2gravity,mat4phone2camera,mat0)
        Matrix.multiply(matrix,mat4phone2camera,mat1)
        // The result is (levelling × flip) × (pose × flip), so the flip is applied on both sides
        // of the product.
        Matrix.multiply(mat0,mat1,matrix_res)
        return matrix_res
    }

    /**
     * Pitch comes from entries 8 and 10 and takes its sign from entry 9. Roll is acos(data[5] /
     * cos(pitch)) and takes its sign from entry 1. Both are returned in radians as [roll, pitch].
     * For the identity matrix, pitch = acos(1) = 0 and roll = acos(1) = 0.
     */
    fun getRollandPitch(transform: Matrix): FloatArray {
        val r_y_z = transform.data[10] * transform.data[10]
        val r_x_z = transform.data[8].toDouble() * transform.data[8]
        var pitch = acos(sqrt(r_x_z + r_y_z)).toFloat()
        if(transform.data[9]>0) pitch=-pitch
        val roll = acos((transform.data[5] / cos(pitch.toDouble()))).toFloat()
        return floatArrayOf(roll * (if (transform.data[1] < 0) -1 else 1), pitch)
    }




}
