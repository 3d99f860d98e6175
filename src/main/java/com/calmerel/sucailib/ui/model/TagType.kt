package com.calmerel.sucailib.ui.model

import java.io.Serializable

/**
 * A material category (tag) and how many materials it holds. Serializable, since TagManageAdapter
 * hands it to TagEditActivity under the key "tag".
 */
data class TagType(
    var materialCategoryId: String,
    var categoryName: String,
    var materialCount: Int
) : Serializable {
    /** Shows the tail icon in the tag manager row. */
    var isShow: Boolean = false
}
