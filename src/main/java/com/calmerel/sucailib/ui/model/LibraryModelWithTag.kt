package com.calmerel.sucailib.ui.model

/**
 * A category with its materials, as gin/category returns it.
 */
data class LibraryModelWithTag(
    var materialCategoryId: String,
    var categoryName: String,
    var materials: List<LibraryModel>
)
