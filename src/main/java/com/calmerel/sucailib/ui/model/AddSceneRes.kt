package com.calmerel.sucailib.ui.model

/**
 * Response of gin/scene (POST): the id of the new scene.
 */
data class AddSceneRes(
    var sceneId: String
)
