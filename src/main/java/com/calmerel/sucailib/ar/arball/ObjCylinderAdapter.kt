/*
 * Looks up photos for grid cells by a row and column key, then fills each cell's renderable view
 * by loading the image or dimming the cell when no photo exists.
 */
package com.calmerel.sucailib.ar.arball

import com.google.ar.sceneform.rendering.ViewRenderable
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.MaterialPhoto
import com.calmerel.sucailib.ui.widget.RoundedImageView

class ObjCylinderAdapter(val context: BaseActivity, content: Map<String, MaterialPhoto>) {
    var content: Map<String, MaterialPhoto> = HashMap()

    var layoutId: Int = R.layout.cylinder_item_layout

    init {
        this.content = content
    }


    fun getItemHtml(row: Int, column: Int): MaterialPhoto? {
        // Keys take the form "row2column3" for row 2, column 3, so map keys in content must use
        // this exact format.
        val key = "row$row" + "column$column"
        return content.get(key)
    }

    /**
     * Changes and returns the same renderable that was passed in.
     */
    fun getCellViewRenderable(viewRenderable: ViewRenderable, row: Int, column: Int): ViewRenderable {
        val key = "row$row" + "column$column"
        // Get the data model for this cell.
        val photo = content.get(key)

        // Load the image into the cell; empty cells are dimmed.
        val slotView = viewRenderable.view.findViewById<RoundedImageView>(R.id.img)
        if (photo != null) {
            viewRenderable.view.alpha = 1f
            GlideLoadUtils.getInstance().load(context, photo.photoUrl, slotView)
        } else {
            // A missing key gives null, so no image is loaded and the cell is shown at 40%
            // opacity.
            viewRenderable.view.alpha = 0.4f
        }
        return viewRenderable
    }
}
