/*
 * When run, starts the model's animation at its world position as read at that moment.
 */
package com.calmerel.sucailib.ui.activity

import com.calmerel.sucailib.ar.PhoenixModel

/**
 * 展示动画的
 */
internal class
ShowAnimalRunnable(private val model: PhoenixModel): Runnable {
    override fun run() {
        model.startAnimation(model.worldPosition)
    }
}
