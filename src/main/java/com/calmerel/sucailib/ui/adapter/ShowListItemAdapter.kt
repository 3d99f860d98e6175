/*
 * Shows one image for each ArModel in a scene's horizontal gallery. AR models and composite videos
 * get fixed index icons. Every other type loads its own thumbnail URL, but only when that URL is
 * present.
 */
package com.calmerel.sucailib.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.ArModel

class ShowListItemAdapter(data: List<ArModel>) :
    BaseQuickAdapter<ArModel, BaseViewHolder>(R.layout.item_show_item_gallery, data) {

    val list = data

    /**
     * The item parameter is nullable in this override, and a null item binds nothing.
     */
    override fun convert(helper: BaseViewHolder, item: ArModel?) {
        item?.let {
            when (item.materialType) {
                "ARMODEL" -> {
                    GlideLoadUtils.getInstance().load(
                        mContext,
                        R.drawable.ic_index_model_sel,
                        helper.getView(R.id.iv_img)
                    )
                }
                "COMPOSITE_VIDEO" -> {
                    GlideLoadUtils.getInstance().load(
                        mContext,
                        R.drawable.ic_index_tvideo_sel,
                        helper.getView(R.id.iv_img)
                    )
                }
                else -> {
                    // When the thumbnail is null or empty, no load is made for this row.
                    if (!item.materialThumbnail.isNullOrEmpty()) {
                        GlideLoadUtils.getInstance().load(
                            mContext,
                            item.materialThumbnail,
                            helper.getView(R.id.iv_img)
                        )
                    }

                }
            }

        }
    }
}
