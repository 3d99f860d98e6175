/*
 * Wraps ARSceneActivity.onNodeFocused as a callback, passing the focused node, possibly null,
 * straight through.
 */
package com.calmerel.sucailib.ui.activity

import com.calmerel.sucailib.ar.Nodes

internal class
OnNodeFocusedFunction(private val activity: ARSceneActivity): ((Nodes?) -> Unit) {

    override fun invoke(focused: Nodes?) {
        activity.onNodeFocused(focused)
    }
}
