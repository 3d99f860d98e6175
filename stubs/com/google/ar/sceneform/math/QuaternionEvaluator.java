// Stand-in for Google Sceneform's com.google.ar.sceneform.math.QuaternionEvaluator (not served by any
// registry): lets an ObjectAnimator animate a Quaternion property by spherical interpolation.
package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {
    @Override
    public Quaternion evaluate(float fraction, Quaternion start, Quaternion end) {
        return Quaternion.slerp(start, end, fraction);
    }
}
