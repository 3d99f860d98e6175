/*
 * Shows one AR video for a material and lets the user pick, preview, upload and register a
 * replacement. initWidget reads the model and upload type from the intent extras, and setupLayout
 * either locks the screen to the existing video or readies it for a pick. A picked path waits in
 * uploadFileList until the toolbar action checks it. The chain then runs getQiniuToken,
 * uploadVideoToQiNiu, the progress and complete callbacks, and uploadInfo. The progress dialog
 * opened at the start of that chain is closed only on its failure paths; on success the screen
 * finishes.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.base.utils.ToastUtils
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.ui.model.MaterialPhoto
import com.calmerel.sucailib.ui.model.QiniuToken
import com.calmerel.sucailib.util.ImageUtils
import com.calmerel.sucailib.util.QiniuUploadUtils
import com.calmerel.sucailib.util.chooseMediaFile
import com.calmerel.sucailib.util.requestJsonBody
import kotlinx.android.synthetic.main.activity_ball_video.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * The activity is its own Qiniu progress and completion handler and is passed as both in
 * uploadVideoToQiNiu.
 */
class ArBallVideoActivity : BaseActivity(), UpCompletionHandler, UpProgressHandler {
    var arballModel: MaterialPhoto? = null
    /**
     * Only the values CAROUSEL and ARBALL lead to any layout setup in showView.
     */
    var uploadType: String? = null
    var uploadFileList: ArrayList<String> = ArrayList()
    /**
     * Holds the uploaded video's URL, built in complete and sent as videoUrl by createRequestBody.
     */
    var logoUri: String = ""
    /**
     * Stays empty unless the intent carries a model.
     */
    var materialPhotoId: String = ""
    /**
     * Passed to the media picker and checked in onActivityResult, so results for other requests
     * are ignored.
     */
    val requestCode: Int = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getContentView(): Int {
        return R.layout.activity_ball_video
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle(getString(R.string.ar_page_title))
        showBack(getString(R.string.back))
        // Without extras the model and type stay null, and showView then sets up nothing.
        val bundle = this.intent.extras
        if (bundle != null) {
            arballModel = bundle.getParcelable("model")
            uploadType = bundle.getString("uploadType")
            arballModel?.let { materialPhotoId = it.materialPhotoId }
        }
        Log.d("devtag", "arballModel: ${arballModel}")
        showView()
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    /**
     * An upload starts only when a video has been picked and the trimmed name is not blank.
     */
    override fun onToolbarRightClick() {
        if (uploadFileList.size > 0) {
            val logoStr = nameEt.text.toString().trim()
            if (logoStr.isEmpty()) {
                toast("名称还没有填写呢")
            } else {
                getQiniuToken()
            }
        } else {
            showToast("您还没有选择视频文件呢")
        }
    }

    fun showView() {
        // Any other type, including null, leaves changeTitle without a click handler, so no video
        // can be picked.
        if (uploadType == "CAROUSEL") {
            setupLayout()
        } else if (uploadType == "ARBALL") {
            setupLayout()
        }
    }

    fun setupLayout() {
        // With no model the right text and the pick handler are never set.
        arballModel?.let { model ->
            if (model.htmlInfo != null) {
                val htmlInfo = model.htmlInfo
                // If there is no video yet, the upload action text is shown. If a video exists,
                // its title is filled in and locked and the change button is hidden.
                if (htmlInfo.videoUrl.isNullOrEmpty()) {
                    setRightText(getString(R.string.arball_upload_title))
                } else {
                    nameEt.setText(htmlInfo?.title)
                    nameEt.isEnabled = false
                    changeTitle.visibility = View.GONE
                    // Qiniu frame snapshot of the video used as its thumbnail
                    GlideLoadUtils.getInstance().load(this, "${htmlInfo.videoUrl}?vframe/jpg/offset/1", logo)
                }
            } else {
                setRightText(getString(R.string.arball_upload_title))
            }

            changeTitle.onClick {
                this@ArBallVideoActivity.chooseMediaFile(PictureMimeType.ofVideo(), 1, requestCode, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results for other request codes.
        if (resultCode != Activity.RESULT_OK || requestCode != this.requestCode) return

        changeTitle.text = "更换视频"
        val selectList = PictureSelector.obtainMultipleResult(data)
        // The picker is asked for at most one video, so only the first entry is used.
        val first = selectList.first()
        // From API 29 the real file path is used rather than the picker's path field.
        val path: String = if (TDevice.getAndroidSDKVersion() >= 29)
            first.realPath
        else
            first.path
        // The preview frame is taken from the local file at 512 by 384.
        val bitmap = ImageUtils.getVideoThumbnail(path, 512, 384)
        logo.setImageBitmap(bitmap)
        // Each selection replaces the list, so only the video picked last is handed to the uploader.
        uploadFileList.clear()
        uploadFileList.add(path)
    }


    fun uploadVideoToQiNiu(token: QiniuToken) {
        QiniuUploadUtils().uploadWithProgress(
            token.qn_token,
            uploadFileList, this, this)
    }

    override fun progress(key: String?, percent: Double) {
        // Qiniu reports a fraction, so 0.425 becomes 42.
        showProgressValue((percent * 100).toInt())
    }

    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        // After a successful upload, the list is cleared and the file key from the response forms
        // the URL that uploadInfo registers with the server.
        if (info!!.isOK) {
            uploadFileList.clear()
            logoUri = "http://files.example/${response!!.optString("key")}"
            uploadInfo()
        } else {
            stopProgressDialog()
            ToastUtils.showToast(this, "视频上传失败了，原因：${info.error}")
        }
    }

    fun getQiniuToken() {
        // This one dialog covers both the token request and the upload that follows it.
        startProgressDialog("上传中")
        AppApi.getInstanceWithoutCache().qiniuUploadToken
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : RxObserverFilter<BaseEntity<QiniuToken>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
                    // If the body or its data is null, no upload is started.
                    responseData?.let { body ->
                        body.data?.let { uploadVideoToQiNiu(it) }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    fun uploadInfo() {
        AppApi.getInstanceWithoutCache().uploadArballPage(requestJsonBody(this, createRequestBody()))
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any?>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any?>?) {
                    Log.d("devtag", "上传二级的视频结果:${responseData}")
                    showToast("视频上传成功！")
                    // Listeners learn that the material changed; the value 100 is passed as-is.
                    EventBus.getDefault().post(MaterialChangedEvent(100))
                    finish()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }
            })
    }

    /**
     * Sends the material id, the fixed type "video", the trimmed name and the uploaded URL.
     */
    fun createRequestBody(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            put("materialPhotoId", materialPhotoId)
            put("htmlType", "video")
            put("title", nameEt.text.toString().trim())
            put("videoUrl", logoUri)
        }
    }
}
