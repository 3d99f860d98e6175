/*
 * Binds LibraryModel rows in a multi-item list built for TagEditActivity. Only view type 0 is
 * registered, mapped to item_home_library_check. Each row shows a type label, a check-box
 * background that follows isChoose, the thumbnail, the name and the subtitle.
 */
package com.calmerel.sucailib.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.TagEditActivity
import com.calmerel.sucailib.ui.model.LibraryModel

class TagEditLibraryAdapter(val activity: TagEditActivity,data: List<LibraryModel>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * This assignment relies on LibraryModel implementing MultiItemEntity, which is the type the
     * base class works with.
     */
    val list: List<MultiItemEntity> = data

    init {
        // Items must report itemType 0 to get this layout, since no other type is added.
        addItemType(0, R.layout.item_home_library_check)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Rows are filled only for type-0 LibraryModel items; anything else is left unbound.
        if (item.itemType == 0 && item is LibraryModel) {
            // Unknown type strings fall into the empty else, so the type label is not set for
            // them.
            when (item.materialType) {
                "SIGNAGE" -> {
                    helper.setText(R.id.type, "标牌")
                }
                "ARBALL" -> {
                    helper.setText(R.id.type, "AR大球")
                }
                "ARMODEL" -> {
                    helper.setText(R.id.type, "AR模型")
                }
                "COMPOSITE_VIDEO" -> {
                    helper.setText(R.id.type, "合成视频")
                }
                "ORDINARY_VIDEO" -> {
                    helper.setText(R.id.type, "普通视频")
                }
                "CAROUSEL" -> {
                    helper.setText(R.id.type, "轮播图")
                }
                else -> {

                }
            }
            // Uses the background, not the image source, to switch between the selected and normal
            // check-box drawables.
            if(item.isChoose){
                helper.getView<ImageView>(R.id.checkBox).run { setBackgroundResource(R.drawable.library_choose_sel) }
            }else{
                helper.getView<ImageView>(R.id.checkBox).run { setBackgroundResource(R.drawable.library_choose_normal) }
            }

            GlideLoadUtils.getInstance().load(mContext, item.materialThumbnail, helper.getView(R.id.pic))
            helper.setText(R.id.name,item.materialName)
            helper.setText(R.id.subName,item.text)
        }
    }
}
