/*
 * Edits one material's secondary page: a logo plus title, position and text, submitted as JSON or
 * deleted from the server. When started with a "model" parcel and an uploadType of CAROUSEL or
 * ARBALL, the form is pre-filled. Tapping the logo starts this path: the picker returns to
 * onActivityResult, which compresses the file, then fetches a Qiniu token, uploads, and ends in
 * complete, which sets logoUri. Submit needs logoUri to be non-empty. Submit and delete each post
 * MaterialChangedEvent(100) and finish the screen.
 */
package com.calmerel.sucailib.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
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
import com.calmerel.sucailib.ui.widget.DeleteSureDialog
import com.calmerel.sucailib.util.ImageUtils
import com.calmerel.sucailib.util.QiniuUploadUtils
import com.calmerel.sucailib.util.chooseMediaFile
import com.calmerel.sucailib.util.requestJsonBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.json.JSONObject
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * The activity itself is the compression listener and the Qiniu completion handler, so `this` is
 * passed to ImageUtils.compressPic and QiniuUploadUtils.uploadFile.
 */
class ArBallTextActivity : BaseActivity(), UpCompletionHandler, OnCompressListener {

  /**
   * Read from the intent extra "model". When it is null, the form starts blank and materialPhotoId
   * stays empty.
   */
  var arballModel: MaterialPhoto? = null
  /**
   * Only "CAROUSEL" and "ARBALL" pre-fill the form in showView. A null or other value leaves the
   * fields empty.
   */
  var uploadType: String? = null
  /**
   * Compression callback: the compressed file replaces uploadFileList and a fresh token is fetched,
   * so the upload sends only the logo just picked.
   */
  override fun onSuccess(file: File) {
    uploadFileList = arrayListOf(file)
    getQiniuToken()
  }

  override fun onError(e: Throwable) {
    showToast("图片压缩失败了，原因：" + e.message)
  }

  /**
   * Request code passed to the picker and matched again in onActivityResult.
   */
  val CHOOSE_FILE: Int = 1000
  /**
   * Starts empty. It is filled from the model's htmlInfo.logo in setupLayout or by a successful
   * upload in complete. uploadInfo refuses to submit while it is empty.
   */
  var logoUri: String = ""
  /**
   * Sent unchanged as "materialPhotoId". It stays "" when no model was passed.
   */
  var materialPhotoId: String = ""
  var deleteDialog: DeleteSureDialog? = null
  var uploadFileList: ArrayList<File> = ArrayList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Pan mode shifts the window so the focused EditText stays visible above the keyboard.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
  }

  override fun getContentView(): Int {
    return R.layout.activity_arshop_info
  }

  override fun onToolbarRightImgOneClick() {
    // deleteDialog is created in initWidget, so this relies on initWidget having run before any
    // toolbar click.
    deleteDialog!!.show()
  }

  override fun initData(savedInstanceState: Bundle?) {

  }

  override fun initWidget(savedInstanceState: Bundle?) {
    title = getString(R.string.ar_page_title)
    showBack("")
    showRightOne(R.drawable.ic_show_delete)
    val bundle = intent.extras
    if (bundle != null) {
      arballModel = bundle.getParcelable("model")
      uploadType = bundle.getString("uploadType")
      if (arballModel != null) {
        materialPhotoId = arballModel!!.materialPhotoId
      }
    }
    showView()
    val submmitBtn = findViewById<Button>(R.id.submmit)
    submmitBtn.onClick {
      uploadInfo()
    }
    // The first listener only dismisses the dialog. The second starts deleteMaterial and then
    // dismisses it.
    deleteDialog = DeleteSureDialog(this, View.OnClickListener {
      deleteDialog?.dismiss()
    }, View.OnClickListener {
      deleteMaterial()
      deleteDialog?.dismiss()
    })
    deleteDialog!!.setTitle("您确定要删除这个二级页面吗？")
    val logoImageView = findViewById<ImageView>(R.id.logo)
    logoImageView.onClick {
      // Opens the image picker with request code CHOOSE_FILE. The chosen file comes back through
      // onActivityResult.
      chooseMediaFile(PictureMimeType.ofImage(), 1, CHOOSE_FILE, 1)
    }

  }

  fun setupLayout() {
    // Nothing is filled unless htmlInfo exists. Copying its logo into logoUri lets an unchanged
    // page pass the logo check in uploadInfo.
    if (arballModel != null && arballModel!!.htmlInfo != null) {
      val htmlInfo = arballModel?.htmlInfo
      logoUri = htmlInfo!!.logo
      GlideLoadUtils.getInstance().loadDefault4Corners(this, arballModel!!.htmlInfo.logo, findViewById(R.id.logo), 10f)
      val name = findViewById<EditText>(R.id.nameEt)
      name.setText(arballModel?.htmlInfo?.title)
      val tel = findViewById<EditText>(R.id.addressEt)
      tel.setText(arballModel?.htmlInfo?.position)
      val desEditText = findViewById<EditText>(R.id.desEt)
      desEditText.setText(arballModel?.htmlInfo?.text)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled picks and other request codes are ignored.
    if (resultCode == RESULT_OK && requestCode == CHOOSE_FILE) {
      val theList: ArrayList<File> = ArrayList()
      val selectList = PictureSelector.obtainMultipleResult(data)
      // Only the first selected item is used.
      val theFile = selectList.first()
      Log.d("steven", "androidQToPath:" + theFile.androidQToPath)
      Log.d("steven", "path:" + theFile.path)
      Log.d("steven", "realPath:" + theFile.realPath)
      Log.d("steven", "originalPath:" + theFile.originalPath)
      // On API 29 and above the file is built from realPath. Below that it uses path.
      if (TDevice.getAndroidSDKVersion() >= 29) {
        theList.add(File(theFile.realPath))
      } else {
        theList.add(File(theFile.path))
      }
      // Compression reports back through onSuccess or onError on this activity.
      ImageUtils.compressPic(this, theList, this)
    }
  }

  fun getQiniuToken() {
    AppApi.getInstanceWithoutCache().qiniuUploadToken
        .compose(RxUtils.applySchedulers(this))
        .subscribe(object : RxObserverFilter<BaseEntity<QiniuToken>>(this, true, true) {
          override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
            if (responseData != null && responseData.data != null) {
              // The progress dialog opened here is closed in both branches of complete.
              startProgressDialog()
              val qiniuUtils = QiniuUploadUtils()
              val mQiniuToken = responseData.data.qn_token
              qiniuUtils.uploadFile(mQiniuToken, uploadFileList, this@ArBallTextActivity)
            }
          }

          override fun onCodeError(errorCode: Int): Boolean {
            ToastUtils.showToast(this@ArBallTextActivity, "获取Token错误")
            return true
          }
        })
  }

  fun deleteMaterial() {
    // Deletes by the model's materialPhotoId. If no model was passed, null is sent.
    AppApi.getInstanceWithoutCache()
        .deleteArBallInfo(arballModel?.materialPhotoId)
        .compose(RxUtils.applySchedulersWithLoading(this))
        .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
          override fun onSuccess(responseData: BaseEntity<Any>?) {
            Log.d("steven", "response:" + responseData)
            stopProgressDialog()
            ToastUtils.showToast(this@ArBallTextActivity, "素材删除成功！")
            finish()
            // The event is posted after finish() so listeners can refresh their material lists.
            EventBus.getDefault().post(MaterialChangedEvent(100))
          }

          override fun onCodeError(errorCode: Int): Boolean {
            stopProgressDialog()
            return false
          }
        })
  }

  fun showView() {
    // Both known types run the same setupLayout.
    if (uploadType == "CAROUSEL") {
      setupLayout()
    } else if (uploadType == "ARBALL") {
      setupLayout()
    }
  }

  fun uploadInfo() {
    // Fields are checked in order: logo, name, address, description. The first missing one shows a
    // toast and stops the submit.
    if (logoUri.isEmpty()) {
      showToast("请先上传logo")
      return
    }
    val name = findViewById<EditText>(R.id.nameEt).text.toString().trim()
    if (name.isEmpty()) {
      showToast("名称还没有填写呢")
      return
    }
    val address = findViewById<EditText>(R.id.addressEt).text.toString().trim()
    if (address.isEmpty()) {
      showToast("地址还没有填写呢")
      return
    }
    val des = findViewById<EditText>(R.id.desEt).text.toString().trim()
    if (des.isEmpty()) {
      showToast("简介还没有填写呢")
      return
    }
    // createRequestBody reads the fields again without trim, so the text is sent with any
    // surrounding spaces it had.
    val body = createRequestBody()
    AppApi.getInstanceWithoutCache()
        .uploadArballPage(requestJsonBody(this, body))
        .compose(RxUtils.applySchedulersWithLoading(this))
        .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this) {
          override fun onSuccess(responseData: BaseEntity<Any>?) {
            stopProgressDialog()
            ToastUtils.showToast(this@ArBallTextActivity, "二级页面上传成功！")
            // Here the event is posted before finish(), unlike deleteMaterial.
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
   * Builds the JSON body. For example, title "A", position "B" and text "C" produce
   * {materialPhotoId, htmlType "image_text", logo: logoUri, title "A", position "B", text "C"}.
   */
  fun createRequestBody(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    map["materialPhotoId"] = materialPhotoId
    // The page type is always "image_text".
    map["htmlType"] = "image_text"
    map["logo"] = logoUri
    val name = findViewById<EditText>(R.id.nameEt).text.toString()
    map["title"] = name
    val tel = findViewById<EditText>(R.id.addressEt).text.toString()
    map["position"] = tel
    val desEditText = findViewById<EditText>(R.id.desEt).text.toString()
    map["text"] = desEditText
    return map
  }


  /**
   * Upload callback for the compressed logo. On success the returned "key" is appended to the
   * fixed CDN base to form logoUri, which uploadInfo requires and which is sent as "logo"; on
   * failure the dialog closes and logoUri keeps its previous value.
   */
  override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
    // Assumes info is non-null. On success it also assumes response is non-null.
    if (info!!.isOK) {
      val fileKey = response!!.optString("key")
      Log.d("steven", "get upload pic path:" + logoUri)
      stopProgressDialog()
      ToastUtils.showToast(this, "上传成功！")
      logoUri = "http://cdn.assets.example/" + fileKey
      // Reloads the logo preview from the uploaded URL with 10f corner rounding.
      GlideLoadUtils.getInstance().loadDefault4Corners(this, logoUri, findViewById(R.id.logo), 10f)
    } else {
      stopProgressDialog()
      ToastUtils.showToast(this, "上传失败了，原因：" + info.error)
    }
  }

  override fun onStart() {
    super.onStart()
  }


  /**
   * Keeps the toolbar on, so the title, back button and delete icon set in initWidget are shown.
   */
  override fun isToolbarEnable(): Boolean {
    return true
  }

  /**
   * The toolbar is drawn opaque.
   */
  override fun isToolbarTransparent(): Boolean {
    return false
  }

  /**
   * Returns false for the white status bar option.
   */
  override fun isStatusBarWhite(): Boolean {
    return false
  }
}
