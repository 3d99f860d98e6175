/*
 * Shows the model's thumbnail as a flat logo by inflating a layout, loading the image into its
 * ImageView with Glide, and wrapping that view in a ViewRenderable attached to this node once the
 * build completes. The view's width and height come from the inherited size helpers, applied after
 * the renderable exists.
 */
package com.calmerel.sucailib.ar

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.google.ar.sceneform.rendering.ViewRenderable
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.model.ArModel

class ShopBrand(context: ARSceneActivity, coordinator: Coordinator, model: ArModel) : Nodes(context, "ShopBrand", coordinator, model), Footprint.Invisible {
    init {
        name="ShopBrand"
        val subView: View = LayoutInflater.from(context).inflate(R.layout.renderable_ar_brand, null)
        val logoImageView: ImageView =subView.findViewById<ImageView>(com.calmerel.msubway.R.id.logo)
        // Glide fills the ImageView asynchronously, so the logo may appear after the renderable is
        // already shown.
        GlideLoadUtils.getInstance().load(context,model.materialThumbnail,logoImageView)

        // CENTER vertical alignment puts the node origin at the view's middle rather than its
        // bottom edge.
        ViewRenderable.builder()
            .setView(context, subView)
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .build()
            .thenAccept { viewRenderable ->
                renderable=viewRenderable
                // Sizes are set on the built view's layout params, so they replace whatever the
                // layout declared.
                viewRenderable.view.layoutParams.width=getWidthMeterMap()// 设置宽度，根据传入信息进行修改
                viewRenderable.view.layoutParams.height=getHeightMeterMap()

            }
    }
}
