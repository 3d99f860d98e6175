/*
 * Screen for creating a scene or changing the materials bound to an existing one, shown as a
 * three-column grid of picked items. If the launching intent carries "sceneModelId", the scene is
 * fetched and its title and remarks are shown read-only with its materials in the grid; otherwise
 * the form starts empty. Materials picked on another screen come back through onActivityResult and
 * replace the grid. Submitting validates the form and sends either an add or a modify request. On
 * success it opens AdministratorScanActivity, finishes, and posts a MaterialChangedEvent. Whether
 * sceneModel is non-null decides between edit and add, and it is set only after a successful
 * fetch.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.checkBlank
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.ui.adapter.AddSceneAdapter
import com.calmerel.sucailib.ui.model.AddSceneItem
import com.calmerel.sucailib.ui.model.AddSceneRes
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.SceneModel
import com.calmerel.sucailib.ui.model.ShortArModel
import com.calmerel.sucailib.util.requestJsonBody
import kotlinx.android.synthetic.main.activity_add_scene.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AddSceneActivity : BaseActivity() {

    /**
     * Span count of the grid's GridLayoutManager.
     */
    val column = 3
    var adapter: AddSceneAdapter? = null
    var sceneModelId: String? = null
    /**
     * Non-null only after getSceneInfo succeeds with a non-empty list; doSubmmit uses this to
     * choose modify over add.
     */
    var sceneModel: SceneModel? = null
    /**
     * Set each time modifyRequestBody runs and compared with initLibraryCount after a successful
     * modify. Only the sizes are compared: swapping one item for another, 3 before and 3 after,
     * counts as no change.
     */
    var modifyLibraryCount = 0
    var initLibraryCount = 0

    /**
     * Without extras or without the id, nothing is fetched and the screen stays in add mode.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.extras != null) {
            sceneModelId = intent.getStringExtra("sceneModelId")

            sceneModelId?.let {
                getSceneInfo(sceneModelId!!)
            }
        }
    }

    /**
     * Loads the fetched scene into the form. The title and remarks fields are disabled because the
     * modify request carries only the scene id and material ids, so edits there would not be sent.
     */
    fun setModelValues() {
        sceneModel?.let {
            titleEt.setText(it.sceneTitle)
            dataEt.setText(it.sceneRemarks)
            titleEt.isEnabled = false
            dataEt.isEnabled = false
            // Baseline for the size comparison made after a successful modify.
            initLibraryCount = it.arModels.size
            val successList = it.arModels.map { model ->
                AddSceneItem(
                    model.materialId,
                    model.materialName,
                    model.materialThumbnail,
                    model.materialType
                )
            }
            adapter?.setImages(successList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        // Scroll the description field above the soft keyboard when it opens
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rootView.rootView.height
                val keypadHeight = screenHeight - rect.bottom
                // A visible-frame gap over 100 px counts as an open keyboard. Smaller gaps, such
                // as a navigation bar, reset the scroll. Example: the field's bottom, unscrolled, is
                // at 1500 and the visible bottom is at 1200, so the view scrolls to 300.
                if (keypadHeight > 100) {
                    val location = IntArray(2)
                    dataEt.getLocationInWindow(location)
                    val scrollY = location[1] + rootView.scrollY + dataEt.height - rect.bottom
                    rootView.scrollTo(0, scrollY)
                } else {
                    rootView.scrollTo(0, 0)
                }
            }
        })
        //设置标题菜单
        showBack("返回")
        title = getString(R.string.choose_lib_title)

        // The adapter starts empty and is created here; later methods use adapter!!, so they must
        // not run before initWidget.
        adapter = AddSceneAdapter(this, mutableListOf())
        recyclerView.layoutManager = GridLayoutManager(this, column)
        recyclerView.adapter = adapter

        submmit.onClick {
            doSubmmit()
        }

        // Pressing Done on the keyboard submits exactly like the button. Returning true consumes
        // every editor action, not only Done.
        dataEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSubmmit()
                }
                return true
            }
        })

    }

    /**
     * Edit mode if a scene was loaded, add mode otherwise.
     */
    fun doSubmmit() {
        if (sceneModel != null) {
            modifyScene()
        } else {
            addScene()
        }
    }

    /**
     * One ShortArModel per grid item, holding only its materialId, in grid order.
     */
    fun getShortModel(): List<ShortArModel> {
        val list: MutableList<ShortArModel> = mutableListOf()
        val images = adapter!!.getImages()
        images.forEach {
            list.add(ShortArModel(materialId = it.materialId))
        }
        return list
    }


    /**
     * 请求体
     */
    fun addRequestBody(): Map<String, Any> {
        // The sceneId branch applies only when sceneModel is set, and addScene runs only when it
        // is null, so an add request never includes sceneId.
        val requestBody = HashMap<String, Any>()
        sceneModel?.let {
            requestBody["sceneId"] = it.sceneId
        }
        requestBody["sceneTitle"] = titleEt.text.toString()
        requestBody["sceneRemarks"] = dataEt.text.toString()
        requestBody["arModels"] = getShortModel()
        return requestBody
    }

    /**
     * 请求体
     */
    fun modifyRequestBody(): Map<String, Any> {
        // Builds the modify body: the scene id plus the grid's material ids in order. As a side
        // effect it records the grid size used for the success-toast check.
        val requestBody = HashMap<String, Any>()
        sceneModel?.let {
            requestBody["sceneId"] = it.sceneId
        }
        val keys = adapter!!.getImages()
        val materialIds: MutableList<String> = mutableListOf()
        keys.forEach {
            materialIds.add(it.materialId)
        }
        requestBody["materialIds"] = materialIds
        modifyLibraryCount = adapter!!.getImages().size
        return requestBody
    }

    /**
     * 根据id获取展示
     * */
    fun getSceneInfo(sceneId: String) {
        // Fetches the scene with a loading dialog. An empty result list leaves sceneModel null, so
        // the form stays editable and a submit takes the add path.
        AppApi.getInstanceWithoutCache()
            .getSceneById(sceneId)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<List<SceneModel>>>(this) {
                override fun onSuccess(responseData: BaseEntity<List<SceneModel>>?) {
                    stopProgressDialog()
                    responseData?.let {
                        if (it.data!!.isNotEmpty()) {
                            sceneModel = it.data[0]
                            setModelValues()
                        }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    // The scene to edit could not be had: close rather than add a new one.
                    finish()
                    return true
                }
            })
    }

    /**
     * Checks run in order and stop at the first failure: at least one material, then a non-blank
     * title, then non-blank remarks. A null from checkBlank ends the check.
     */
    fun canSubmmit(): Boolean {
        val keys = adapter!!.getImages()
        if (keys!!.size <= 0) {
            toast("您还没有添加素材")
            return false
        }
        checkBlank(titleEt, "请输入标题") ?: return false
        checkBlank(dataEt, "请输入简介") ?: return false
        return true
    }

    /**
     * 修改绑定项目
     */
    fun modifyScene() {
        if (canSubmmit()) {
            // Validation runs before the request is built, so a failed check sends nothing and
            // leaves modifyLibraryCount unchanged.
            AppApi.getInstanceWithoutCache()
                .modifySceneModels(requestJsonBody(this, modifyRequestBody()))
                .compose(RxUtils.applySchedulersWithLoading(this))
                .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        stopProgressDialog()
                        responseData?.let {
                            // The edit path passes sceneState 2; the add path below passes 1.
                            startActivity<AdministratorScanActivity>(
                                "sceneId" to sceneModel!!.sceneId,
                                "sceneState" to 2
                            )
                            finish()
                        }
                        // The success toast appears only if the number of materials changed from
                        // the fetched scene.
                        if (modifyLibraryCount != initLibraryCount) {
                            showToast("展示修改成功！")
                        }
                        // The change event is posted on every successful response, even when
                        // responseData is null and the screen does not navigate.
                        EventBus.getDefault().post(
                            MaterialChangedEvent(100)
                        )
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        showToast("展示修改失败！")
                        return true
                    }
                })
        }
    }


    /**
     * 添加展示
     */
    fun addScene() {
        if (canSubmmit()) {
            AppApi.getInstanceWithoutCache()
                .addScene(requestJsonBody(this, addRequestBody()))
                .compose(RxUtils.applySchedulersWithLoading(this))
                .subscribe(object : RxObserverFilter<BaseEntity<AddSceneRes>>(this) {
                    override fun onSuccess(responseData: BaseEntity<AddSceneRes>?) {
                        stopProgressDialog()
                        // Navigates using the sceneId the server returned for the new scene.
                        responseData?.let {
                            startActivity<AdministratorScanActivity>(
                                "sceneId" to responseData.data.sceneId,
                                "sceneState" to 1
                            )
                            finish()
                        }
                        showToast("展示上传成功！")
                        EventBus.getDefault().post(
                            MaterialChangedEvent(100)
                        )
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        showToast("展示绑定失败！")
                        return true
                    }
                })
        }
    }


    /**
     * Handles any request code that returns RESULT_OK, taking the picked LibraryModel list from
     * the "subList" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val elementLibList = data?.getParcelableArrayListExtra<LibraryModel>("subList")
            val ballItems = elementLibList?.filter {
                it.materialType == "ARBALL"
            }?.toMutableList()
            // At most one material of type "ARBALL" is allowed. Example: two balls picked means
            // the result is rejected; one ball picked while the grid already holds one is also
            // rejected.
            if (ballItems!!.size > 1) {
                showToast("大球素材最多只能添加一个")
                return
            }

            val isCheckHasProduct = ballItems.isNotEmpty()
            val currentProducts = adapter!!.getImages()
            val currentBallProduct = currentProducts.filter {
                it.materialType == "ARBALL"
            }
            val hasCurrentBallProduct = currentBallProduct.isNotEmpty()
            if (isCheckHasProduct && hasCurrentBallProduct) {
                showToast("大球素材最多只能添加一个")
                return
            }

            // Each picked LibraryModel is copied into an AddSceneItem with the same id, name,
            // thumbnail and type.
            val successList = elementLibList?.map {
                AddSceneItem(it.materialId, it.materialName, it.materialThumbnail, it.materialType)
            }

            // Replaces the grid contents with the full picked list rather than appending to it.
            adapter?.setImages(successList!!)
        }
    }

    /**
     * Layout inflated by BaseActivity; the synthetic view references used above come from it.
     */
    override fun getContentView(): Int {
        return R.layout.activity_add_scene
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }
}
