/*
 * Shows the server's list of scenes in a pull-to-refresh list and lets the user add, edit, delete
 * or mark one as the default. initWidget builds the adapter and the delete confirmation dialog.
 * initData and every pull-to-refresh call requestData, which swaps the adapter contents for the
 * fetched list. Item button clicks are routed by view id. A delete stores the item's id in the
 * sceneId field before the dialog opens, and the dialog's confirm button reads that field. After a
 * successful delete or set-default, the list is fetched again so it matches the server.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.ui.adapter.ShowListAdapter
import com.calmerel.sucailib.ui.model.SceneModel
import com.calmerel.sucailib.ui.model.ShowDelReq
import com.calmerel.sucailib.ui.widget.DeleteSureDialog
import com.calmerel.sucailib.util.requestJsonBody

import kotlinx.android.synthetic.main.fragment_home_show.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Description:场景
 */
class ShowActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    /**
     * The toolbar icon set by showRightOne in initWidget opens AddSceneActivity with no extras,
     * unlike the edit button, which passes a scene id.
     */
    override fun onToolbarRightImgOneClick() {
        startActivity<AddSceneActivity>()
    }

    /**
     * Load-more is turned off, so pulling to refresh reloads the whole list in one request.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        requestData()
    }

    override fun getContentView(): Int {
        return R.layout.fragment_home_show
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun isSmartRefreshLayoutEnabled(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    var mList: ArrayList<SceneModel> = ArrayList()
    var mAdapter: ShowListAdapter? = null
    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle("展示")
        showBack("")
        showRightOne(R.drawable.category_library_add)
        mAdapter = ShowListAdapter(mList)
        recyclerView.adapter = mAdapter
        // Without this listener, taps on the setDefault, edit and delBtn child views never reach
        // onItemChildClick.
        mAdapter!!.onItemChildClickListener = this
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The first listener only closes the dialog; the second deletes the scene and then closes
        // it.
        deleteDialog = DeleteSureDialog(this, View.OnClickListener {
            deleteDialog?.dismiss()
        }, View.OnClickListener {
            // sceneId is read when the button is pressed, not when the dialog is built, so it is
            // the id of the last item whose delete button was tapped.
            delShow(sceneId)
            deleteDialog?.dismiss()
        }
        )
        deleteDialog!!.setTitle("您确定要删除这个展示吗？")
    }

    var deleteDialog: DeleteSureDialog? = null

    fun requestData() {
        AppApi.getInstanceWithoutCache().scene
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<List<SceneModel>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<List<SceneModel>>?) {
                    stopProgressDialog()
                    // When the response or its data is null, the adapter is left unchanged and the
                    // refresh indicator is not finished here.
                    responseData?.data?.let {
                        mAdapter?.replaceData(it)
                        finishRefreshing()
                        // The full list arrives in one response, so the footer is told there is
                        // nothing more to load.
                        finishLoadMoreWithNoMoreData()
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return true
                }
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        requestData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        adapter?.getItem(position).let {
            // The type check skips a null item or one of another type, so a bad position does
            // nothing.
            if (it is SceneModel) {
                when (view?.id) {
                    R.id.setDefault -> {
                        // No request is sent for an item that is already the default.
                        if (!it.selection) {
                            setDefault(it)
                        }
                    }
                    R.id.edit -> {
                        // The scene id goes under the key "sceneModelId", so AddSceneActivity
                        // opens on an existing scene.
                        startActivity<AddSceneActivity>("sceneModelId" to it.sceneId)
                    }
                    R.id.delBtn -> {
                        sceneId = it.sceneId
                        deleteDialog?.show()
                    }
                }
            }
        }
    }

    /**
     * This field is shared by onItemChildClick and the dialog's confirm listener. It stays empty
     * until a delete button is tapped.
     */
    var sceneId = ""
    fun delShow(id: String) {
        ShowDelReq().apply { sceneId = id }
        AppApi.getInstanceWithoutCache().delScene(id)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    stopProgressDialog()
                    showToast("删除成功")
                    // Other listeners for MaterialChangedEvent learn that the data changed, and
                    // the list here is then reloaded.
                    EventBus.getDefault().post(MaterialChangedEvent(100))
                    requestData()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return true
                }
            })
    }

    /**
     * Builds the set-default body from the id alone, with selection always true: sceneId "a1"
     * gives {sceneId=a1, selection=true}, which requestJsonBody turns into the request body.
     */
    fun createRequestBody(model: SceneModel): Map<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map.put("sceneId", model.sceneId)
        map.put("selection", true)
        return map
    }

    fun setDefault(model: SceneModel) {
        AppApi.getInstanceWithoutCache().modifyScene(requestJsonBody(this, createRequestBody(model)))
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    stopProgressDialog()
                    showToast("设置成功")
                    // The list is reloaded so the new default selection shows.
                    requestData()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }
}
