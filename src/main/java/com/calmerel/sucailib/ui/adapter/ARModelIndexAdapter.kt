/*
 * Binds each ArModel to an index tab row. materialType picks an icon drawable, and isIndexChoose()
 * picks the selected or normal variant of that icon. The selection state also sets the row
 * background and the colour of the name. Icons load into iv_img through GlideLoadUtils, and the
 * name comes from materialName.
 */
package com.calmerel.sucailib.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.ArModel

class ARModelIndexAdapter(data: List<ArModel>) : BaseQuickAdapter<ArModel, BaseViewHolder>(R.layout.item_armodel_index, data) {


    /**
     * Keeps the reference to the list given to the constructor, which is the same one passed to
     * the base adapter.
     */
    val list: List<ArModel>

    init {
        list = data
    }

    override fun convert(helper: BaseViewHolder, item: ArModel?) {

        // A null item leaves the holder untouched, so nothing is bound.
        item?.apply {

            // Read once and reused for the icon, background and text colour choices below.
            val indexChoose = isIndexChoose()

            val type = materialType

            // A null materialType skips the icon choice, while the name and selection styling
            // below still apply.
            type?.apply {
                // Example: materialType "CAROUSEL" with indexChoose true loads
                // ic_index_banner_sel. An unlisted type reaches else and leaves iv_img with the
                // image the holder last showed.
                when (type) {

                    "ARBALL" -> {

                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_ball_sel, helper.getView<ImageView>(R.id.iv_img))
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_ball_normal, helper.getView<ImageView>(R.id.iv_img))
                        }
                    }
                    "ORDINARY_VIDEO" -> {

                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_video_sel, helper.getView<ImageView>(R.id.iv_img))

                            // This background is set again by the selection block after the
                            // switch, and that block decides the row's final background for every
                            // type.
                            helper.itemView.setBackgroundResource(R.drawable.bg_white_a50_radius_5)
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_video_normal, helper.getView<ImageView>(R.id.iv_img))

                            helper.itemView.setBackgroundColor(mContext.getColor(R.color.c_333_20))
                        }
                    }
                    "SIGNAGE" -> {

                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_brand_sel, helper.getView<ImageView>(R.id.iv_img))
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_brand_normal, helper.getView<ImageView>(R.id.iv_img))
                        }

                    }
                    "COMPOSITE_VIDEO" -> {

                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_tvideo_sel, helper.getView<ImageView>(R.id.iv_img))
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_tvideo_normal, helper.getView<ImageView>(R.id.iv_img))
                        }

                    }
                    "CAROUSEL" -> {
                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_banner_sel, helper.getView<ImageView>(R.id.iv_img))
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_banner_normal, helper.getView<ImageView>(R.id.iv_img))
                        }
                    }
                    "ARMODEL" -> {

                        if (indexChoose) {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_model_sel, helper.getView<ImageView>(R.id.iv_img))
                        } else {
                            GlideLoadUtils.getInstance().load(mContext, R.drawable.ic_index_model_normal, helper.getView<ImageView>(R.id.iv_img))
                        }
                    }
                    else -> {
                    }
                }

            }

            helper.setText(R.id.name, item.materialName)

            // Runs after the type switch for every item, so selected rows end with
            // bg_white_a50_radius_5 and unselected rows with no background; setting null clears
            // what a recycled row had.
            if (indexChoose) {
                helper.itemView.setBackgroundResource(R.drawable.bg_white_a50_radius_5)
                // Context.getColor requires API level 23 or higher.
                helper.setTextColor(R.id.name, mContext.getColor(R.color.main_blue))
            } else {
                helper.itemView.background = null
                helper.setTextColor(R.id.name, mContext.getColor(R.color.white))
            }

        }


    }


}
