/*
 * Lets the user pick library materials for one tag and records the picks in the host
 * LibraryChooseActivity's pickedList. newInstance stores the tag id in the arguments, and initData
 * reads it and loads that tag's materials once. The list is drawn by ChooseLibraryAdapter on
 * mList. A tap toggles a model's isChoose and adds it to or removes it from pickedList. On resume,
 * each model's isChoose is set again from pickedList, so picks made elsewhere are shown.
 */
package com.calmerel.sucailib.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmerel.base.base.LazyFragment
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.activity.LibraryChooseActivity
import com.calmerel.sucailib.ui.adapter.ChooseLibraryAdapter
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.LibraryModelWithTag
import com.calmerel.sucailib.ui.widget.itemdecoration.SpacesItemDecoration

class TagChooseLibFragment : LazyFragment(), BaseQuickAdapter.OnItemClickListener {
    var tagID: String? = ""
    var mList = ArrayList<LibraryModel>()
    var mAdapter: ChooseLibraryAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_library_sub
    }

    /**
     * Needs a LibraryChooseActivity host with a non-null pickedList. Otherwise, if mList has any
     * items, the loop throws NullPointerException. With an empty mList nothing is checked.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        val activity = activity
        val chooseLibActivity =
            if (activity is LibraryChooseActivity) activity else null
        for (model in mList) {
            val contain = chooseLibActivity?.pickedList?.contains(model) ?: throw NullPointerException()
            model.isChoose = contain
        }

        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The flag flips first and then decides the list update. For example, a model with isChoose
     * false becomes true and is added to pickedList. Tapping it again sets the flag to false and
     * removes the model only if pickedList contains it. Outside a LibraryChooseActivity only the
     * flag changes.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var chooseLibActivity: LibraryChooseActivity? = null
        if (mActivity is LibraryChooseActivity) {
            chooseLibActivity = mActivity as LibraryChooseActivity
        }
        val model = mList.get(position)
        model.isChoose = !model.isChoose
        if (model.isChoose) {
            chooseLibActivity?.pickedList?.add(model)
        } else {
            if (chooseLibActivity?.pickedList?.contains(model) == true)
                chooseLibActivity?.pickedList?.remove(model)
        }
        mAdapter?.notifyDataSetChanged()

    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false
    }

    override fun initKtWidgets() {
        super.initKtWidgets()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)
        mAdapter = ChooseLibraryAdapter(mList)
        mAdapter!!.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // The same 7dp value, converted to pixels, is passed for both spacing arguments of the
        // decoration.
        val spacingInPixels = TDevice.dp2px(7f)

        val spacesItemDecoration = SpacesItemDecoration(spacingInPixels.toInt(), spacingInPixels.toInt());
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(spacesItemDecoration)
    }

    override fun initData() {
        tagID = arguments?.getString("tagId")

        // Skips the request when mList already holds items, so running initData again does not
        // fetch again.
        if (mList.size <= 0) {
            Log.d("steven", "tagchoose fragment requestdata")
            requestData()
        }
    }

    fun requestData() {
        AppApi.getInstanceWithoutCache().getLibraryByTag(tagID)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<LibraryModelWithTag>>(this, true, true) {
                // Closes the loading dialog, then hands the response's materials to the adapter. A
                // null response or null data leaves the list as it was.
                override fun onSuccess(response: BaseEntity<LibraryModelWithTag>?) {
                    stopProgressDialog()
                    response?.data?.let {
                        mAdapter?.replaceData(it.materials)
                        mAdapter?.notifyDataSetChanged()
                    }
                }

                // Also closes the loading dialog when an error code comes back, then returns
                // false.
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    companion object {
        fun newInstance(tagId: String): TagChooseLibFragment {
            val fragment = TagChooseLibFragment()
            val bundle = Bundle()
            bundle.putString("tagId", tagId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
