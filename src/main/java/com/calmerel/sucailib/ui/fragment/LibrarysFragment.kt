/*
 * Builds a tabbed material library from two index-aligned lists, fragmentList and mTitleList,
 * which back SubFragmentAdapter so that title i labels fragment i. The first six tabs are fixed
 * SubLibraryFragment pages, and any later tabs are CustomLibraryFragment pages made from tags
 * fetched from the server. The first load fetches all library models, splits them across the fixed
 * tabs by materialType and then fetches the tags. Material delete and change events clear the
 * fixed tabs and reload the models. Tag change events, or App.freshTag being set when the fragment
 * resumes, trim both lists back to six entries and fetch the tags again.
 */
package com.calmerel.sucailib.ui.fragment

import android.util.Log
import com.calmerel.base.base.LazyFragment
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.application.App
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.events.MaterialDelEvent
import com.calmerel.sucailib.events.TagChangedEvent
import com.calmerel.sucailib.ui.adapter.SubFragmentAdapter
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.TagType
import kotlinx.android.synthetic.main.fragment_home_library.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LibrarysFragment : LazyFragment() {

    var mAdapter: SubFragmentAdapter? = null
    /**
     * Holds the fixed tabs at indexes 0–5 and the custom tag tabs after them, and must keep the
     * same length and order as mTitleList.
     */
    var fragmentList: ArrayList<LazyFragment> = ArrayList()
    var mTitleList: ArrayList<String> = ArrayList()


    override fun onFragmentResume() {
        super.onFragmentResume()
        // App.freshTag is shared state set outside this fragment; it is reset after one refresh,
        // so each time it is set it triggers only one tag reload.
        if (App.freshTag) {
            Log.d("devlog", "freshTag :")
            freshTag()
            App.freshTag = false
        }
    }

    override fun initKtWidgets() {
        super.initKtWidgets()
        tabLayout.post {
        }
        initDefalutTabs()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialDelEvent) {
        freshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialChangedEvent) {
        freshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TagChangedEvent) {
        freshTag()
    }

    /**
     * Empties every fixed tab's mList before requestData(false) fills it again; passing false
     * keeps the current custom tag tabs and only notifies the adapter afterwards.
     */
    fun freshList() {
        for (item in fragmentList) {
            if (item is SubLibraryFragment) {
                item.mList.clear()
            }
        }
        requestData(false)
    }


    fun initDefalutTabs() {
        // The order of these six tabs must match the titles below and the when(index) branches in
        // requestData, which pick each tab's filter by its position.
        fragmentList = arrayListOf(
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment()
        )
        mTitleList.add(this.getString(R.string.library_tab_All))
        mTitleList.add(this.getString(R.string.library_tab_video))
        mTitleList.add(this.getString(R.string.library_tab_looppic))
        mTitleList.add(this.getString(R.string.library_tab_brand))
        mTitleList.add(this.getString(R.string.library_tab_ball))
        mTitleList.add(this.getString(R.string.library_tab_armodel))


        tabLayout.setupWithViewPager(viewPager)
        mAdapter = SubFragmentAdapter(childFragmentManager, mTitleList, fragmentList)
        viewPager.adapter = mAdapter
    }

    override fun initData() {
        requestData(true)
    }


    /**
     * Removes entries from the end of both lists until only the six fixed tabs remain, then
     * fetches the tags again to append fresh custom tabs; for example, nine tabs (six fixed plus
     * three tags) lose three titles and three fragments.
     */
    fun freshTag() {
        //只保留前6个固定标签，去掉自定义标签页
        while (mTitleList.size > 6) {
            Log.d("devlog", "title remove :" + mTitleList[mTitleList.size - 1])
            mTitleList.removeAt(mTitleList.size - 1)
        }
        while (fragmentList.size > 6) {
            fragmentList.removeAt(fragmentList.size - 1)
        }
        mAdapter?.notifyDataSetChanged()
        requestTags()
    }

    /**
     * Appends one title and one CustomLibraryFragment for each tag in the order the server returns
     * them; it does not trim first, so callers must leave only the fixed tabs in the lists before
     * calling it.
     */
    fun requestTags() {
        AppApi.getInstanceWithoutCache().getAllTags()
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<List<TagType>?>>(
                    this,
                    true,
                    true
                ) {
                override fun onCodeError(errorCode: Int): Boolean {
                    return false
                }

                override fun onSuccess(responseData: BaseEntity<List<TagType>?>?) {
                    // A null response or null data leaves both lists unchanged and skips the
                    // adapter notification.
                    if (responseData != null) {
                        responseData.data?.let {
                            it.forEach { data ->
                                mTitleList.add(data.categoryName)
                                fragmentList.add(CustomLibraryFragment.newInstance(data.materialCategoryId))
                            }
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }

            })

    }


    /**
     * Fetches every library model with a loading dialog, gives the full list to tab 0 and filtered
     * subsets to tabs 1–5; tabs at index 6 and above fail the SubLibraryFragment check and are
     * skipped.
     */
    fun requestData(isFreshTag: Boolean) {
        AppApi.getInstanceWithoutCache().getLibraryModels().compose(
            RxUtils.applySchedulersWithLoading(
                this
            )
        ).subscribe(object : RxObserverFilter<BaseEntity<List<LibraryModel>?>>(
            this,
            true,
            true
        ) {

            override fun onCodeError(errorCode: Int): Boolean {
                stopProgressDialog()
                return false
            }

            override fun onSuccess(responseData: BaseEntity<List<LibraryModel>?>?) {
                stopProgressDialog()
                if (responseData != null) {
                    responseData.data?.let {
                        // For example, models typed ORDINARY_VIDEO, CAROUSEL and ARBALL give tab 0
                        // three items, tabs 1, 2 and 4 one item each, and tabs 3 and 5 an empty
                        // list.
                        for (index in 0 until fragmentList.size) {
                            val item = fragmentList.get(index)
                            if (item is SubLibraryFragment) {
                                when (index) {
                                    0 -> {
                                        //全部
                                        item.addList(it)
                                    }
                                    // Both video types, ordinary and composite, go to the single
                                    // video tab.
                                    1 -> {
                                        //视频
                                        item.addList(it.filter { data ->
                                            data.materialType == "ORDINARY_VIDEO" || data.materialType == "COMPOSITE_VIDEO"
                                        })
                                    }

                                    2 -> {
                                        //轮播图
                                        item.addList(it.filter { data ->
                                            data.materialType == "CAROUSEL"
                                        })
                                    }

                                    3 -> {
                                        //品牌牌匾
                                        item.addList(it.filter { data ->
                                            data.materialType == "SIGNAGE"
                                        })
                                    }


                                    4 -> {
                                        //ar球体
                                        item.addList(it.filter { data ->
                                            data.materialType == "ARBALL"
                                        })
                                    }

                                    5 -> {
                                        //ar模型
                                        item.addList(it.filter { data ->
                                            data.materialType == "ARMODEL"
                                        })
                                    }
                                }
                            }
                        }
                        // When tags follow, the adapter is notified inside requestTags after the
                        // tag tabs are appended; otherwise it is notified here.
                        if (isFreshTag) {
                            requestTags()
                        } else {
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

        })
    }


    override fun isEventBusRegistered(): Boolean {
        return true
    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false;
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_library
    }
}
