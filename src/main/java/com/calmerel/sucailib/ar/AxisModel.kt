package com.calmerel.sucailib.ar

import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ShapeFactory
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel

/**
 * XYZ axis gizmo: one unit-long rod along each local axis, X red, Y green, Z blue, so its world
 * scale sets the length of each axis. Nodes shows it on the selected node; the scene also shows
 * one at the quicmo origin. Its name "AxisModel" keeps taps on it from moving focus.
 */
class AxisModel(activity: ARSceneActivity, coordinator: Coordinator, model: ArModel) :
    Nodes(activity, "AxisModel", coordinator, model) {

    init {
        addRod(Vector3(1f, 0f, 0f), Color(1f, 0f, 0f))
        addRod(Vector3(0f, 1f, 0f), Color(0f, 1f, 0f))
        addRod(Vector3(0f, 0f, 1f), Color(0f, 0f, 1f))
    }

    /** A sphere of radius 0.5 centred half a unit along the axis, stretched thin across it: a rod from 0 to 1. */
    private fun addRod(axis: Vector3, color: Color) {
        val rod = Node()
        rod.setParent(this)
        rod.localPosition = axis.scaled(0.5f)
        rod.localScale = Vector3(thin(axis.x), thin(axis.y), thin(axis.z))
        MaterialFactory.makeOpaqueWithColor(activity, color).thenAccept { material ->
            rod.renderable = ShapeFactory.makeSphere(0.5f, Vector3.zero(), material).apply {
                isShadowCaster = false
                isShadowReceiver = false
            }
        }
    }

    private fun thin(along: Float) = if (along != 0f) 1f else 0.04f
}
