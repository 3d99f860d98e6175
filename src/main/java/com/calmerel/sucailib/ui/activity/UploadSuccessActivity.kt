/*
 * Shows the result of a just-finished media upload, or an existing library material, and lets the
 * user name it and save, modify or delete it. In new-upload mode (empty materialId) it builds the
 * form from the intent's local and server URLs. In edit mode it fetches the material first and
 * builds the form from that model. showView picks one of three layouts by uploadType, and
 * createRequestBody reads the same views back into a JSON map. Save and delete results go out as
 * EventBus events, and the activity finishes; incoming MaterialChangedEvent and TagChangedEvent
 * re-fetch the material and its tags.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.events.MaterialDelEvent
import com.calmerel.sucailib.events.TagChangedEvent
import com.calmerel.sucailib.ui.adapter.UploadSuccessAdapter
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.MaterialPhoto
import com.calmerel.sucailib.ui.model.TagType
import com.calmerel.sucailib.ui.widget.BallDetailChooseDialog
import com.calmerel.sucailib.ui.widget.DeleteSureDialog
import com.calmerel.sucailib.util.buildTagShotNames
import com.calmerel.sucailib.util.formatDate
import com.calmerel.sucailib.util.requestJsonBody

import kotlinx.android.synthetic.main.activity_upload_success.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class UploadSuccessActivity : BaseActivity() {

    /**
     * Holds ORDINARY_VIDEO, COMPOSITE_VIDEO, CAROUSEL, SIGNAGE or ARBALL, and both showView and
     * createRequestBody branch on it. It comes from the intent, and in edit mode the fetched
     * model's materialType replaces it. For any other value showView changes no layout.
     */
    var uploadType: String? = null
    /**
     * Full URLs built from keyUrls in initWidget; only new uploads read them, for the request body
     * and the video cover.
     */
    var serverUrls: List<String>? = null
    /**
     * Device paths of the picked files, used only to preview images in new-upload mode.
     */
    var localUrls: List<String>? = null
    var keyUrls: List<String>? = null
    var recyclerViewHight = 0.0f
    var adapter: UploadSuccessAdapter? = null
    var deleteDialog: DeleteSureDialog? = null
    /**
     * Stays null for a new upload. createRequestBody adds materialId only when it is set, and adds
     * the new-only fields (text, urlArr, brandLogo) only when it is null.
     */
    var libraryModel: LibraryModel? = null
    /**
     * An empty value means new-upload mode: no delete icon, no tag row, and submmit calls
     * uploadMaterial instead of modifyMaterial.
     */
    var materialId: String = ""
    var chooseDialog: BallDetailChooseDialog? = null
    /**
     * Starts as the intent's dimensions, and getMaterialInfo overwrites it with the server's; only
     * the video and CAROUSEL bodies send it.
     */
    var materialWidth = 0.0f
    var materialHeight = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pans the window rather than resizing it when the keyboard opens over the title and brand
        // text fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * This screen posts MaterialChangedEvent itself just before finishing, so a still-registered
     * instance would re-fetch here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialChangedEvent) {
        getMaterialInfo()
    }

    override fun isEventBusRegistered(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TagChangedEvent) {
        getTagNames()
    }

    /**
     * Shows the names of the material's tags in tagValue, joined by buildTagShotNames. It does
     * nothing in new-upload mode, because an unsaved material has no tags.
     */
    fun getTagNames() {
        if (materialId.isNotEmpty()) {
            AppApi.getInstanceWithoutCache().findWhichTag(materialId).compose(RxUtils.applySchedulers(this)).subscribe(object : RxObserverFilter<BaseEntity<List<TagType>>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<List<TagType>>?) {
                    responseData?.apply {
                        tagValue.text = buildTagShotNames(this.data)
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * In edit mode this loads the model and shows the form only after the response, so the layouts
     * stay as inflated until then and on a code error. In new-upload mode it calls showView at
     * once.
     */
    fun getMaterialInfo() {
        if (materialId.isNotEmpty()) {
            AppApi.getInstanceWithoutCache().getMaterialInfo(materialId).compose(RxUtils.applySchedulersWithLoading(this)).subscribe(object : RxObserverFilter<BaseEntity<LibraryModel>>(this) {
                override fun onSuccess(responseData: BaseEntity<LibraryModel>?) {
                    this@UploadSuccessActivity.stopProgressDialog()
                    responseData?.apply {
                        this@UploadSuccessActivity.libraryModel = this.data
                        libraryModel?.apply {
                            // Inside this apply, materialType is the model's, so the server's type
                            // replaces the one from the intent.
                            uploadType = materialType
                            // Copied as floats so createRequestBody sends the stored size, not the
                            // intent's.
                            this@UploadSuccessActivity.materialWidth = libraryModel!!.materialWidth.toFloat()
                            this@UploadSuccessActivity.materialHeight = libraryModel!!.materialHeight.toFloat()
                        }
                        this@UploadSuccessActivity.showView()
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    this@UploadSuccessActivity.stopProgressDialog()
                    return false
                }

            })
        } else {
            showView()
        }
    }

    override fun isToolbarEnable(): Boolean = true
    override fun isToolbarTransparent(): Boolean = false
    override fun isStatusBarWhite(): Boolean = false
    override fun getContentView(): Int = R.layout.activity_upload_success

    /**
     * The delete icon is added only in edit mode, so this runs only for an existing material. It
     * builds a new dialog on every tap.
     */
    override fun onToolbarRightImgOneClick() {

        val cancel = View.OnClickListener {
            this@UploadSuccessActivity.deleteDialog?.dismiss()
        }

        val delete = View.OnClickListener {
            // deleteMaterial starts the request first, and then this closes the dialog; the result
            // arrives later through its observer.
            this@UploadSuccessActivity.deleteMaterial()
            this@UploadSuccessActivity.deleteDialog?.dismiss()
        }

        this@UploadSuccessActivity.deleteDialog = DeleteSureDialog(this, cancel, delete)
        this@UploadSuccessActivity.deleteDialog?.setTitle("您确定要删除这个素材吗？")
        this@UploadSuccessActivity.deleteDialog?.show()
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle(getString(R.string.home_library_title))
        showBack(getString(R.string.back))

        // Reads the caller's arguments: materialId defaults to an empty string, while the lists
        // and type stay null if missing, and the floats become 0 if missing.
        intent.extras?.apply {
            this@UploadSuccessActivity.materialId = this.getString("materialId", "")
            this@UploadSuccessActivity.uploadType = this.getString("uploadType")
            this@UploadSuccessActivity.keyUrls = this.getStringArrayList("serverUrls")
            // Each storage key gets a fixed base URL prefixed, so keys ["a.jpg", "b.jpg"] give two
            // full URLs in the same order.
            serverUrls = this@UploadSuccessActivity.keyUrls?.map { "http://media.assets.example/$it" }
            this@UploadSuccessActivity.localUrls = this.getStringArrayList("localPath")
            this@UploadSuccessActivity.materialWidth = this.getFloat("materialWidth")
            this@UploadSuccessActivity.materialHeight = this.getFloat("materialHeight")
        }


        Log.d("robin", "materialId :${materialId}")

        if (materialId.isNotEmpty()) {
            showRightOne(R.drawable.ic_show_delete)
        }

        val width = (TDevice.getScreenWidth() - TDevice.dp2px(20.0f)).toInt() / 3
        val itemHeight = (width + 2 * TDevice.dp2px(5.0f)).toInt()
        this@UploadSuccessActivity.recyclerViewHight = itemHeight * 3 + 2 * TDevice.dp2px(10.0f)

        // The same button saves both ways: new uploads create a material, and edit mode modifies
        // the existing one.
        submmit.onClick {
            if (materialId.isEmpty()) {
                uploadMaterial()
            } else {
                modifyMaterial()
            }
        }

        if (materialId.isEmpty()) {
            customtype.visibility = View.GONE
        } else {
            customtype.visibility = View.VISIBLE
            customtype.onClick {
                // The id this screen was opened with, so the tap works before getMaterialInfo answers.
                startActivity<TagActivity>("liberayid" to materialId)
            }
        }

        getMaterialInfo()
        getTagNames()
    }

    fun showView() {
        // Both video types share one layout. CAROUSEL and ARBALL share the image-grid layout and
        // are told apart inside setupLoopOrBallLayout.
        if (uploadType == "ORDINARY_VIDEO" || uploadType == "COMPOSITE_VIDEO") {
            videoLayout.visibility = View.VISIBLE
            loopLayout.visibility = View.GONE
            brandLayout.visibility = View.GONE

            setupVideoLayout()
        } else if (uploadType == "CAROUSEL") {
            loopLayout.visibility = View.VISIBLE
            videoLayout.visibility = View.GONE
            brandLayout.visibility = View.GONE
            setupLoopOrBallLayout()
        } else if (uploadType == "SIGNAGE") {
            brandLayout.visibility = View.VISIBLE
            loopLayout.visibility = View.GONE
            videoLayout.visibility = View.GONE
            setupBrandLayout()
        } else if (uploadType == "ARBALL") {
            loopLayout.visibility = View.VISIBLE
            videoLayout.visibility = View.GONE
            brandLayout.visibility = View.GONE
            setupLoopOrBallLayout()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * 删除素材
     */
    fun deleteMaterial() {
        // Sends the id of the fetched model, not materialId, so it needs getMaterialInfo to have
        // succeeded; before that the argument is null.
        AppApi.getInstanceWithoutCache().deleteMaterial(libraryModel?.materialId).compose(RxUtils.applySchedulersWithLoading(this)).subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
            override fun onSuccess(responseData: BaseEntity<Any>?) {
                this@UploadSuccessActivity.stopProgressDialog()
                this@UploadSuccessActivity.showToast("素材删除成功！")
                this@UploadSuccessActivity.finish()

                // Announces the deletion to other screens after this one is finished.
                EventBus.getDefault().post(MaterialDelEvent(100))

            }

            override fun onCodeError(errorCode: Int): Boolean {
                this@UploadSuccessActivity.stopProgressDialog()
                return false
            }

        })
    }

    /**
     * 上传素材
     */
    fun uploadMaterial() {
        // Builds the body from the current views, refuses a blank name, then creates the material
        // and tells listeners before closing.
        val requestBodyMap = this@UploadSuccessActivity.createRequestBody()

        val name = requestBodyMap["materialName"] as String
        // The name was trimmed in createRequestBody, so a name of only spaces also counts as
        // empty.
        if (name.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }

        AppApi.getInstanceWithoutCache().uploadMaterial(requestJsonBody(this@UploadSuccessActivity, requestBodyMap)).compose(RxUtils.applySchedulersWithLoading(this)).subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
            override fun onSuccess(responseData: BaseEntity<Any>?) {
                Log.d("robin", "upload ok:")
                this@UploadSuccessActivity.stopProgressDialog()
                this@UploadSuccessActivity.showToast("素材上传成功！")
                EventBus.getDefault().post(MaterialChangedEvent(100))
                this@UploadSuccessActivity.finish()
            }

            override fun onCodeError(errorCode: Int): Boolean {
                this@UploadSuccessActivity.stopProgressDialog()
                Log.d("robin", "upload fail:" + errorCode)
                return false
            }
        })

    }

    /**
     * Gathers the form into a map for requestJsonBody. Shared fields are always set, and the
     * upload-only fields only when libraryModel is null, so a modify request never resends URLs.
     */
    fun createRequestBody(): MutableMap<String, Any?> {
        var requestBodyMap = mutableMapOf<String, Any?>()

        this@UploadSuccessActivity.libraryModel?.apply {
            requestBodyMap["materialId"] = this@UploadSuccessActivity.libraryModel?.materialId
        }

        // 视频上传
        if (uploadType == "ORDINARY_VIDEO" || uploadType == "COMPOSITE_VIDEO") {

            val title = videoTitle.text.toString()
            requestBodyMap["materialName"] = title.trim()
            requestBodyMap["materialWidth"] = materialWidth
            requestBodyMap["materialHeight"] = materialHeight

            // Both video types are sent with this one type value.
            requestBodyMap["materialType"] = "ORDINARY_VIDEO"

            if (this@UploadSuccessActivity.libraryModel == null) {
                requestBodyMap["text"] = "暂无"
                // A video upload sends only the first server URL as a one-element list.
                requestBodyMap["urlArr"] = arrayListOf(serverUrls!![0])

            }
        }
        // 轮播图上传
        else if (uploadType == "CAROUSEL") {
            val title = loopPicTitle.text.toString()
            requestBodyMap["materialName"] = title.trim()
            requestBodyMap["materialWidth"] = materialWidth
            requestBodyMap["materialHeight"] = materialHeight

            if (this@UploadSuccessActivity.libraryModel == null) {
                // With three server URLs, the text holds the count 3 inside the fixed phrase.
                requestBodyMap["text"] = "共计${serverUrls!!.size}图片"
                requestBodyMap["materialType"] = "CAROUSEL"
                requestBodyMap["urlArr"] = serverUrls
            }
        } else if (uploadType == "SIGNAGE") {
            val title = materialNameEt.text.toString()
            requestBodyMap["materialName"] = title.trim()
            // Unlike the other types, SIGNAGE sends text, brandName and position on every save,
            // since the user edits them here.
            requestBodyMap["text"] = brandDes.text.toString()
            requestBodyMap["materialType"] = "SIGNAGE"

            requestBodyMap["brandName"] = brandNameEt.text.toString()
            requestBodyMap["position"] = brandAddr.text.toString()

            if (this@UploadSuccessActivity.libraryModel == null) {
                requestBodyMap["brandLogo"] = serverUrls!![0]
            }
        } else if (uploadType == "ARBALL") {
            // ARBALL reuses the carousel title field but sends no width or height.
            val title = loopPicTitle.text.toString()
            requestBodyMap["materialName"] = title.trim()

            if (this@UploadSuccessActivity.libraryModel == null) {
                requestBodyMap["text"] = "共计${serverUrls!!.size}图片"
                requestBodyMap["materialType"] = "ARBALL"
                requestBodyMap["urlArr"] = serverUrls
            }
        }

        return requestBodyMap
    }


    /**
     * Runs the same name check as uploadMaterial, then sends the edited fields, which include
     * materialId from the model.
     */
    fun modifyMaterial() {
        val requestBodyMap = this@UploadSuccessActivity.createRequestBody()

        val name = requestBodyMap["materialName"] as String
        if (name.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }

        AppApi.getInstanceWithoutCache().modifyMaterial(requestJsonBody(this@UploadSuccessActivity, requestBodyMap)).compose(RxUtils.applySchedulersWithLoading(this)).subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
            override fun onSuccess(responseData: BaseEntity<Any>?) {
                this@UploadSuccessActivity.stopProgressDialog()
                this@UploadSuccessActivity.showToast("素材修改成功！")
                EventBus.getDefault().post(MaterialChangedEvent(100))
                this@UploadSuccessActivity.finish()
            }

            override fun onCodeError(errorCode: Int): Boolean {
                this@UploadSuccessActivity.stopProgressDialog()
                return false
            }
        })
    }

    /**
     * Branches on materialId, not libraryModel. New uploads get a dated default title and the
     * first server URL with a fixed query suffix as cover; existing ones show the stored name and
     * thumbnail.
     */
    fun setupVideoLayout() {
        if (this@UploadSuccessActivity.materialId.isEmpty()) {
            videoTitle.setText("视频" + formatDate())
            GlideLoadUtils.getInstance().load(this, "${serverUrls!![0]}?vframe/jpg/offset/0", videoFrame)
            Log.d("robin", "video cover url:${serverUrls!![0]}?vframe/jpg/offset/0")
        } else {
            videoTitle.setText(libraryModel!!.materialName)
            GlideLoadUtils.getInstance().load(this, libraryModel!!.materialThumbnail, videoFrame)

        }

    }

    fun setupLoopOrBallLayout() {
        // Built for both grid types; only the ARBALL click handler shows it.
        chooseDialog = BallDetailChooseDialog(this, uploadType!!)
        var imageList = arrayListOf<MaterialPhoto>()
        if (this@UploadSuccessActivity.libraryModel != null) {
            if (uploadType == "CAROUSEL") {
                loopPicTitle.setText(libraryModel!!.materialName)
            } else if (uploadType == "ARBALL") {
                loopPicTitle.setText(libraryModel!!.materialName)
            }
            // In edit mode the grid shows the server's photo list, and the click handler below
            // looks items up in this same list.
            imageList = libraryModel!!.materialPhotos as ArrayList<MaterialPhoto>
        } else {

            if (uploadType == "CAROUSEL") {
                loopPicTitle.setText("轮播图" + formatDate())
            } else {
                loopPicTitle.setText("图片墙" + formatDate())
            }
            // Each local path is wrapped in a MaterialPhoto with only photoUrl set, so these items
            // have no htmlInfo.
            localUrls!!.forEach {
                val item = MaterialPhoto()
                item.photoUrl = it
                imageList.add(item)
            }
        }

        adapter = UploadSuccessAdapter(this, imageList)

        // Only AR-ball images can be tapped; carousel items get no click listener.
        if (uploadType == "ARBALL") {
            adapter!!.setOnItemClickListener(object : UploadSuccessAdapter.OnRVClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A photo that already has content opens its editor: the text editor for
                    // htmlType image_text, and the video editor for any other type.
                    if (imageList[position].htmlInfo != null) {
                        if (imageList[position].htmlInfo!!.htmlType == "image_text") {
                            startActivity<ArBallTextActivity>("model" to imageList[position], "uploadType" to uploadType!!)
                        } else {
                            startActivity<ArBallVideoActivity>("model" to imageList[position], "uploadType" to uploadType!!)
                        }
                    } else {
                        // A photo without content opens the choose dialog with that photo.
                        this@UploadSuccessActivity.chooseDialog?.model = imageList[position]
                        this@UploadSuccessActivity.chooseDialog?.show()
                    }
                }

            })
        }

        // Lays the images out in a grid three columns wide.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }

    /**
     * Edit mode fills the fields from the model. A new upload previews the first local image and
     * puts placeholder values in the text fields, with a dated default name.
     */
    fun setupBrandLayout() {
        if (this@UploadSuccessActivity.libraryModel != null) {
            GlideLoadUtils.getInstance().load(this, libraryModel!!.materialThumbnail, brandPic)
            materialNameEt.setText(libraryModel!!.materialName)
            brandNameEt.setText(libraryModel!!.brandName)
            brandAddr.setText(libraryModel!!.position)
            brandDes.setText(libraryModel!!.text)
        } else {
            GlideLoadUtils.getInstance().load(this, localUrls!![0], brandPic)
            materialNameEt.setText("标牌" + formatDate())
            brandNameEt.setText("标题")
            brandAddr.setText("地址")
            brandDes.setText("介绍")
        }
    }
}
