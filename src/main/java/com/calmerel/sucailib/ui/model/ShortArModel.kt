package com.calmerel.sucailib.ui.model

/**
 * A material of a scene by id only, as sent in "arModels" when a scene is added.
 */
data class ShortArModel(
    var materialId: String
)
