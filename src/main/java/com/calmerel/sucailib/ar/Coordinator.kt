package com.calmerel.sucailib.ar

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.TransformationSystem

/**
 * Coordinates single taps and the selection of AR nodes for the scene: a tap on a node focuses it
 * (Nodes.onTap calls focusNode), a tap that reaches no node goes to onArTap, and every change of the
 * selected node is reported to onNodeSelected with the old and the new node. The selected node gets
 * a Footprint under it.
 */
class Coordinator(
    context: Context,
    private val onArTap: (MotionEvent) -> Unit,
    private val onNodeSelected: (old: Nodes?, new: Nodes?) -> Unit,
    private val onNodeFocused: (Nodes?) -> Unit
) : TransformationSystem(context.resources.displayMetrics, Footprint(context)) {

    // Only touches that reach no node are fed in, so a single tap here is a tap on empty space.
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onArTap(e)
            return true
        }
    })

    override fun onTouch(hitTestResult: HitTestResult, motionEvent: MotionEvent) {
        super.onTouch(hitTestResult, motionEvent)
        if (hitTestResult.node == null) {
            tapDetector.onTouchEvent(motionEvent)
        }
    }

    override fun getSelectedNode(): Nodes? = super.getSelectedNode() as? Nodes

    override fun selectNode(node: BaseTransformableNode?): Boolean {
        val old = selectedNode
        if (!super.selectNode(node)) return false
        if (old !== node) onNodeSelected(old, node as? Nodes)
        return true
    }

    /** Reports the node the user turned to, by a tap or on attach. */
    fun focusNode(node: Nodes) {
        onNodeFocused(node)
    }
}
