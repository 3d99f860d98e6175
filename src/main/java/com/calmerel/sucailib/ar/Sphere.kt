/*
 * Builds a small yellow sphere on this node, centered on the node's origin, in nested asynchronous
 * steps that run once from the constructor. The sphere's material is created only after the
 * texture resource finishes loading, and the renderable is set inside that material callback. If
 * the texture load fails, no sphere is ever shown.
 */
package com.calmerel.sucailib.ar

import android.content.Context
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.Texture
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel

class Sphere(context: ARSceneActivity, coordinator: Coordinator, model: ArModel) : Nodes(context, "Sphere", coordinator,model) {
    var context: Context =context
    /**
     * Sphere radius in meters, so 0.015 gives a sphere 3 cm across.
     */
    var debugPointExtent = 0.015f
    init {
        loadDebugPointModel()
    }
    fun loadDebugPointModel(){
        Texture.builder()
            .setSource(context, R.drawable.ic_quicmo)
            .build()
            .thenAccept { texture: Texture ->
                MaterialFactory.makeOpaqueWithColor(context, Color(255f, 255f, 0f))
                    .thenAccept { material: Material ->
                        renderable = ShapeFactory.makeSphere(
                            debugPointExtent,
                            Vector3(0.0f, 0.0f, 0.0f),
                            material
                        )
                        // Resetting the local position keeps the sphere exactly on its parent's
                        // origin.
                        localPosition=Vector3.zero()
                    }
            }
    }
}
