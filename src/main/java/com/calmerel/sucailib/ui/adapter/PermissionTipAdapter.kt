/*
 * Fills each item_permission_tip row with a PermissionTip's title in the name view and its
 * description in the desc view.
 */
package com.calmerel.sucailib.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.PermissionTip

class PermissionTipAdapter(data: List<PermissionTip>) :
    BaseQuickAdapter<PermissionTip, BaseViewHolder>(R.layout.item_permission_tip, data) {

    val list = data

    override fun convert(helper: BaseViewHolder, item: PermissionTip) {
        helper.setText(R.id.name, item.title)
        helper.setText(R.id.desc, item.desc)
    }
}
