/*
 * Spins a Sceneform node endlessly about its vertical axis by animating its localRotation through
 * an ObjectAnimator. The animator lives in rotationAnimation from start until stopAnimation
 * cancels and clears it, and the turn period is fixed when it starts.
 */
package com.calmerel.sucailib.ar.arball

import android.animation.ObjectAnimator
import android.util.Log
import android.view.animation.LinearInterpolator
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3

class RotatingNode : Node() {

    var degreesPerSecond = 10.0f

    var rotationAnimation: ObjectAnimator? = null


    val speedMultiplier = 1.0f


    /**
     * Milliseconds per full turn: at 10 degrees per second and multiplier 1, 1000 * 360 / 10 gives
     * 36000.
     */
    private val animationDuration: Long
        get() = (1000 * 360 / (degreesPerSecond * speedMultiplier)).toLong()

    fun startAnimation() {
        Log.d("jordan", "start animation:")
        // A second start while running is ignored, so a changed speed applies only after
        // stopAnimation and then startAnimation.
        if (rotationAnimation != null) {
            return
        }
        rotationAnimation = createAnimator()
        rotationAnimation!!.setTarget(this)
        rotationAnimation!!.duration = animationDuration
        rotationAnimation!!.start()
    }

    fun stopAnimation() {
        if (rotationAnimation == null) {
            return
        }
        rotationAnimation!!.cancel()
        rotationAnimation = null
    }

    private fun createAnimator(): ObjectAnimator {
        val orientation1 = Quaternion.axisAngle(Vector3(0.0f, 1.0f, 0.0f), 0f)
        // The 120 and 240 degree keyframes make the interpolation pass through a whole turn
        // instead of blending between equivalent start and end orientations.
        val orientation2 = Quaternion.axisAngle(Vector3(0.0f, 1.0f, 0.0f), 120f)
        val orientation3 = Quaternion.axisAngle(Vector3(0.0f, 1.0f, 0.0f), 240f)
        val orientation4 = Quaternion.axisAngle(Vector3(0.0f, 1.0f, 0.0f), 360f)
        val rotationAnimation = ObjectAnimator()
        rotationAnimation.setObjectValues(orientation1, orientation2, orientation3, orientation4)

        rotationAnimation.setPropertyName("localRotation")
        rotationAnimation.setEvaluator(QuaternionEvaluator())
        rotationAnimation.repeatCount = ObjectAnimator.INFINITE
        rotationAnimation.repeatMode = ObjectAnimator.RESTART
        rotationAnimation.interpolator = LinearInterpolator()
        rotationAnimation.setAutoCancel(true)
        return rotationAnimation
    }
}
