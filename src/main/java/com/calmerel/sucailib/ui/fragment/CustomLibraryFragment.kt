/*
 * A lazily loaded tab that fetches the materials for one tag and shows them as a spaced vertical
 * list. initKtWidgets builds the adapter over mList and the tap handler. initData then reads the
 * tagId argument and calls requestData. On success the response's materials replace the adapter's
 * data. Tapping a row opens a screen chosen by the item's materialType. Both resume hooks redraw
 * the whole list.
 */
package com.calmerel.sucailib.ui.fragment

import android.content.Intent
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
import com.calmerel.sucailib.ui.activity.ArModelActivity
import com.calmerel.sucailib.ui.activity.UploadSuccessActivity
import com.calmerel.sucailib.ui.activity.VideoUploadActivity
import com.calmerel.sucailib.ui.adapter.LibraryListAdapter
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.LibraryModelWithTag
import com.calmerel.sucailib.ui.widget.itemdecoration.SpacesItemDecoration

class CustomLibraryFragment : LazyFragment() {

    var mAdapter: LibraryListAdapter? = null
    /**
     * Becomes null if the "tagId" argument is missing, and is passed unchanged to getLibraryByTag.
     */
    var tagID: String? = ""

    var mList = arrayListOf<LibraryModel>()


    override fun onResume() {
        super.onResume()
        mAdapter?.notifyDataSetChanged()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        mAdapter?.notifyDataSetChanged()
    }

    override fun initKtWidgets() {
        super.initKtWidgets()

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        mAdapter = LibraryListAdapter(mList)


        mAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The item is read back from the adapter rather than from mList, because
                // replaceData may have swapped the adapter's list.
                val item = mAdapter!!.getItem(position) as LibraryModel
                val bundle = Bundle()
                bundle.putParcelable("librarymodel", item)
                val intent: Intent
                // "ARMODEL" opens ArModelActivity and "COMPOSITE_VIDEO" opens VideoUploadActivity,
                // each receiving the whole parcelable model inside the "bundle" extra. Any other
                // type, null included, opens UploadSuccessActivity with only the materialId.
                if (item.materialType == "ARMODEL") {
                    intent = Intent(activity, ArModelActivity::class.java)
                    intent.putExtra("bundle", bundle)
                } else if (item.materialType == "COMPOSITE_VIDEO") {
                    intent = Intent(activity, VideoUploadActivity::class.java)
                    intent.putExtra("bundle", bundle)
                } else {
                    intent = Intent(activity, UploadSuccessActivity::class.java)
                    intent.putExtra("materialId", item.materialId)
                }
                mActivity.startActivity(intent)
            }
        })
        recyclerView.adapter = mAdapter

        // 7dp is converted to pixels for the current screen density and passed as both spacing
        // arguments.
        val space = TDevice.dp2px(7f).toInt()
        recyclerView.addItemDecoration(SpacesItemDecoration(space, space))
    }

    override fun initData() {
        tagID = arguments?.getString("tagId")
        requestData()
    }

    fun requestData() {

        // Uses the API instance obtained without cache, so each call asks for the tag's materials
        // again.
        AppApi.getInstanceWithoutCache().getLibraryByTag(tagID)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<LibraryModelWithTag>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<LibraryModelWithTag>?) {
                    // Both the success and error callbacks stop the progress dialog before doing
                    // anything else.
                    stopProgressDialog()
                    if (responseData != null) {
                        responseData.data?.let {
                            Log.d("devlog", "get library by tag :${it}")

                            // A null response, or a response with null data, leaves the current
                            // list unchanged.
                            mAdapter?.replaceData(it.materials)
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()

                    return true
                }
            })
    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_home_library_sub
    }

    companion object {
        /**
         * The tag id is stored under "tagId", the key that initData reads.
         */
        fun newInstance(tagId: String): CustomLibraryFragment {
            val fragment = CustomLibraryFragment()
            val bundle = Bundle()
            bundle.putString("tagId", tagId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
