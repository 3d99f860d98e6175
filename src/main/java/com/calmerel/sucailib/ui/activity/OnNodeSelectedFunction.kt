/*
 * Forwards the previous and newly selected nodes, either possibly null, to
 * ARSceneActivity.onNodeSelected.
 */
package com.calmerel.sucailib.ui.activity

import com.calmerel.sucailib.ar.Nodes

internal class
OnNodeSelectedFunction(private val activity: ARSceneActivity): ((Nodes?, Nodes?) -> Unit) {

    override fun invoke(old: Nodes?,selected: Nodes?) {
        activity.onNodeSelected(old,selected)
    }
}
