/*
 * Creates or edits an AR-model material entry: an optional LibraryModel from the intent's "bundle"
 * extra switches the screen between add mode and edit mode. Each platform slot (Android accepts
 * .glb, iOS accepts .zip) is filled by picking a local file, fetching an upload token from AppApi
 * and uploading through QiniuUploadUtils, with this activity receiving both the progress and the
 * completion callbacks. The resulting URL lands in androidGlbPath or iosGlbPath. The uploadType
 * and deleteFileType flags carry the pending action across the file picker, the upload callbacks
 * and the single shared DeleteSureDialog. Submitting sends the createRequestBody map to
 * modifyMaterial or uploadMaterial, and on success posts an EventBus event and finishes; tag names
 * reload whenever a TagChangedEvent arrives.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.RxUtils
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
import com.calmerel.sucailib.util.chooseFile
import com.calmerel.sucailib.util.requestJsonBody
import kotlinx.android.synthetic.main.activity_glb_model.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Implements both upload handler interfaces so the activity itself is passed as the progress and
 * completion listener in getQiniuToken.
 */
class ArModelActivity : BaseActivity(), UpCompletionHandler, UpProgressHandler {

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.activity_glb_model
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    /**
     * Returning true registers the activity on EventBus, which is what lets onMessageEvent receive
     * TagChangedEvent.
     */
    override fun isEventBusRegistered(): Boolean {
        return true
    }


    /**
     * Null means add mode; it is only assigned in initWidget, and most branches below test it to
     * pick between add and edit behaviour.
     */
    var libraryModel:LibraryModel?=null

    /**
     * Set to true only when the incoming model already carries a non-empty URL for that platform,
     * and never reset here; uploadBtnAction then refuses to delete that platform's file.
     */
    var hasAndroidFile:Boolean = false
    var hasIosFile:Boolean = false

    /**
     * Remote URL of each platform's file, with an empty string meaning no file; these decide
     * whether submmit is enabled and are sent as the download URLs.
     */
    var androidGlbPath = ""
    var iosGlbPath=""

    /**
     * 0 while idle, otherwise the platform the next picked and uploaded file belongs to; set just
     * before the picker opens and reset to 0 in complete().
     */
    var uploadType = 0
    var UPLOAD_IOS = 1
    var UPLOAD_ANDORID = 2

    /**
     * 0 makes the dialog's confirm button delete the whole material, while DEL_ANDORID or DEL_IOS
     * only clears that platform's path; the values 3 and 4 do not overlap the UPLOAD_* values.
     */
    var deleteFileType = 0
    var DEL_IOS = 3
    var DEL_ANDORID = 4

    var FILE_CHOOSE = 1001
    var deleteDialog: DeleteSureDialog ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) //输入法挡住控件
    }

    override fun initData(savedInstanceState: Bundle?) {

    }


    /**
     * The delete icon is only shown for models where isUse() is false; resetting deleteFileType to
     * 0 routes the confirm click to deleteMaterial.
     */
    override fun onToolbarRightImgOneClick() {
        if (libraryModel!=null&&deleteDialog!=null){
            deleteFileType = 0
            deleteDialog!!.setTitle("您确定要删除这个素材吗？")
            deleteDialog!!.show()
        }
    }

    override fun initWidget(savedInstanceState: Bundle?) {

        showBack(getString(R.string.back))
        val intent = getIntent()
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null){
            libraryModel = bundle.getParcelable<LibraryModel>("librarymodel")
        }

        if (libraryModel!=null){
            // A non-empty stored URL marks the slot as pre-existing, which later blocks its
            // deletion.
            if (libraryModel!!.androidDownloadUrl!=null&&libraryModel!!.androidDownloadUrl!!.isNotEmpty()){
                hasAndroidFile = true
                androidGlbPath = libraryModel!!.androidDownloadUrl!!
            }

            if (libraryModel!!.iosDownloadUrl!=null&&libraryModel!!.iosDownloadUrl!!.isNotEmpty()){
                hasIosFile = true
                iosGlbPath = libraryModel!!.iosDownloadUrl!!
            }

            if (!libraryModel!!.isUse()){
                showRightOne(R.drawable.ic_show_delete)
            }

            // In edit mode submmit is enabled only when at least one platform has a URL; in add
            // mode this block is skipped, so the button keeps its layout state until complete()
            // enables it.
            if (androidGlbPath.isNullOrEmpty()&&iosGlbPath.isNullOrEmpty()){
                submmit.setEnabled(false)
            }else{
                submmit.setEnabled(true)
            }
        }

        if (libraryModel == null){
            customtype.setVisibility(View.GONE)
        }else{
            customtype.setVisibility(View.VISIBLE)
            // TagActivity gets the material id under the key "liberayid"; tag edits come back
            // through TagChangedEvent rather than an activity result.
            customtype.onClick {
                startActivity<TagActivity>("liberayid" to libraryModel!!.getMaterialId() )
            }
        }

        setupLayout()

        // The same button saves an edited model or creates a new one, depending on whether
        // libraryModel was supplied.
        submmit.onClick {
            if (libraryModel != null){
                modifyMaterial()
            }else{
                addMaterial()
            }
        }

        // Must run before any delete click: onToolbarRightImgOneClick and canDelModelFile do
        // nothing while deleteDialog is null.
        initDeleteDialog()

        getTagNames()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TagChangedEvent) {
        getTagNames()
    }

    /**
     * Only fetches in edit mode; the returned tag list is rendered into tagValue through
     * buildTagShotNames, and a null response leaves the text unchanged.
     */
    fun getTagNames(){
        if(libraryModel != null){
            AppApi.getInstanceWithoutCache()
                    .findWhichTag(libraryModel!!.getMaterialId())
                    .compose(
                            RxUtils.applySchedulers(
                                    this@ArModelActivity
                            )
                    ).subscribe(object :
                            RxObserverFilter<BaseEntity<List<TagType>>>(
                                    this@ArModelActivity,
                                    true,
                                    true
                            ) {



                        override fun onCodeError(errorCode: Int): Boolean {
                            return false
                        }

                        override fun onSuccess(responseData: BaseEntity<List<TagType>>?) {
                            if (responseData != null){
                                tagValue.setText(buildTagShotNames(responseData.data))
                            }
                        }
                    })

        }
    }


    /**
     * In add mode both status views start hidden; in edit mode updateBtnText derives them from the
     * model's URLs. The visibility of these status views is what uploadBtnAction later reads to
     * tell an empty slot from a filled one.
     */
    fun setupLayout(){
        if (libraryModel == null){
            setTitle(getString(R.string.home_armodel_title))
            iosUploadStatus.setVisibility(View.GONE)
            androidUploadStatus.setVisibility(View.GONE)
        }else{
            setTitle(getString(R.string.home_armodel_edit_title))

            submmit.setText(getString(R.string.save))
            materialNameEt.setText(libraryModel!!.getMaterialName())

            updateBtnText(UPLOAD_IOS,libraryModel!!.iosDownloadUrl)
            updateBtnText(UPLOAD_ANDORID,libraryModel!!.androidDownloadUrl)
        }

        androidBtn.onClick {
            uploadBtnAction(UPLOAD_ANDORID)
        }

        iosBtn.onClick {
            uploadBtnAction(UPLOAD_IOS)
        }
    }

    /**
     * Any type other than UPLOAD_IOS is treated as Android. A null or empty path hides the status
     * view and shows a blue upload label; otherwise the status view is shown with a red delete
     * label, so after complete() stores androidGlbPath the Android button turns red.
     */
    fun updateBtnText(type:Int,filePath:String?){
        if (type == UPLOAD_IOS){
            if (filePath.isNullOrEmpty()){
                iosUploadStatus.setVisibility(View.GONE)
                iosBtn.setText("上传文件")
                iosBtn.setTextColor(getColor(R.color.main_blue))
            }else{
                iosUploadStatus.setVisibility(View.VISIBLE)

                iosBtn.setText("删除文件")
                iosBtn.setTextColor(getColor(R.color.main_red))
            }
        }else{
            if (filePath.isNullOrEmpty()){
                androidUploadStatus.setVisibility(View.GONE)

                androidBtn.setText("上传文件")
                androidBtn.setTextColor(getColor(R.color.main_blue))
            }else{
                androidUploadStatus.setVisibility(View.VISIBLE)
                androidBtn.setText("删除文件")
                androidBtn.setTextColor(getColor(R.color.main_red))
            }
        }
    }

    /**
     * A hidden status view means the slot is empty, so the platform is remembered in uploadType
     * and the picker opens. A visible one means the slot is filled: a file that came with the
     * model is refused with a toast, and a file uploaded in this session goes to the delete
     * confirmation.
     */
    fun uploadBtnAction(type:Int){
        if (type == UPLOAD_ANDORID){
            if (androidUploadStatus.visibility == View.GONE){
                uploadType = UPLOAD_ANDORID
                chooseFile(FILE_CHOOSE)
            }else{
                if (hasAndroidFile){
                    showToast("已经上传的视频不能删除")
                }else{
                    deleteFileType = DEL_ANDORID
                    canDelModelFile()
                }
            }
        }else{
            if (iosUploadStatus.getVisibility() == View.GONE){
                uploadType = UPLOAD_IOS
                chooseFile(FILE_CHOOSE)
            }else{
                if (hasIosFile){
                    showToast("已经上传的视频不能删除")
                }else{
                    deleteFileType = DEL_IOS
                    canDelModelFile()
                }
            }
        }
    }

    /**
     * Reuses the shared dialog and only changes its title; the confirm handler acts on the
     * deleteFileType value set just before this call.
     */
    fun canDelModelFile(){
        if (deleteDialog != null){
            deleteDialog!!.setTitle("您确定要删除Ar模型文件吗？")
            deleteDialog!!.show()
        }
    }

    /**
     * Holds the single picked file for the pending upload; emptied in complete() and when a file
     * is picked.
     */
    var armodelFilesList = ArrayList<String>()

    /**
     * Runs when the upload ends. On success the response's "key" is appended to a fixed URL prefix
     * and stored in the slot chosen by uploadType, where anything other than UPLOAD_ANDORID falls
     * to iOS. The progress dialog is dismissed on both outcomes.
     */
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        Log.i("ArModel","response == $response")

        if (info!!.isOK) {
            if (uploadType == UPLOAD_ANDORID){
                androidGlbPath = "http://cdn.media.example/" + response!!.optString("key")
                updateBtnText(UPLOAD_ANDORID,androidGlbPath)
            }else{
                iosGlbPath = "http://cdn.media.example/" + response!!.optString("key")
                updateBtnText(UPLOAD_IOS,iosGlbPath)
            }

            dismissProgress()
            submmit.setEnabled(true)

        } else {
            dismissProgress()
            showToast("上传失败了，原因：" + info.error)
        }

        // Both outcomes clear the pending platform and file list, so a later picker result cannot
        // reuse a stale path or platform.
        uploadType = 0
        armodelFilesList.clear()
    }

    /**
     * Called only from onActivityResult after a path with an accepted extension is added, so
     * armodelFilesList already holds exactly one file. On success it closes the loading dialog
     * from applySchedulersWithLoading, opens a percent dialog at "0%", and starts the upload with
     * this activity as both handlers.
     */
    fun getQiniuToken() {
        AppApi.getInstanceWithoutCache()
                .getQiniuUploadToken()
                .compose(
                        RxUtils.applySchedulersWithLoading(
                                this@ArModelActivity
                        )
                ).subscribe(object :
                        RxObserverFilter<BaseEntity<QiniuToken>>(
                                this@ArModelActivity,
                                true,
                                true
                        ) {

                    override fun onCodeError(errorCode: Int): Boolean {
                        ToastUtils.showToast(this@ArModelActivity, "获取Token错误")
                        return true
                    }

                    override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
                        Log.d("ArModel", "get token ok.....")
                        if (responseData != null) {

                            if (responseData.data != null) {
                                val token = responseData.data

                                token?.let { qiniuToken ->
                                    stopProgressDialog()
                                    showProgressWithDesc(0, "0%")

                                    var utils = QiniuUploadUtils()
                                    utils.uploadWithProgress(qiniuToken.qn_token,armodelFilesList,this@ArModelActivity,this@ArModelActivity)
                                }
                            }
                        }
                    }
                })
    }


    /**
     * The fraction is scaled to a whole percent by truncation, for example 0.456 becomes 45.
     */
    override fun progress(key: String?, percent: Double) {
        showProgressValue((percent * 100).toInt())
    }


    /**
     * uploadType, set before the picker opened, decides which extension is accepted, at the end of
     * the path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes nothing. On a wrong extension the list stays empty and
        // uploadType keeps its value, so the next pick is checked against the same platform; if
        // uploadType is 0, neither branch runs.
        if (resultCode == Activity.RESULT_OK) {
            var filepath = data!!.getStringExtra("result_file_path")
            armodelFilesList.clear()

            if (uploadType == UPLOAD_ANDORID){
                if(filepath.endsWith(".glb")){
                    armodelFilesList.add(filepath)
                    getQiniuToken()
                }else{
                    showToast("Android只支持glb格式，请重新选择")
                }
            }else if (uploadType == UPLOAD_IOS){
                if(filepath.endsWith(".zip")){
                    armodelFilesList.add(filepath)
                    getQiniuToken()
                }else{
                    showToast("苹果只支持zip格式压缩包，请重新选择")
                }
            }
        }
    }

    /**
     * One dialog serves three cases, and the shared confirm handler tells them apart through
     * deleteFileType.
     */
    fun initDeleteDialog(){
        val cancelClick = object:View.OnClickListener{
            override fun onClick(v: View) {
                if (deleteDialog != null){
                    deleteDialog!!.dismiss()
                }
            }
        }
        val confirmClick = object :View.OnClickListener{
            override fun onClick(v: View?) {

                // Clearing a platform's path also resets deleteFileType and restores that button
                // to its upload state, which lets uploadBtnAction open the picker again on the
                // next click.
                if (deleteFileType == DEL_ANDORID){
                    androidGlbPath = ""
                    deleteFileType = 0
                    updateBtnText(UPLOAD_ANDORID,androidGlbPath)
                }else if (deleteFileType == DEL_IOS){
                    iosGlbPath = ""
                    deleteFileType = 0
                    updateBtnText(UPLOAD_IOS,iosGlbPath)
                }else{
                    deleteMaterial()
                }

                if (deleteDialog != null){
                    deleteDialog!!.dismiss()
                }

                // The check runs after every confirm. For example, clearing the Android path while
                // iosGlbPath is already empty leaves hasFile false and disables submmit.
                var hasFile = false
                if (!androidGlbPath.isNullOrEmpty() ||  !iosGlbPath.isNullOrEmpty()){
                    hasFile = true
                }

                if (!hasFile){
                    submmit.setEnabled(false)
                }
            }

        }

        deleteDialog = DeleteSureDialog(this,cancelClick,confirmClick)
        deleteDialog!!.setTitle("您确定要删除这个模型吗？")
    }


    /**
     * The name must be non-empty after trimming; the body is built by createRequestBody, which
     * includes materialId because this path is only taken in edit mode.
     */
    fun modifyMaterial() {
        val name = materialNameEt.text.toString().trim()
        if (name.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }

        Log.d("ArModel", "request map" + createRequestBody());

        AppApi.getInstanceWithoutCache()
                .modifyMaterial(requestJsonBody(this@ArModelActivity, createRequestBody()))
                .compose(
                        RxUtils.applySchedulersWithLoading(
                                this@ArModelActivity
                        )
                ).subscribe(object :
                        RxObserverFilter<BaseEntity<Any>>(
                                this@ArModelActivity
                        ) {

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        Log.d("ArModel", "errorcode :" + errorCode)
                        return false
                    }

                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        stopProgressDialog()
                        ToastUtils.showToast(this@ArModelActivity, "素材修改成功！")
                        // Other screens learn about the change through this event before the
                        // activity closes.
                        EventBus.getDefault().post(MaterialChangedEvent(100))
                        this@ArModelActivity.finish()
                    }
                })
    }


    /**
     * Reached only from the dialog's confirm button with deleteFileType equal to 0, which the
     * toolbar icon sets.
     */
    fun deleteMaterial() {
        AppApi.getInstanceWithoutCache()
                .deleteMaterial(libraryModel?.getMaterialId())
                .compose(
                        RxUtils.applySchedulersWithLoading(
                                this@ArModelActivity
                        )
                ).subscribe(object :
                        RxObserverFilter<BaseEntity<Any>>(
                                this@ArModelActivity
                        ) {

                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        return false
                    }

                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        stopProgressDialog()
                        showToast("素材删除成功！")
                        EventBus.getDefault().post(MaterialDelEvent(100))
                        this@ArModelActivity.finish()
                    }
                })
    }

    /**
     * Add-mode counterpart of modifyMaterial, with the same name check; the body omits materialId
     * because libraryModel is null.
     */
    fun addMaterial() {
        val name = materialNameEt.text.toString().trim()
        if (name.isEmpty()) {
            showToast("名称还没有填写呢")
            return
        }

        Log.d("ArModel", "request map" + createRequestBody());

        AppApi.getInstanceWithoutCache()
                .uploadMaterial(requestJsonBody(this@ArModelActivity, createRequestBody()))
                .compose(
                        RxUtils.applySchedulersWithLoading(
                                this@ArModelActivity
                        )
                ).subscribe(object :
                        RxObserverFilter<BaseEntity<Any>>(
                                this@ArModelActivity
                        ) {

                    // Unlike modifyMaterial, a server error code shows a failure toast and returns
                    // true.
                    override fun onCodeError(errorCode: Int): Boolean {
                        stopProgressDialog()
                        showToast("素材上传失败！")
                        return true
                    }

                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        Log.d("ArModel", "response:" + responseData)
                        stopProgressDialog()
                        showToast("模型上传成功！")
                        uploadType  = 0
                        EventBus.getDefault().post(MaterialChangedEvent(100))
                        this@ArModelActivity.finish()
                    }
                })
    }

    /**
     * Both branches send the same fields except materialId, which is added only when editing; an
     * empty platform slot is sent as an empty string, and text is always empty.
     */
    fun createRequestBody(): Map<String, Any> {
        var bodyMap = HashMap<String,Any>()
        if (libraryModel != null){
            bodyMap["materialId"] =  libraryModel!!.getMaterialId()
            bodyMap["materialName"] = materialNameEt.text.toString()
            bodyMap["materialType"] = "ARMODEL"
            bodyMap["text"] = ""
            bodyMap["iosDownloadUrl"] = iosGlbPath
            bodyMap["androidDownloadUrl"] = androidGlbPath
        }else{
            bodyMap["materialName"] = materialNameEt.text.toString()
            bodyMap["materialType"] = "ARMODEL"
            bodyMap["text"] = ""
            bodyMap["iosDownloadUrl"] = iosGlbPath
            bodyMap["androidDownloadUrl"] = androidGlbPath
        }

        return bodyMap
    }
}
