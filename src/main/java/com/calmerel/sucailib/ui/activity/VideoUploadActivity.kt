/*
 * Lets a user create or edit a composite-video material. The user picks a video separately for
 * Android and for iOS, it is uploaded to Qiniu storage, and the resulting URLs are submitted to
 * the backend along with a name and size. A LibraryModel in the "bundle" extra puts the screen in
 * edit mode, seeding paths, size and button states; without it the screen creates a new material.
 * An upload runs uploadBtnAction, then chooseMediaFile, then onActivityResult (which fills
 * videoFilesList), then getQiniuToken, then the uploader, whose progress() and complete()
 * callbacks come back to this activity. uploadType and deleteFileType are shared state: each is
 * set just before a picker or the shared delete dialog opens, and is read when it returns.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.TDevice
import com.calmerel.base.utils.ToastUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.events.MaterialChangedEvent
import com.calmerel.sucailib.events.MaterialDelEvent
import com.calmerel.sucailib.events.TagChangedEvent
import com.calmerel.sucailib.ui.model.LibraryModel
import com.calmerel.sucailib.ui.model.QiniuToken
import com.calmerel.sucailib.ui.model.TagType
import com.calmerel.sucailib.ui.widget.DeleteSureDialog
import com.calmerel.sucailib.util.QiniuUploadUtils
import com.calmerel.sucailib.util.buildTagShotNames
import com.calmerel.sucailib.util.chooseMediaFile
import com.calmerel.sucailib.util.requestJsonBody

import kotlinx.android.synthetic.main.activity_video_upload.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 * Implements both Qiniu callbacks, so the same activity instance is passed to QiniuUploadUtils as
 * completion and progress handler.
 */
class VideoUploadActivity : BaseActivity(), UpCompletionHandler, UpProgressHandler {
    /**
     * Sent as materialWidth/materialHeight; seeded from the model when editing and overwritten by
     * each picked video's dimensions divided by 1000.
     */
    var materialWidth: Float = 0f
    var materialHeight: Float = 0f
    /**
     * Target platform of the pending upload, 0 when idle; set before the picker opens, read and
     * reset in complete().
     */
    var uploadType: Int = 0
    var libraryModel: LibraryModel? = null
    /**
     * True only when the loaded model already had an Android URL; uploadBtnAction then refuses to
     * delete that file. A file uploaded in this session leaves it false.
     */
    var hasAndroidFile: Boolean = false
    var hasIosFile: Boolean = false
    /**
     * Sent as androidDownloadUrl; when it and iosGlbPath are both empty, submit is disabled.
     */
    var androidGlbPath = ""
    var iosGlbPath = ""
    /**
     * Codes shared by uploadType, deleteFileType, updateBtnText and uploadBtnAction; declared as
     * vars but only read here.
     */
    var UPLOAD_IOS = 1
    var UPLOAD_ANDORID = 2
    var DEL_IOS = 3
    var DEL_ANDORID = 4
    /**
     * Chooses what the dialog's confirm does: DEL_IOS or DEL_ANDORID clears that local path only,
     * any other value (0 from the toolbar) deletes the whole material on the server.
     */
    var deleteFileType: Int = 0
    var deleteDialog: DeleteSureDialog? = null
    /**
     * Request code passed to chooseMediaFile and matched in onActivityResult.
     */
    var FILE_CHOOSE = 1001

    /**
     * Local paths handed to the uploader; holds at most the one picked file and is cleared after
     * each completion.
     */
    var videoFilesList: ArrayList<String> = ArrayList<String>()


    /**
     * Behaves like onToolbarRightImgOneClick: resets deleteFileType to 0 so confirming deletes the
     * whole material; does nothing in create mode.
     */
    override fun onToolbarRightClick() {
        libraryModel?.let {
            deleteFileType = 0
            deleteDialog?.let {
                it.setTitle("您确定要删除这个素材吗？")
                it.show()
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_video_upload
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_PAN pans the window so the focused name field stays above the keyboard instead of
        // resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack(getString(R.string.back))
        // The model sits in a nested Bundle; no bundle or no parcelable leaves libraryModel null,
        // meaning create mode.
        val bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            libraryModel = bundle.getParcelable("librarymodel")
        }

        libraryModel?.let {
            materialWidth = it.materialWidth.toFloat()
            materialHeight = it.materialHeight.toFloat()
            // A URL already present counts as uploaded, which later blocks deleting that
            // platform's file here.
            if (!it.androidDownloadUrl.isNullOrEmpty()) {
                hasAndroidFile = true
                androidGlbPath = it.androidDownloadUrl
            }

            if (!it.iosDownloadUrl.isNullOrEmpty()) {
                hasIosFile = true
                iosGlbPath = it.iosDownloadUrl
            }

            // The delete icon is offered only for materials not in use.
            if (!it.isUse) {
                showRightOne(R.drawable.ic_show_delete)
            }

            // Submit is enabled when at least one platform has a URL, e.g. only iOS set gives
            // enabled.
            if (androidGlbPath.isNullOrEmpty()) {
                if (iosGlbPath.isNullOrEmpty()) {
                    submmit.isEnabled = false
                } else {
                    submmit.isEnabled = true
                }
            } else {
                submmit.isEnabled = true
            }
        }

        // Tag editing needs a materialId, so the entry is hidden while creating.
        if (libraryModel == null) {
            customtype.visibility = View.GONE
        } else {
            customtype.visibility = View.VISIBLE
            customtype.onClick {
                startActivity<TagActivity>("liberayid" to libraryModel!!.materialId)
            }

        }

        // Must run after libraryModel is read, since it branches on it.
        setupLayout()

        submmit.onClick {
            if (libraryModel != null) {
                modifyMaterial()
            } else {
                addMaterial()
            }
        }
        // Created last; delete paths show it through null-safe calls, so before this nothing would
        // appear.
        initDeleteDialog()
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun onToolbarRightImgOneClick() {
        libraryModel?.let {
            deleteFileType = 0
            deleteDialog?.let {
                it.setTitle("您确定要删除这个素材吗？")
                it.show()
            }
        }
    }

    /**
     * Sets title and texts for create versus edit mode and wires both upload buttons; in edit mode
     * it binds the tag click again, replacing the identical binding from initWidget.
     */
    fun setupLayout() {
        if (libraryModel == null) {
            title = getString(R.string.home_tvideo_title)
            iosUploadStatus.visibility = View.GONE
            androidUploadStatus.visibility = View.GONE
        } else {
            customtype.visibility = View.VISIBLE
            customtype.onClick {
                startActivity<TagActivity>("liberayid" to libraryModel!!.materialId)
            }
            title = getString(R.string.home_tvideo_edit_title)
            submmit.text = getString(R.string.save)
            materialNameEt.setText(libraryModel!!.materialName)
            // Buttons start as "delete" for each platform that already has a URL.
            updateBtnText(UPLOAD_IOS, libraryModel!!.iosDownloadUrl)
            updateBtnText(UPLOAD_ANDORID, libraryModel!!.androidDownloadUrl)

        }

        androidBtn.onClick {
            uploadBtnAction(UPLOAD_ANDORID)
        }

        iosBtn.onClick {
            uploadBtnAction(UPLOAD_IOS)
        }

    }

    /**
     * The status view visibility set here is the state uploadBtnAction reads: GONE means no file,
     * so the button uploads; VISIBLE means a file, so it deletes. Any type other than UPLOAD_IOS
     * is handled as Android.
     */
    fun updateBtnText(type: Int, filePath: String?) {
        if (type == UPLOAD_IOS) {
            if (filePath.isNullOrEmpty()) {
                iosUploadStatus.visibility = View.GONE
                iosBtn.text = "上传文件"
                iosBtn.textColor = getColor(R.color.blue_2196F3)
            } else {
                iosUploadStatus.visibility = View.VISIBLE
                iosBtn.text = "删除文件"
                iosBtn.textColor = getColor(R.color.red_pressed)
            }
        } else {
            if (filePath.isNullOrEmpty()) {
                androidUploadStatus.visibility = View.GONE
                androidBtn.text = "上传文件"
                androidBtn.textColor = getColor(R.color.blue_2196F3)
            } else {
                androidUploadStatus.visibility = View.VISIBLE
                androidBtn.text = "删除文件"
                androidBtn.textColor = getColor(R.color.red_pressed)
            }
        }
    }

    /**
     * Picks or deletes depending on the status view. Picking records uploadType first so
     * complete() stores the URL for the right platform; deleting is refused for files that came
     * with the model, otherwise it sets deleteFileType and asks for confirmation.
     */
    fun uploadBtnAction(type: Int) {
        if (type == UPLOAD_ANDORID) {
            if (androidUploadStatus.visibility == View.GONE) {
                uploadType = UPLOAD_ANDORID
                // Requests a single video; onActivityResult takes only the first item.
                chooseMediaFile(PictureMimeType.ofVideo(), 1, FILE_CHOOSE, 1)
            } else {
                if (hasAndroidFile) {
                    showToast("已经上传的视频不能删除")
                    return;
                }
                deleteFileType = DEL_ANDORID
                canDelModelFile()
            }
        } else {
            if (iosUploadStatus.visibility == View.GONE) {
                uploadType = UPLOAD_IOS
                chooseMediaFile(PictureMimeType.ofVideo(), 1, FILE_CHOOSE, 1)
            } else {
                if (hasIosFile) {
                    showToast("已经上传的视频不能删除")
                    return;
                }
                deleteFileType = DEL_IOS
                canDelModelFile()
            }
        }
    }

    /**
     * The confirm action reads the deleteFileType set just before this call.
     */
    fun canDelModelFile() {
        deleteDialog?.let {
            it.setTitle("您确定要删除透明视频文件吗？")
            it.show()
        }
    }

    /**
     * Rejects a blank trimmed name, then posts createRequestBody() as JSON; the body carries the
     * untrimmed text. Success resets uploadType, posts MaterialChangedEvent and closes; an error
     * code shows a toast and keeps the form open, and returning false leaves any further handling
     * to RxObserverFilter.
     */
    fun addMaterial() {
        val materialName = materialNameEt.text.toString().trim()
        if (materialName.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }
        Log.d("dev", "addMaterial request map" + createRequestBody())

        AppApi.getInstanceWithoutCache()
            .uploadMaterial(requestJsonBody(this, createRequestBody()))
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    stopProgressDialog()
                    showToast("视频上传成功！")
                    uploadType = 0
                    EventBus.getDefault().post(MaterialChangedEvent(100))
                    finish()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    showToast("视频上传失败！")
                    return false
                }

            })
    }


    /**
     * Reached only from the dialog with a non-file deleteFileType. Success posts MaterialDelEvent
     * and closes the screen.
     */
    fun deleteMaterial() {
        AppApi.getInstanceWithoutCache()
            .deleteMaterial(libraryModel?.materialId)
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    stopProgressDialog()
                    showToast("视频删除成功！")
                    EventBus.getDefault().post(MaterialDelEvent(100))
                    finish()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    return false
                }

            })
    }

    /**
     * Same flow as addMaterial against the modify endpoint; libraryModel is set here, so the body
     * includes materialId.
     */
    fun modifyMaterial() {
        val materialName = materialNameEt.text.toString().trim()
        if (materialName.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }
        Log.d("dev", "modifyMaterial request map" + createRequestBody())
        AppApi.getInstanceWithoutCache()
            .modifyMaterial(requestJsonBody(this, createRequestBody()))
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    stopProgressDialog()
                    ToastUtils.showToast(this@VideoUploadActivity, "素材修改成功！")
                    EventBus.getDefault().post(MaterialChangedEvent(100))
                    finish()
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    Log.d("dev", "errorcode :" + errorCode)
                    return false
                }

            })
    }


    /**
     * ThreadMode.MAIN delivers on the UI thread; each TagChangedEvent reloads the tag summary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TagChangedEvent) {
        getTagNames()
    }

    /**
     * onMessageEvent only receives events while this activity is registered with EventBus;
     * returning true requests that.
     */
    override fun isEventBusRegistered(): Boolean {
        return true
    }

    /**
     * Edit mode only; shows the material's tags in tagValue via buildTagShotNames, ignoring error
     * codes.
     */
    fun getTagNames() {
        libraryModel?.let {
            AppApi.getInstanceWithoutCache()
                .findWhichTag(it.materialId)
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : RxObserverFilter<BaseEntity<List<TagType>>>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<List<TagType>>?) {
                        responseData?.let {
                            tagValue.text = buildTagShotNames(it.data);
                        }
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        return false
                    }

                })
        }
    }

    /**
     * On success the returned key is appended to a fixed URL prefix and stored for the platform in
     * uploadType; the button flips to delete and submit becomes enabled. On failure a toast shows
     * info.error. Either way the pending state is reset so the next pick starts clean.
     */
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        Log.i("dev", "response == " + response)
        if (info!!.isOK) {
            if (uploadType == UPLOAD_ANDORID) {
                Log.d("dev", "android video upload success")
                // For key "a.mp4" the path is the prefix followed by "a.mp4".
                androidGlbPath = "http://cdn.example/" + response!!.optString("key")
                updateBtnText(UPLOAD_ANDORID, androidGlbPath)

            } else {
                Log.d("dev", "ios video upload success")
                iosGlbPath = "http://cdn.example/" + response!!.optString("key")
                updateBtnText(UPLOAD_IOS, iosGlbPath)
            }
            dismissProgress()
            submmit.isEnabled = true
        } else {
            dismissProgress()
            ToastUtils.showToast(this, "上传失败了，原因：" + info.error)
        }
        uploadType = 0
        videoFilesList.clear()
    }


    /**
     * The upload starts only after a token arrives with non-null data; the loading dialog is then
     * swapped for a percentage progress dialog.
     */
    fun getQiniuToken() {
        //上传流程
        //1. 获取七牛云token
        //2. 传递文件给七牛
        //3. 回调

        AppApi.getInstanceWithoutCache()
            .getQiniuUploadToken()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<QiniuToken>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
                    responseData?.let {
                        //获取token 成功之后再上传
                        it.data?.let {
                            stopProgressDialog()
                            // Starts at 0 so progress() can raise it.
                            showProgressWithDesc(0, "0%")
                            QiniuUploadUtils().uploadWithProgress(
                                it.qn_token,
                                videoFilesList,
                                this@VideoUploadActivity,
                                this@VideoUploadActivity
                            )
                        }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    return false
                }
            })
    }


    /**
     * percent is a 0–1 fraction; e.g. 0.375 gives 37.
     */
    override fun progress(key: String?, percent: Double) {
        showProgressValue((percent * 100).toInt())
    }

    /**
     * Only RESULT_OK with FILE_CHOOSE proceeds; a cancelled pick starts no upload and leaves
     * uploadType as set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSE) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, matching the single-file limit passed to
            // chooseMediaFile. The path replaces what videoFilesList held, which complete() also
            // clears after each upload.
            var vedioFile = selectList.first();
            videoFilesList.clear()
            // From Android Q realPath is used, on older versions path.
            if (TDevice.getAndroidSDKVersion() >= Build.VERSION_CODES.Q) {
                videoFilesList.add(vedioFile.realPath)
            } else {
                videoFilesList.add(vedioFile.path)
            }
            // Stored scaled down by 1000, e.g. 1920×1080 becomes 1.92×1.08.
            materialWidth = vedioFile.width / 1000.0f
            materialHeight = vedioFile.height / 1000.0f
            // Uploading begins right after picking; for a first file submit stays disabled until
            // complete() succeeds.
            getQiniuToken()
        }
    }

    /**
     * Builds the one confirm dialog shared by material and file deletion.
     */
    fun initDeleteDialog() {
        val cancelListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteDialog?.dismiss()
            }
        }

        val sureListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // File deletion only clears the local path; the server sees the change on the next
                // submit.
                if (deleteFileType == DEL_ANDORID) {
                    androidGlbPath = ""
                    deleteFileType = 0
                    updateBtnText(UPLOAD_ANDORID, androidGlbPath)
                } else if (deleteFileType == DEL_IOS) {
                    iosGlbPath = ""
                    deleteFileType = 0
                    updateBtnText(UPLOAD_IOS, iosGlbPath)
                } else {
                    deleteMaterial()
                }
                deleteDialog?.dismiss()
                // Disables submit once both paths are empty.
                if (androidGlbPath.isNullOrEmpty()) {
                    if (iosGlbPath.isNullOrEmpty()) {
                        submmit.isEnabled = false
                    }
                }
            }
        }
        deleteDialog = DeleteSureDialog(this, cancelListener, sureListener)
        // Default title; each caller sets its own before showing.
        deleteDialog?.setTitle("您确定要删除这个视频吗？")
    }

    /**
     * Builds the fields sent by add and modify; the branches differ only in materialId, present
     * when editing.
     */
    fun createRequestBody(): MutableMap<String, Any?> {
        val param: MutableMap<String, Any?> = java.util.HashMap<String, Any?>()

        libraryModel?.let {
            param["materialId"] = it.materialId
            param["materialName"] = materialNameEt.text.toString()
            param["materialType"] = "COMPOSITE_VIDEO"
            param["text"] = ""
            param["iosDownloadUrl"] = iosGlbPath
            param["androidDownloadUrl"] = androidGlbPath
            param["materialWidth"] = materialWidth
            param["materialHeight"] = materialHeight
        } ?: let {
            param["materialName"] = materialNameEt.text.toString()
            param["materialType"] = "COMPOSITE_VIDEO"
            param["text"] = ""
            param["iosDownloadUrl"] = iosGlbPath
            param["androidDownloadUrl"] = androidGlbPath
            param["materialWidth"] = materialWidth
            param["materialHeight"] = materialHeight
        }
        return param
    }


}
