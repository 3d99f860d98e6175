/*
 * Binds each LibraryModel to a checkable library row. materialType decides the badge, the type
 * label and the picture. Types with thumbnails load materialThumbnail, while ARMODEL and
 * COMPOSITE_VIDEO use a fixed drawable and hide the badge. Those same two types show iOS and
 * Android upload icons, chosen by whether their download URLs are filled, and every other type
 * shows a subtitle instead. Finally, isChoose sets the check box image and isUse fills the state
 * label.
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

class ChooseLibraryAdapter(data: List<LibraryModel>) : BaseQuickAdapter<LibraryModel, BaseViewHolder>(R.layout.item_home_library_check, data) {

    /**
     * Typed as List<MultiItemEntity>, which compiles only because LibraryModel is a
     * MultiItemEntity and Kotlin's List is covariant; it holds the constructor's list reference.
     */
    val list: List<MultiItemEntity>

    init {
        list = data
    }

    override fun convert(helper: BaseViewHolder, item: LibraryModel) {


        item.apply {
            // An unlisted type matches no branch, so littleType, type and pic keep whatever the
            // recycled holder showed before.
            when (materialType) {

                "SIGNAGE" -> {
                    helper.getView<ImageView>(R.id.littleType).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.littleType).setImageResource(R.drawable.ic_ar_type_brand)
                    helper.setText(R.id.type, "标牌")
                    // Every branch draws the picture with 10F rounded corners.
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, materialThumbnail, helper.getView<ImageView>(R.id.pic), 10F)

                }
                "ARBALL" -> {
                    helper.getView<ImageView>(R.id.littleType).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.littleType).setImageResource(R.drawable.ar_type_ball)
                    helper.setText(R.id.type, "AR大球")
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, materialThumbnail, helper.getView<ImageView>(R.id.pic), 10F)
                }
                "ARMODEL" -> {
                    helper.getView<ImageView>(R.id.littleType).visibility = View.GONE
                    helper.setText(R.id.type, "AR模型")
                    // Uses the fixed ar_type_model drawable instead of materialThumbnail.
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, R.drawable.ar_type_model, helper.getView<ImageView>(R.id.pic), 10F)
                }
                "ORDINARY_VIDEO" -> {
                    helper.getView<ImageView>(R.id.littleType).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.littleType).setImageResource(R.drawable.ar_type_video)
                    helper.setText(R.id.type, "普通视频")
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, materialThumbnail, helper.getView<ImageView>(R.id.pic), 10F)
                }
                "COMPOSITE_VIDEO" -> {
                    helper.getView<ImageView>(R.id.littleType).visibility = View.GONE
                    helper.setText(R.id.type, "合成视频")
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, R.drawable.ar_type_tvideo, helper.getView<ImageView>(R.id.pic), 10F)
                }
                "CAROUSEL" -> {

                    helper.getView<ImageView>(R.id.littleType).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.littleType).setImageResource(R.drawable.ar_type_banner)
                    helper.setText(R.id.type, "轮播图")
                    GlideLoadUtils.getInstance().loadDefault4Corners(mContext, materialThumbnail, helper.getView<ImageView>(R.id.pic), 10F)

                }
            }
            helper.setText(R.id.name, materialName)


            // These casts throw ClassCastException if the layout gives these ids a different view
            // type.
            val apple_upload = helper.getView(R.id.apple_upload) as ImageView
            val android_upload = helper.getView(R.id.android_upload) as ImageView
            val library_subName = helper.getView(R.id.subName) as TextView

            // Example: an ARMODEL item with iosDownloadUrl "" and a non-empty androidDownloadUrl
            // hides subName and shows ar_ios_normal beside ar_android_uploaded.
            if (materialType == "ARMODEL" || materialType == "COMPOSITE_VIDEO") {

                library_subName.visibility = View.GONE
                apple_upload.visibility = View.VISIBLE

                // isNullOrEmpty treats null and "" the same way, showing the not-uploaded icon.
                if (iosDownloadUrl.isNullOrEmpty()) {
                    apple_upload.setImageResource(R.drawable.ar_ios_normal)
                } else {
                    apple_upload.setImageResource(R.drawable.ar_ios_uploaded)
                }

                android_upload.visibility = View.VISIBLE
                if (androidDownloadUrl.isNullOrEmpty()) {
                    android_upload.setImageResource(R.drawable.ar_andoid_normal)
                } else {
                    android_upload.setImageResource(R.drawable.ar_android_uploaded)
                }

            } else {
                // Both upload icons are hidden explicitly so that a recycled ARMODEL or
                // COMPOSITE_VIDEO row does not leave them visible here.
                apple_upload.visibility = View.GONE
                android_upload.visibility = View.GONE
                library_subName.visibility = View.VISIBLE
                library_subName.text = text

            }

            if (isChoose) {
                helper.getView<ImageView>(R.id.checkBox).setBackgroundResource(R.drawable.library_choose_sel)
            } else {
                helper.getView<ImageView>(R.id.checkBox).setBackgroundResource(R.drawable.library_choose_normal)
            }
            // The empty string in the false case clears a label left over from a recycled row.
            helper.setText(R.id.useState, if (isUse) "使用中" else "")


        }


    }


}
