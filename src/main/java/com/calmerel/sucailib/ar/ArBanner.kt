package com.calmerel.sucailib.ar

import com.google.ar.sceneform.rendering.ViewRenderable
import com.youth.banner.Banner
import com.calmerel.sucailib.ui.activity.ARSceneActivity
import com.calmerel.sucailib.ui.adapter.BannerImageAdapter
import com.calmerel.sucailib.ui.model.ArModel

/**
 * A carousel material: its images (urlArr) loop in a banner shown on a view the material's width by
 * height in metres, centred on the node.
 */
class ArBanner(activity: ARSceneActivity, coordinator: Coordinator, model: ArModel) :
    Nodes(activity, "ArBanner", coordinator, model) {

    private val banner = Banner<String, BannerImageAdapter>(activity)

    init {
        banner.setAdapter(BannerImageAdapter(model.urlArr)).isAutoLoop(true)
        ViewRenderable.builder()
            .setView(activity, banner)
            .setSizer(CalmerelSizer(model))
            .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
            .build()
            .thenAccept { viewRenderable ->
                renderable = viewRenderable
                viewRenderable.view.layoutParams.width = getWidthMeterMap()
                viewRenderable.view.layoutParams.height = getHeightMeterMap()
                banner.start()
            }
    }

    /** Stops the loop and frees the banner. */
    fun releaseBanner() {
        banner.stop()
        banner.destroy()
    }
}
