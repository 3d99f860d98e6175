package com.calmerel.sucailib.ui.activity

import com.calmerel.sucailib.ar.Nodes

internal class
OnNodeSelectedFunction(private val activity: ARSceneActivity): ((Nodes?, Nodes?) -> Unit) {

    // Passes both selection arguments, either possibly null, to onNodeSelected.
    override fun invoke(p1: Nodes?,p2: Nodes?) {
        activity.onNodeSelected(p1,p2)
    }
}
