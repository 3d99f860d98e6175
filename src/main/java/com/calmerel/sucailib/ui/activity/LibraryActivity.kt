/*
 * Shows a material library as a ViewPager of tabs: six fixed tabs filled by filtering one material
 * list by type, followed by one tab per tag fetched from the server. requestData loads the
 * materials into the fixed SubLibraryFragment tabs and, on the first load, chains into
 * requestTags, which appends CustomLibraryFragment tabs and their titles. fragmentList and
 * mTitleList are index-parallel, with the six fixed entries always first. EventBus events and the
 * App.freshTag flag trigger either a material reload (freshList) or a rebuild of the tag tabs
 * (freshTag). After each adapter change, freshTabTitle re-applies the custom tab views.
 */
package com.calmerel.sucailib.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.calmerel.base.base.BaseActivity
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
import com.calmerel.sucailib.ui.fragment.CustomLibraryFragment
import com.calmerel.sucailib.ui.fragment.SubLibraryFragment
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.TagType

import kotlinx.android.synthetic.main.fragment_home_library.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class LibraryActivity : BaseActivity() {
    /**
     * Created once in initDefalutTabs from the two lists below; later code changes those lists and
     * then calls notifyDataSetChanged on this adapter.
     */
    var mAdapter: SubFragmentAdapter? = null

    /**
     * Positions 0 to 5 hold the fixed SubLibraryFragment tabs, in the order requestData uses for
     * filtering; any later positions hold CustomLibraryFragment tabs added by requestTags.
     */
    var fragmentList: ArrayList<LazyFragment?> = arrayListOf()
    /**
     * Tab titles, one per fragmentList entry; freshTabTitle reads mTitleList[i] for tab i, so both
     * lists must grow and shrink together.
     */
    var mTitleList: ArrayList<String?> = arrayListOf()


    override fun getContentView(): Int = R.layout.fragment_home_library

    override fun isSmartRefreshLayoutEnabled(): Boolean = true

    override fun isStatusBarWhite(): Boolean = false

    override fun isToolbarEnable(): Boolean = true

    /**
     * Pull-to-refresh reloads only the materials; isFreshTag = false skips the tag request, so the
     * existing tag tabs stay and only their titles are re-applied.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        requestData(isFreshTag = false)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after the rebuild, so later resumes skip the rebuild until the flag
        // is set to true again.
        if(App.freshTag){
            Log.d("steven","freshTag :")
            freshTag()
            App.freshTag = false
        }
    }

    override fun isEventBusRegistered(): Boolean = true

    /**
     * Deleting or changing a material only needs the material slices reloaded; the tag tabs are
     * kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialDelEvent) {
        freshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialChangedEvent) {
        freshList()
    }

    /**
     * A tag change rebuilds the tag tabs instead of reloading materials.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TagChangedEvent) {
        freshTag()
    }


    /**
     * Only the fixed tabs have their mList cleared; CustomLibraryFragment tabs are left untouched.
     * requestData then refills the fixed tabs through replaceData.
     */
    fun freshList(){
        fragmentList!!.forEach { item->
            if(item is SubLibraryFragment){
                item.mList.clear()
            }
        }

        requestData(isFreshTag = false)
    }


    /**
     * 控件初始化
     */
    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle("素材库")
        showBack("")
        // The two right icons are handled by onToolbarRightImgOneClick and
        // onToolbarRightImgTwoClick at the end of the class.
        showRightOne(R.drawable.category_library_add)
        showRightTwo(R.drawable.category_library_setting)

        initDefalutTabs()
    }

    /**
     * The order of the titles added here must match the index-to-type mapping in requestData,
     * because each tab is filled by its position.
     */
    fun initDefalutTabs(){
        fragmentList = arrayListOf(
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment(),
            SubLibraryFragment()
        )
        //初始化TabLayout的title
        mTitleList.add(getString(R.string.library_tab_All))
        mTitleList.add(getString(R.string.library_tab_video))
        mTitleList.add(getString(R.string.library_tab_looppic))
        mTitleList.add(getString(R.string.library_tab_brand))
        mTitleList.add(getString(R.string.library_tab_ball))
        mTitleList.add(getString(R.string.library_tab_armodel))


        mAdapter = SubFragmentAdapter(supportFragmentManager, mTitleList, fragmentList!!)
        viewPager.adapter = mAdapter

        // setupWithViewPager builds the tabs from the adapter and rebuilds them whenever the
        // adapter's data set changes, which drops custom views. For this reason freshTabTitle
        // follows each notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager)

        // A transparent ripple removes the press ripple from the tabs.
        tabLayout.setTabRippleColor(getColorStateList(R.color.transparent))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabView(tab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabView(tab, true)
            }

        })
    }

    /**
     * Acts only on tabs whose item_tab_title custom view was set by freshTabTitle; a tab without
     * one is left as it is. Sizes are read as pixels from dimension resources and applied with
     * COMPLEX_UNIT_PX, so they are not scaled a second time.
     */
    fun updateTabView(tab: TabLayout.Tab?, flag: Boolean){
        tab?.customView?.apply {
            val title = this.findViewById<TextView>(R.id.tv_tab)
            if (flag) {
                title.isSelected = true
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this@LibraryActivity.resources.getDimensionPixelSize(R.dimen.text_16)
                        .toFloat())
                title.setTextColor(getColor(R.color.main_blue))
                title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }else{
                title.isSelected = false
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this@LibraryActivity.resources.getDimensionPixelSize(R.dimen.text_14)
                        .toFloat())
                title.setTextColor(getColor(R.color.color_999))
                title.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    /**
     * The first load passes isFreshTag = true, so the tag tabs are requested only after the fixed
     * tabs have received data.
     */
    override fun initData(savedInstanceState: Bundle?) {
        requestData(isFreshTag = true)
    }

    /**
     * Trims both lists back to the six fixed tabs, notifies the adapter, then requestTags appends
     * the current tags again. Example: 6 fixed tabs plus 3 tag tabs gives 9 entries; three
     * removals from the end leave 6, and a response with 2 tags brings the count to 8.
     */
    fun freshTag(){
        while (mTitleList.size>6){
            Log.d("steven","title remove :"+mTitleList.get(mTitleList.size-1))
            mTitleList.removeAt(mTitleList.size-1)
        }
        while (fragmentList.size>6){
            fragmentList.removeAt(fragmentList.size -1)
        }

        mAdapter?.notifyDataSetChanged()
        requestTags()
    }

    /**
     * Gives every tab the item_tab_title custom view and sets its text from mTitleList at the same
     * index. Only the currently selected position gets the selected style here; later selection
     * changes are styled by updateTabView.
     */
    fun freshTabTitle(){
        val tabCount: Int = mTitleList.size
        if (tabCount >= 0) {
            for (i in 0..tabCount){
                // getTabAt returns null for a position with no tab, and ?.apply skips that
                // position.
                tabLayout.getTabAt(i)?.apply {
                    this.setCustomView(R.layout.item_tab_title)

                    val title = this.customView!!.findViewById<TextView>(R.id.tv_tab)

                    // Only the selected tab is styled as selected here; the others keep the default
                    // look of item_tab_title.
                    if(i == tabLayout.selectedTabPosition){
                        Log.d("steven","set selected tab title size ....")
                        title.isSelected = true
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources!!.getDimensionPixelSize(R.dimen.text_16).toFloat())
                        title.setTextColor(getColor(R.color.main_blue))
                        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                    title.text = mTitleList[i]
                }
            }
        }
    }

    /**
     * Appends one title and one CustomLibraryFragment per returned tag, keyed by
     * materialCategoryId, after the existing entries. Callers therefore trim the lists first
     * (freshTag) or call this only on the first load. A null data field adds nothing, but the
     * adapter is still notified and the titles are re-applied.
     */
    fun requestTags(){
        AppApi.getInstanceWithoutCache()
            .getAllTags()
            .compose(RxUtils.applySchedulers(this@LibraryActivity))
            .subscribe( object :
                RxObserverFilter<BaseEntity<List<TagType>?>?>(this@LibraryActivity, true, true) {
                override fun onSuccess(responseData: BaseEntity<List<TagType>?>?) {
                    responseData?.data?.forEach {
                            mTitleList.add(it.categoryName)
                            fragmentList.add(CustomLibraryFragment.newInstance(it.materialCategoryId!!))
                    }
                    mAdapter?.notifyDataSetChanged()
                    freshTabTitle()

                }

                override fun onCodeError(errcode: Int): Boolean {
                    return false
                }
            })
    }

    /**
     * Fetches all materials in one request and gives each fixed tab its slice through replaceData,
     * chosen by the tab's position.
     */
    fun requestData(isFreshTag: Boolean){
        AppApi.getInstanceWithoutCache()
            .getLibraryModels()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<List<LibraryModel>>?>(this, true, true) {
                override fun onCodeError(errcode: Int): Boolean {
                    // The loading dialog and the refresh are closed on both the error and success paths.
                    stopProgressDialog()
                    finishRefreshing()
                    return false
                }

                override fun onSuccess(responseData: BaseEntity<List<LibraryModel>>?) {
                    stopProgressDialog()
                    responseData?.data?.apply {
                        // Example: types [CAROUSEL, COMPOSITE_VIDEO, ARMODEL] give tab 0 all three
                        // items, tab 1 COMPOSITE_VIDEO, tab 2 CAROUSEL, tab 5 ARMODEL, and tabs 3
                        // and 4 empty lists. Positions 6 and above hold CustomLibraryFragment tabs
                        // and are skipped by the type check.
                        for(i in 0..(fragmentList!!.size-1)){
                            val item = fragmentList?.get(i)
                            if(item is SubLibraryFragment){
                                if(i==0){
                                    item.replaceData(this)
                                }
                                if(i==1){
                                    item.replaceData(this.filter {
                                        it.materialType == "ORDINARY_VIDEO" || it.materialType == "COMPOSITE_VIDEO"
                                    })
                                }
                                if(i==2){
                                    item.replaceData(this.filter {
                                        it.materialType == "CAROUSEL"
                                    })
                                }
                                if(i==3){
                                    item.replaceData(this.filter {
                                        it.materialType == "SIGNAGE"
                                    })
                                }
                                if(i==4){
                                    item.replaceData(this.filter {
                                        it.materialType == "ARBALL"
                                    })
                                }
                                if(i==5){
                                    item.replaceData(this.filter {
                                        it.materialType == "ARMODEL"
                                    })
                                }
                            }

                        }

                        // On the first load, the tag request's success path notifies the adapter
                        // and re-applies the titles, so those two steps are not repeated here.
                        if(isFreshTag){
                            requestTags()
                        }else{
                            mAdapter?.notifyDataSetChanged()
                            freshTabTitle()
                        }

                        // These two calls sit inside the data?.apply block, so they run only when
                        // the response carries data.
                        finishRefreshing()
                        finishLoadMoreWithNoMoreData()

                    }
                }
            })
    }

    /**
     * 第一个右侧按钮点击事件
     */
    override fun onToolbarRightImgOneClick() {
        startActivity<AddLibraryActivity>()
    }

    /**
     * Opens the screen for the second toolbar icon, the setting drawable set in initWidget.
     */
    override fun onToolbarRightImgTwoClick() {
        startActivity<TagManagerActivity>()
    }
}
