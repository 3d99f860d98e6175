package com.calmerel.sucailib.ui.model

/**
 * Request body naming the scene to delete.
 */
data class ShowDelReq(
    var sceneId: String = ""
)
