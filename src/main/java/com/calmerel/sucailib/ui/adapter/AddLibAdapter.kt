/*
 * Binds each AddTypes entry to an item_add_lib row, loading its logo resource into pic through
 * GlideLoadUtils and filling the name, require and requireContent texts from the item's getters.
 */
package com.calmerel.sucailib.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.AddTypes

class AddLibAdapter(data: List<AddTypes>) : BaseQuickAdapter<AddTypes, BaseViewHolder>(R.layout.item_add_lib, data) {


    /**
     * Keeps the reference to the list given to the constructor.
     */
    val list: List<AddTypes> = data

    override fun convert(helper: BaseViewHolder, item: AddTypes) {

        GlideLoadUtils.getInstance().load(mContext, item.getLogoResId(), helper.getView<ImageView>(R.id.pic))
        helper.setText(R.id.name, item.getTitle())
        helper.setText(R.id.require, item.getRequire())
        helper.setText(R.id.requireContent, item.getDesc())


    }
}
