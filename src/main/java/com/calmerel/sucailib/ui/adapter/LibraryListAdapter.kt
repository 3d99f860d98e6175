/*
 * Binds each LibraryModel into an item_home_library row. The material type string picks the type
 * label, the small corner badge and the picture source. Then the name, either the two platform
 * upload icons or a subtitle, and the in-use label are filled in. BaseQuickAdapter calls convert
 * for each row it shows and reuses row views, so each branch sets visibility and images itself
 * rather than relying on the layout defaults.
 */
package com.calmerel.sucailib.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.LibraryModel
import org.jetbrains.anko.imageResource

class LibraryListAdapter(data: List<LibraryModel>) :
    BaseQuickAdapter<LibraryModel, BaseViewHolder>(R.layout.item_home_library, data) {

    /**
     * Exposes the same data as List<MultiItemEntity>; this assignment only compiles because
     * LibraryModel implements MultiItemEntity.
     */
    val list: List<MultiItemEntity> = data

    override fun convert(helper: BaseViewHolder, item: LibraryModel) {
        helper.run {
            // Only these six type strings are matched. Any other value skips the whole block, so
            // the badge, type label and picture of that row are not set here.
            when (item.materialType) {
                "SIGNAGE" -> {
                    // The badge is shown for signage, AR ball, ordinary video and carousel items,
                    // and hidden for AR model and composite video items.
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_ar_type_brand)
                    }
                    setText(R.id.type, "标牌")
                    // The thumbnail URL is loaded through GlideLoadUtils, with 10f passed as the
                    // corner rounding for all four corners; every branch uses the same value.
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        item.materialThumbnail,
                        getView(R.id.pic),
                        10f
                    )
                }
                "ARBALL" -> {
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ar_type_ball)
                    }
                    setText(R.id.type, "AR大球")
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        item.materialThumbnail,
                        getView(R.id.pic),
                        10f
                    )
                }
                "ARMODEL" -> {
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.GONE
                    }
                    setText(R.id.type, "AR模型")
                    // AR models load a fixed drawable instead of item.materialThumbnail, so their
                    // thumbnail field is ignored in this row.
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        R.drawable.ar_type_model,
                        getView(R.id.pic),
                        10f
                    )
                }
                "COMPOSITE_VIDEO" -> {
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.GONE
                    }
                    setText(R.id.type, "合成视频")
                    // Composite videos also show a fixed drawable rather than their thumbnail.
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        R.drawable.ar_type_tvideo,
                        getView(R.id.pic),
                        10f
                    )
                }
                "ORDINARY_VIDEO" -> {
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ar_type_video)
                    }
                    setText(R.id.type, "普通视频")
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        item.materialThumbnail,
                        getView(R.id.pic),
                        10f
                    )
                }
                "CAROUSEL" -> {
                    getView<ImageView>(R.id.littleType).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ar_type_banner)
                    }
                    setText(R.id.type, "轮播图")
                    GlideLoadUtils.getInstance().loadDefault4Corners(
                        mContext,
                        item.materialThumbnail,
                        getView(R.id.pic),
                        10f
                    )
                }

            }

            setText(R.id.name, item.materialName)
            val appleView = getView<ImageView>(R.id.apple_upload)
            val androidView = getView<ImageView>(R.id.android_upload)
            val subNameView = getView<TextView>(R.id.subName)

            // The two types that use fixed drawables show the iOS and Android upload icons and
            // hide subName. Every other type, including unmatched ones, hides both icons and shows
            // item.text instead. Example: an ARMODEL with an empty iosDownloadUrl and a non-empty
            // androidDownloadUrl gets ar_ios_normal and ar_android_uploaded.
            if (item.materialType=="ARMODEL"|| item.materialType=="COMPOSITE_VIDEO"){
                subNameView.visibility = View.GONE
                appleView.visibility = View.VISIBLE
                // isNullOrEmpty treats null and "" the same way, so either one shows the
                // not-uploaded icon.
                if (item.iosDownloadUrl.isNullOrEmpty()) {
                    appleView.imageResource = R.drawable.ar_ios_normal
                } else {
                    appleView.imageResource = R.drawable.ar_ios_uploaded
                }
                androidView.visibility = View.VISIBLE
                if (item.androidDownloadUrl.isNullOrEmpty()) {
                    androidView.imageResource = R.drawable.ar_andoid_normal
                } else {
                    androidView.imageResource = R.drawable.ar_android_uploaded
                }
            }else{
                appleView.visibility = View.GONE
                androidView.visibility = View.GONE

                subNameView.run {
                    visibility=View.VISIBLE
                    text=item.text
                }
            }

            // Sets an empty string rather than hiding the view when the item is not in use, so a
            // reused row loses any earlier label.
            setText(R.id.useState, if (item.isUse) "使用中" else "")
        }
    }
}
