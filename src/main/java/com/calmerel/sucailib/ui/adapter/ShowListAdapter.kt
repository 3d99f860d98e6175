/*
 * Binds each SceneModel into an item_home_show card with its title, last-update text and remarks.
 * Each card also gets a horizontal nested list of its arModels, drawn by a ShowListItemAdapter.
 * Taps on delete, edit and set-default are registered as child clicks, which reach whatever
 * OnItemChildClickListener the owner sets on this adapter. item.selection decides whether the card
 * shows the default marker or the set-default button.
 */
package com.calmerel.sucailib.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.SceneModel
import com.calmerel.sucailib.ui.widget.itemdecoration.SpacesItemDecoration

class ShowListAdapter(data: List<SceneModel>) :
    BaseQuickAdapter<SceneModel, BaseViewHolder>(R.layout.item_home_show, data) {

    val list = data

    override fun convert(helper: BaseViewHolder, item: SceneModel) {
        helper.run {
            // These view IDs come from the R classes of other modules, so those modules' layouts
            // must define them.
            setText(com.liys.view.R.id.title, item.sceneTitle)
            setText(R.id.subTitle, "最后更新时间：" + item.updateTime)
            setText(R.id.memo, item.sceneRemarks)
            val recyclerView = getView<RecyclerView>(com.calmerel.msubway.R.id.recyclerView)
            val dataArray = item.arModels
            // A new nested adapter and a new layout manager are created on every bind, so a reused
            // card always shows the current scene's models.
            val showListItemAdapter = ShowListItemAdapter(dataArray)
            recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = showListItemAdapter
            // the view holder is reused, so add the spacing decoration only once
            if (recyclerView.itemDecorationCount < 1) {
                // Both spacing arguments use the same 7dp converted to pixels and truncated by
                // toInt().
                val spacing = TDevice.dp2px(7f).toInt()
                recyclerView.addItemDecoration(SpacesItemDecoration(spacing, spacing))
            }
            // Registering these IDs makes their clicks reach the adapter's child-click listener
            // together with the row position, instead of being handled here.
            addOnClickListener(R.id.delBtn)
            addOnClickListener(R.id.edit)
            addOnClickListener(R.id.setDefault)

            // Exactly one of the two views is visible. For the default scene, the marker is shown
            // and the set-default button is hidden; otherwise it is the other way round.
            if(item.selection){
               getView<TextView>(R.id.isDefault).run {
                   visibility=View.VISIBLE
               }
                getView<TextView>(R.id.setDefault).run {
                    visibility=View.GONE
                }
            }else{
                getView<TextView>(R.id.isDefault).run {
                    visibility=View.GONE
                }
                getView<TextView>(R.id.setDefault).run {
                    visibility=View.VISIBLE
                }
            }
        }
    }
}
