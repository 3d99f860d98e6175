/*
 * Lets the user browse library materials in tabs and hands a picked list back to the calling
 * activity. `initWidget` builds six type tabs with matching titles, then `initData` calls
 * `requestData`, which fetches every material and gives each type tab its filtered share.
 * `requestData` then calls `requestTags`, which appends one tab per tag category and only then
 * attaches the adapter to the ViewPager. `fragmentList` and `mTitleList` must stay index-aligned,
 * and the type tabs must hold positions 0 to 5, because the adapter pairs them by position and
 * `requestData` picks each filter by index.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.base.LazyFragment
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.ToastUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.adapter.SubFragmentAdapter
import com.calmerel.sucailib.ui.fragment.ChooseLibraryFragment
import com.calmerel.sucailib.ui.fragment.TagChooseLibFragment
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.TagType

class LibraryChooseActivity : BaseActivity() {

    /**
     * Used only as the toolbar title, set in `initWidget`.
     */
    var comName = "已选择素材"
    /**
     * Back closes with RESULT_CANCELED and no extras, so the caller gets no picked items.
     */
    override fun onToolbarLeftClick() {
        setResult(Activity.RESULT_CANCELED)
        this.finish()
    }

    /**
     * Confirm returns whatever `pickedList` holds under "subList", even if it is empty.
     */
    override fun onToolbarRightClick() {
        val intent =  Intent()
        intent.putExtra("subList",pickedList)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    override fun getContentView() = R.layout.activity_library_choose

    override fun isStatusBarWhite() = false

    override fun isToolbarEnable() = true

    override fun isToolbarTransparent() = false

    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle(comName)
        showBack("")
        showRightBtn("确定")
        initDefalutTabs()

    }

    /**
     * The six argument strings passed to `newInstance` match the position filters in
     * `requestData`. Reordering either list without the other would pair tabs with the wrong data.
     */
    fun initDefalutTabs(){
        fragmentList =  arrayListOf(
            ChooseLibraryFragment.newInstance("ALL"),
            ChooseLibraryFragment.newInstance("ORDINARY_VIDEO"),
            ChooseLibraryFragment.newInstance("CAROUSEL"),
            ChooseLibraryFragment.newInstance("SIGNAGE"),
            ChooseLibraryFragment.newInstance("ARBALL"),
            ChooseLibraryFragment.newInstance("ARMODEL")
        )

        mTitleList.add(getString(R.string.library_tab_All))
        mTitleList.add(getString(R.string.library_tab_video))
        mTitleList.add(getString(R.string.library_tab_looppic))
        mTitleList.add(getString(R.string.library_tab_brand))
        mTitleList.add(getString(R.string.library_tab_ball))
        mTitleList.add(getString(R.string.library_tab_armodel))

        // Linking the TabLayout now means its tabs come from the adapter's titles once
        // `requestTags` assigns the adapter. The selection listener restyles tabs as the user
        // switches between them.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabView(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

    }


    var mAdapter: SubFragmentAdapter? =null
    /**
     * Holds the six type fragments first, followed by one tag fragment per category added in
     * `requestTags`.
     */
    var fragmentList =  arrayListOf<LazyFragment>()
    /**
     * Sent back on confirm. It is never filled anywhere in this class.
     */
    var pickedList = arrayListOf<LibraryModel>()
    /**
     * Selected tabs get the 16 text size in blue and unselected ones the 14 size in grey. Sizes
     * are applied in raw pixels from the dimension resources. A null tab, or a tab without a
     * custom view, is left unchanged.
     */
    fun updateTabView(tab: TabLayout.Tab?, selected: Boolean) {
        val view = tab?.customView ?: null
        view?.let {
            val title = view.findViewById<TextView>(R.id.tv_tab)
            if (selected) {
                title.isSelected = true
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.text_16).toFloat())
                title.setTextColor(getColor(R.color.main_blue))
            } else {
                title.isSelected = false
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.text_14).toFloat())
                title.setTextColor(getColor(R.color.color_999))
            }
        }

    }

    /**
     * Runs only after `requestData` succeeds, so tag tabs always come after the type tabs.
     */
    fun requestTags(){
        AppApi.getInstanceWithoutCache().allTags
            .compose(
                RxUtils.applySchedulersWithLoading<BaseEntity<MutableList<TagType>>>(this)
            )
            .subscribe(object :
                RxObserverFilter<BaseEntity<MutableList<TagType>>>(
                    this,
                    true, true
                ) {
                override fun onSuccess(responseData: BaseEntity<MutableList<TagType>>?) {
                    stopProgressDialog()
                    Log.d("steven","tags in choose :${responseData?.data}")

                    // Each category adds its title and its fragment in the same iteration, keeping
                    // both lists aligned. Null data adds nothing.
                    responseData?.data?.let {
                        it.forEach {
                            mTitleList.add(it.categoryName)
                            fragmentList.add(TagChooseLibFragment.newInstance(it.materialCategoryId))
                        }
                    }
                    // The adapter is created here rather than at startup, so the pager shows no
                    // pages until this request finishes.
                    mAdapter = SubFragmentAdapter(supportFragmentManager, mTitleList, fragmentList)
                    findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter

                }

                // Without the tags the type tabs are still shown.
                override fun onCodeError(errorCode: Int): Boolean {
                    Log.d("steven","tags in choose errorcode :${errorCode}")
                    stopProgressDialog()
                    mAdapter = SubFragmentAdapter(supportFragmentManager, mTitleList, fragmentList)
                    findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
                    return false
                }
            })
    }

    /**
     * Fetches all materials once and filters them locally for each type tab, rather than sending
     * one request per type.
     */
    fun requestData(){
        AppApi.getInstanceWithoutCache().libraryModels
            .compose(
                RxUtils.applySchedulersWithLoading<BaseEntity<MutableList<LibraryModel>>>(this)
            )
            .subscribe(object :
                RxObserverFilter<BaseEntity<MutableList<LibraryModel>>>(
                    this,
                    true, true
                ) {
                override fun onSuccess(responseData: BaseEntity<MutableList<LibraryModel>>?) {
                    stopProgressDialog()
                    responseData?.data?.let { data ->
                        val count: Int = fragmentList.size

                        // At this point the list holds only the six type fragments, because tag
                        // fragments are added later. Each index therefore maps to one filter. For
                        // example, data typed [CAROUSEL, COMPOSITE_VIDEO, ARBALL] gives tab 0 all
                        // three items, tabs 1, 2 and 4 one item each, and tabs 3 and 5 an empty
                        // list.
                        for (i in 0 until count) {
                            val fragment: LazyFragment = fragmentList.get(i)
                            if (fragment is ChooseLibraryFragment){
                                if (i==0)
                                    fragment.setList(list = data)
                                if (i==1) {
                                    // The video tab keeps both ordinary and composite videos, so
                                    // it is the only tab matching two types.
                                    val filtered = data.filter { it.materialType == "ORDINARY_VIDEO" ||  it.materialType == "COMPOSITE_VIDEO"}.toMutableList()
                                    fragment.setList(list = filtered)
                                }
                                if (i==2) {
                                    val filtered = data.filter { it.materialType == "CAROUSEL" }.toMutableList()
                                    fragment.setList(list = filtered)
                                }
                                if (i==3) {
                                    val filtered = data.filter { it.materialType == "SIGNAGE" }.toMutableList()
                                    fragment.setList(list = filtered)

                                }
                                if (i==4){
                                    val filtered = data.filter { it.materialType == "ARBALL" }.toMutableList()
                                    fragment.setList(list = filtered)

                                }
                                if (i==5){
                                    val filtered = data.filter { it.materialType == "ARMODEL" }.toMutableList()
                                    fragment.setList(list = filtered)

                                }
                            }
                        }

                        // Chained here so the tag tabs are appended only when the material request
                        // succeeded with non-null data.
                        requestTags()



                    }
                }

                // On failure a toast is shown and `requestTags` is not called, so the adapter is
                // not set on this path.
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    ToastUtils.showToast(this@LibraryChooseActivity,"获取数据错误")
                    return true
                }
            })

    }


    override fun initData(savedInstanceState: Bundle?) {
        requestData()
    }


    /**
     * Tab titles, index-aligned with `fragmentList`. The six type titles go first, then tag
     * category names appended in `requestTags`.
     */
    var mTitleList: ArrayList<String> = ArrayList()    //页卡标题集合
}
