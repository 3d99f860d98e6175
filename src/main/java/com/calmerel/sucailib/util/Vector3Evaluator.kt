/*
 * Interpolates linearly between two Vector3 values for property animators. Each axis is start +
 * fraction·(end − start), so 0.5 from (0, 0, 0) to (2, 4, 6) gives (1, 2, 3).
 */
package com.calmerel.sucailib.util

import android.animation.TypeEvaluator
import com.google.ar.sceneform.math.Vector3

class  Vector3Evaluator:TypeEvaluator<Vector3> {
    override fun evaluate(fraction: Float, startValue: Vector3, endValue: Vector3): Vector3 {
        val x = startValue.x + fraction*(endValue.x - startValue.x)
        val y = startValue.y + fraction*(endValue.y - startValue.y)
        val z = startValue.z + fraction*(endValue.z - startValue.z)
        return  Vector3(x,y,z)
    }
}
