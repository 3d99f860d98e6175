/*
 * Wraps ARSceneActivity.onArTap as a MotionEvent callback, forwarding each tap to the activity.
 */
package com.calmerel.sucailib.ui.activity

import android.view.MotionEvent

internal class
OnArTapFunction(private val activity: ARSceneActivity): ((MotionEvent) -> Unit) {
    override fun invoke(motionEvent: MotionEvent) {
        activity.onArTap(motionEvent)
    }
}
