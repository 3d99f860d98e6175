package com.calmerel.sucailib.ar

import android.content.Context
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.SelectionVisualizer

/**
 * Selection visual of the Coordinator: a flat blue disc at the foot of the selected node. Nodes
 * that implement [Invisible] are selected without it.
 */
class Footprint(context: Context) : SelectionVisualizer {

    /** Marks a node that shows no footprint when selected. */
    interface Invisible

    private val disc = Node().apply {
        name = "Footprint"
        // A sphere of radius 0.5 flattened to 2 cm: a disc one unit across in the node's scale.
        localScale = Vector3(1f, 0.02f, 1f)
    }

    init {
        MaterialFactory.makeOpaqueWithColor(context, Color(0.2f, 0.5f, 1f, 0.6f)).thenAccept { material ->
            disc.renderable = ShapeFactory.makeSphere(0.5f, Vector3.zero(), material).apply {
                isShadowCaster = false
                isShadowReceiver = false
            }
        }
    }

    override fun applySelectionVisual(node: BaseTransformableNode) {
        if (node !is Invisible) disc.setParent(node)
    }

    override fun removeSelectionVisual(node: BaseTransformableNode) {
        if (disc.parent === node) disc.setParent(null)
    }
}
