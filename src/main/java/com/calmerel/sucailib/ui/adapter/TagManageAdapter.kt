/*
 * Lists TagType categories for TagManagerActivity, showing each name, its material count in
 * parentheses and an optional tail icon. Tapping a row opens TagEditActivity and passes the tag as
 * a serializable extra. deleteTag asks the server to delete one tag. On success it removes that
 * tag from mList, the same list object the activity passed in, and tells the RecyclerView.
 */
package com.calmerel.sucailib.ui.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.application.App
import com.calmerel.sucailib.ui.activity.TagEditActivity
import com.calmerel.sucailib.ui.activity.TagManagerActivity
import com.calmerel.sucailib.ui.model.TagType

/**
 * mList is shared with the caller, so changes made here, such as the removal in deleteTag, show up
 * through the caller's reference as well.
 */
class TagManageAdapter(val act: TagManagerActivity, val mList: MutableList<TagType>) : RecyclerView.Adapter<TagManageAdapter.ViewHolder>(), ItemTouchHelperAdapter {
    override fun onItemMove(fromPosition: Int, toPosition: Int) {

    }

    override fun onItemDissmiss(position: Int) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList.get(position)
        if (item.isShow) {
            holder.tail.visibility = View.VISIBLE
        } else {
            holder.tail.visibility = View.GONE
        }
        holder.name.text = item.categoryName
        // Example: a materialCount of 12 shows as "(12)".
        holder.count.text = "(" + item.materialCount + ")"

        // The listener is set again on every bind and captures that bind's item, so a reused
        // holder opens the tag it currently shows.
        holder.itemView.setOnClickListener {

            val bundle = Bundle()
            // The TagType goes under the key "tag", which TagEditActivity has to read back.
            // putSerializable requires TagType to be Serializable.
            bundle.putSerializable("tag", item)
            val intent = Intent(act, TagEditActivity::class.java)
            intent.putExtras(bundle)
            act.startActivity(intent)
        }
    }

    /**
     * position is read once, when the method is called, and onSuccess removes that same index
     * after the request returns.
     */
    fun deleteTag(position: Int) {
        val type = mList.get(position)
        AppApi
                .getInstanceWithoutCache()
                .delTag(type.materialCategoryId)
                .compose(RxUtils.applySchedulersWithLoading(act))
                .subscribe(object : RxObserverFilter<BaseEntity<Any>>(act, true, true) {
                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        // Sets the shared App.freshTag flag before the local list is changed.
                        App.freshTag = true

                        mList.removeAt(position)
                        // notifyItemRemoved updates only the removed row and shifts the later
                        // rows, instead of rebinding the whole list.
                        notifyItemRemoved(position)
                        act.stopProgressDialog()
                        act.showToast("删除成功")
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        act.stopProgressDialog()
                        // Returns false after closing the dialog; what false means is up to
                        // RxObserverFilter.
                        return false
                    }
                })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates the view with attachToRoot set to false, because the RecyclerView attaches it
        // itself.
        val view: View = LayoutInflater.from(act).inflate(R.layout.item_library_manage, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById(R.id.name)
        var count: TextView = itemView.findViewById(R.id.count)
        var tail: ImageView = itemView.findViewById(R.id.tail)
    }

}
