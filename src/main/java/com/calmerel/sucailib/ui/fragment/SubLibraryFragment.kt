/*
 * Shows a list of library materials and opens a screen for the tapped one. mList is the one
 * backing list: initKtWidgets hands it to LibraryListAdapter, so addList and replaceData change
 * what the adapter shows. addList only appends and does not refresh, while replaceData and
 * onFragmentResume call notifyDataSetChanged. Items added before initKtWidgets simply sit in mList
 * until the adapter is created on it.
 */
package com.calmerel.sucailib.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmerel.base.base.LazyFragment
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.ArModelActivity
import com.calmerel.sucailib.ui.activity.UploadSuccessActivity
import com.calmerel.sucailib.ui.activity.VideoUploadActivity
import com.calmerel.sucailib.ui.adapter.LibraryListAdapter
import com.calmerel.sucailib.ui.model.LibraryModel

class SubLibraryFragment : LazyFragment() {
    var mAdapter: LibraryListAdapter? = null
    var mList: ArrayList<LibraryModel> = ArrayList()

    override fun getLayoutId(): Int{
       return R.layout.fragment_home_library_sub
    }

    /**
     * Appends without notifying the adapter, so the new items appear only on a later refresh, such
     * as replaceData or the next resume.
     */
    fun addList(list : List<LibraryModel>){
        mList.addAll(list)
    }

    /**
     * Clears and refills the same list object instead of assigning a new one, because the adapter
     * keeps a reference to mList and would not see a new list.
     */
    fun replaceData(list : List<LibraryModel>){
        mList.clear()
        mList.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        mAdapter?.notifyDataSetChanged()
    }

    override fun initKtWidgets() {
        super.initKtWidgets()
        val layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        mAdapter = LibraryListAdapter(mList)
        mAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Picks the target screen by materialType. "ARMODEL" and "COMPOSITE_VIDEO" pass
                // the whole model as a parcelable inside a bundle stored under "bundle". Any other
                // type passes only materialId under "materialId".
                val materialModel = mAdapter!!.getItem(position) as LibraryModel
                var intent = Intent()

                val bundle = Bundle()
                bundle.putParcelable("librarymodel", materialModel)

                if(materialModel.materialType == "ARMODEL"){
                    //点击AR模型，进入AR详情页面
                    intent = Intent(activity, ArModelActivity::class.java)
                    intent.putExtra("bundle", bundle)
                }else if(materialModel.materialType == "COMPOSITE_VIDEO"){
                    //点击合成视频，进入视频页面
                    intent = Intent(activity, VideoUploadActivity::class.java)
                    intent.putExtra("bundle", bundle)
                }else{
                    intent = Intent(activity, UploadSuccessActivity::class.java)
                    intent.putExtra("materialId", materialModel.materialId)
                }

                mActivity.startActivity(intent)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun initData() {

    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false
    }
}
