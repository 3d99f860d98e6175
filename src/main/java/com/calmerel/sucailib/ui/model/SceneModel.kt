package com.calmerel.sucailib.ui.model

/**
 * A display (scene): a titled set of AR models bound to a light id. selection marks the default
 * scene.
 */
data class SceneModel(
    var sceneId: String,
    var sceneTitle: String,
    var sceneRemarks: String,
    var updateTime: String,
    var arModels: List<ArModel>,
    var selection: Boolean
)
