/*
 * Shows every material category with its material count in a swipe list, and lets the user delete
 * a category or open TagEditActivity to create one. The list reloads on every onResume, so rows
 * are fetched again after returning from the edit screen. Each row's right swipe menu holds one
 * delete item. Tapping it saves the row position in pos and shows a reused confirmation dialog,
 * and confirming passes pos to the adapter's deleteTag.
 */
package com.calmerel.sucailib.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.LinearLayoutManager
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.adapter.TagManageAdapter
import com.calmerel.sucailib.ui.model.LibraryModelWithTag
import com.calmerel.sucailib.ui.model.TagType
import com.calmerel.sucailib.ui.widget.DeleteSureDialog
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.setCloseMenuBg
import com.yanzhenjie.recyclerview.setOpenMenuBg
import org.jetbrains.anko.startActivity

class TagManagerActivity : BaseActivity() {

    var mAdapter: TagManageAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Shared with TagManageAdapter; getAllTags fills it in place.
     */
    var mList: MutableList<TagType> = mutableListOf()
    override fun getContentView(): Int = R.layout.activity_tag_manager

    override fun isToolbarEnable(): Boolean = true

    override fun isToolbarTransparent(): Boolean = false

    override fun isStatusBarWhite(): Boolean = false

    override fun initWidget(savedInstanceState: Bundle?) {
        //初始化各种View
        setTitle("分类管理")
        showBack("返回")
        showRightOne(R.drawable.category_library_add)
        initView()
    }

    /**
     * Reloads each time the activity resumes, including after TagEditActivity finishes.
     */
    override fun onResume() {
        super.onResume()
        requestData()
    }

    private fun initView() {
        mAdapter = TagManageAdapter(this, mList)
        layoutManager = LinearLayoutManager(this@TagManagerActivity)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<SwipeRecyclerView>(R.id.recyclerView).setSwipeMenuCreator(swipeMenuCreator)
        findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setOnItemMenuClickListener(mMenuItemClickListener)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).setOpenMenuBg(R.drawable.bg_white)
        findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setCloseMenuBg(R.drawable.bg_white_radius_5)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    fun requestData() {
        mList.clear()
        getAllTags()
    }

    fun getAllTags() {
        mList.clear()
        // Clears and notifies before the request, so old rows disappear while loading.
        mAdapter?.notifyDataSetChanged()
        AppApi
            .getInstanceWithoutCache()
            .getAllTagAndLibrary()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<List<LibraryModelWithTag>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<List<LibraryModelWithTag>>?) {
                    responseData?.let {
                        mList.addAll(responseData.data.map {
                            // Each category becomes a TagType of id, name and material count; for
                            // example, a category with 3 materials gets a count of 3.
                            TagType(
                                it.materialCategoryId,
                                it.categoryName,
                                it.materials.size
                            )
                        })

                        mAdapter?.notifyDataSetChanged()
                    }
                    // Runs even when responseData is null, so the loading dialog is closed either
                    // way.
                    stopProgressDialog()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }

            })
    }

    override fun onToolbarRightImgOneClick() {
        // Started without extras, so TagEditActivity opens in create mode.
        startActivity<TagEditActivity>()
    }

    private val swipeMenuCreator =
        SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->
            val width: Int = this@TagManagerActivity.resources.getDimensionPixelSize(R.dimen._64dp)
            val deleteItem: SwipeMenuItem =
                SwipeMenuItem(this@TagManagerActivity).setBackground(R.drawable.bg_red_radius_5)
                    .setText("删除").setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(MATCH_PARENT)
            swipeRightMenu.addMenuItem(deleteItem) // 添加一个按钮到右侧菜单。
        }
    /**
     * Position of the row whose delete item was tapped last; confirmListener reads it later.
     */
    var pos = 0
    val mMenuItemClickListener =
        OnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            Log.d("devlog", "deleteTag:$position")
            pos = position
            // The dialog is created on first use and reused afterwards. The listeners it takes are
            // declared below, but this lambda only runs on a tap, after they are initialized.
            if (deleteDialog == null) {
                deleteDialog = DeleteSureDialog(this, cancelListener, confirmListener)
            }
            deleteDialog?.setTitle("您确定要删除这个分类吗？")
            deleteDialog?.show()
        }

    var deleteDialog: DeleteSureDialog? = null
    var cancelListener: View.OnClickListener = View.OnClickListener {
        deleteDialog?.dismiss()
    }
    var confirmListener: View.OnClickListener = View.OnClickListener {
        // Deletion is handed to the adapter with the stored position, then the dialog closes.
        mAdapter?.deleteTag(pos)
        deleteDialog?.dismiss()
    }


    /**
     * Nothing here; loading happens in onResume.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

}
