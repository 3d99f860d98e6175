package com.calmerel.sucailib.ar

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel

/**
 * The AR big ball: ObjCylinderConfig.loadAllFace lays its image cells out as children of this node,
 * and the node turns slowly about its Y axis (10 degrees a second, as RotatingNode) while animated.
 */
class ArBall(activity: ARSceneActivity, coordinator: Coordinator, model: ArModel) :
    Nodes(activity, "ArBall", coordinator, model) {

    var degreesPerSecond = 10.0f
    private var rotationAnimation: ObjectAnimator? = null

    fun startAnimation() {
        if (rotationAnimation != null) return
        // Keyframes 120 degrees apart, so each slerp step takes the short way round.
        val keyframes = listOf(0f, 120f, 240f, 360f).map { Quaternion.axisAngle(Vector3(0f, 1f, 0f), it) }
        rotationAnimation = ObjectAnimator.ofObject(this, "localRotation", QuaternionEvaluator(), *keyframes.toTypedArray()).apply {
            duration = (1000 * 360 / degreesPerSecond).toLong()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopAnimation() {
        rotationAnimation?.cancel()
        rotationAnimation = null
    }
}
