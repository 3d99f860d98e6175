/*
 * A lazily loaded tab that lists LibraryModel items and lets the user tick them in and out of the
 * hosting LibraryChooseActivity's pickedList. The adapter wraps mList itself, so items passed to
 * setList are the ones shown. Each tap flips one item's isChoose flag and adds it to or removes it
 * from pickedList. On every fragment resume the flags are rebuilt from pickedList, so choices made
 * elsewhere in the activity show up here.
 */
package com.calmerel.sucailib.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmerel.base.base.LazyFragment
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.activity.LibraryChooseActivity
import com.calmerel.sucailib.ui.adapter.ChooseLibraryAdapter
import com.calmerel.sucailib.ui.model.LibraryModel

class ChooseLibraryFragment : LazyFragment(), BaseQuickAdapter.OnItemClickListener {
    var mAdapter: ChooseLibraryAdapter? = null
    var type: String = ""

    /**
     * The adapter holds this same list, so appending here changes what it displays; duplicates are
     * not filtered out.
     */
    var mList = arrayListOf<LibraryModel>()

    fun setList(list: List<LibraryModel>) {
        mList.addAll(list)
    }

    override fun initKtWidgets() {
        super.initKtWidgets()
    }

    override fun initData() {
        // Reads the value stored under "type" by newInstance.
        type = arguments?.getString("type")!!

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = ChooseLibraryAdapter(mList)
        mAdapter!!.setOnItemClickListener(this)
        recyclerView.adapter = mAdapter
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        val activity = activity as? LibraryChooseActivity
        // Rebuilds every flag from the shared pickedList, which relies on LibraryModel equality
        // for contains.
        for (model in mList) {
            if (activity?.pickedList!!.contains(model)) {
                model.isChoose = true
            } else {
                model.isChoose = false
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(type: String): ChooseLibraryFragment {
            val fragment = ChooseLibraryFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_library
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val activity = mActivity as? LibraryChooseActivity
        val model = mList[position]
        // Flipping first decides the branch: an item turning chosen is appended to pickedList, and
        // one turning unchosen is removed from it.
        model.isChoose = !model.isChoose
        if (model.isChoose) {
            activity?.pickedList?.add(model)
        } else {
            if (activity != null && activity.pickedList.contains(model)) {
                activity.pickedList.remove(model);
            }
        }
        // Only the tapped row is redrawn, since no other item's flag changed.
        mAdapter?.notifyItemChanged(position)
    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false
    }

    override fun isSmartRefreshLayoutEnabled(): Boolean {
        return false
    }


}
