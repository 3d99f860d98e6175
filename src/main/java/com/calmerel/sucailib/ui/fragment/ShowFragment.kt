/*
 * Shows the scenes in a RecyclerView with pull-to-refresh and no load-more, and handles per-item
 * buttons for delete, edit and set-as-default. Edit opens AddSceneActivity with the scene id. A
 * successful delete or set-default reloads the whole list through requestData. A delete also posts
 * MaterialChangedEvent, which LibrarysFragment handles by reloading its fixed tabs.
 */
package com.calmerel.sucailib.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.calmerel.base.base.LazyFragment
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.base.utils.ToastUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.ui.activity.AddSceneActivity
import com.calmerel.sucailib.ui.adapter.ShowListAdapter
import com.calmerel.sucailib.ui.model.SceneModel
import com.calmerel.sucailib.ui.model.ShowDelReq
import com.calmerel.sucailib.ui.widget.itemdecoration.SpacesItemDecoration
import com.calmerel.sucailib.util.requestJsonBody
import kotlinx.android.synthetic.main.fragment_home_show.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ShowFragment : LazyFragment(), BaseQuickAdapter.OnItemChildClickListener {
    var mAdapter: ShowListAdapter? = null
    /**
     * Handed to ShowListAdapter as its data; later loads go through the adapter's replaceData
     * instead of reassigning this field.
     */
    var mList: ArrayList<SceneModel> = ArrayList<SceneModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_show
    }

    override fun needBuildTransparentStatusbar(): Boolean {
        return false;
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false;
    }

    override fun isSmartRefreshLayoutEnabled(): Boolean {
        return true;
    }

    /**
     * Pull-to-refresh reloads the scenes; the refresh indicator is finished only in requestData's
     * success path.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        requestData()
    }


    override fun initKtWidgets() {
        super.initKtWidgets()
        mAdapter = ShowListAdapter(mList)
        recyclerView.adapter = mAdapter
        mAdapter?.onItemChildClickListener = this
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Converts 7 dp to pixels once and uses that value for both spacing arguments of the item
        // decoration.
        val space = TDevice.dp2px(7.0f).toInt()
        var shapeDecoration = SpacesItemDecoration(space, space)
        recyclerView.addItemDecoration(shapeDecoration)
    }

    fun requestData() {
        AppApi.getInstanceWithoutCache().getScene()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<List<SceneModel>?>>(
                    this@ShowFragment,
                    true,
                    true
                ) {
                // Scenes arrive in one response, so after replacing the data the footer is marked
                // as having no more data; null data skips all three calls.
                override fun onSuccess(responseData: BaseEntity<List<SceneModel>?>?) {
                    stopProgressDialog()
                    if (responseData != null) {
                        responseData.data?.let {
                            mAdapter?.replaceData(it)
                            finishRefreshing()
                            finishLoadMoreWithNoMoreData()
                        }
                    }
                }

                // Stops the progress dialog on error paths too, because the loading transformer
                // shows it for every request.
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return true
                }


            })
    }

    override fun initData() {
        requestData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // getItem can return null for an invalid position; the SceneModel check screens that out
        // together with a null adapter before the dispatch on the clicked view's id.
        val item = adapter?.getItem(position)
        if (item is SceneModel) {
            when (view?.id) {
                R.id.delBtn -> {
                    delShow(item.sceneId)
                }

                R.id.edit -> {
                    activity?.startActivity<AddSceneActivity>(
                        "sceneModelId" to item.sceneId
                    )
                }

                R.id.setDefault -> {
                    // A scene already marked selected sends no request, so tapping the current
                    // default does nothing.
                    if (!item.selection) {
                        setDefault(item)
                    }
                }
            }
        }
    }

    fun delShow(id: String) {
        var delModel = ShowDelReq();
        delModel.sceneId = id
        // Deletes by id alone; on success it shows a toast, posts MaterialChangedEvent(100) so the
        // library tabs reload, and then reloads this list.
        AppApi.getInstanceWithoutCache().delScene(id)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object :
                RxObserverFilter<BaseEntity<Any?>?>(
                    this@ShowFragment
                ) {
                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return true
                }

                override fun onSuccess(responseData: BaseEntity<Any?>?) {
                    stopProgressDialog()
                    ToastUtils.showLongToast(activity, "删除成功");
                    EventBus.getDefault().post(MaterialChangedEvent(100))
                    requestData();
                }

            })
    }

    /**
     * Produces a JSON-ready map such as {sceneId: <id>, selection: true}, which asks the server to
     * mark that scene as the default.
     */
    fun createRequestBody(model: SceneModel): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["sceneId"] = model.sceneId
        map["selection"] = true
        return map
    }

    /**
     * The body is built only while the fragment is attached to an activity; otherwise modifyScene
     * receives null. A successful update reloads the list so that every item's selection flag
     * reflects the new default.
     */
    fun setDefault(model: SceneModel) {
        AppApi.getInstanceWithoutCache().modifyScene(
            activity?.let {
                requestJsonBody(it, createRequestBody(model))
            }
        )
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any?>?>(this) {
                override fun onSuccess(responseData: BaseEntity<Any?>?) {
                    stopProgressDialog()
                    ToastUtils.showLongToast(activity, "设置成功");
                    requestData()

                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }
}
