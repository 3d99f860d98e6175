/*
 * Lets the user replace the splash and scan images of the app theme. On open, getThemePage loads
 * both current images from the server into two thumbnails. Tapping a thumbnail sets chooseType and
 * starts this chain: pick one photo, compress it, fetch an upload token, upload the file, then
 * send both stored keys to modifyTheme. chooseType is shared state read at each step, so it must
 * not change while a chain runs. The activity itself receives the picker result, the compression
 * result and the upload result.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.PermissionUtil
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.SPutils
import com.calmerel.base.utils.ToastUtils
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.model.QiniuToken
import com.calmerel.sucailib.ui.model.ThemeRes
import com.calmerel.sucailib.util.ImageUtils
import com.calmerel.sucailib.util.QiniuUploadUtils
import com.calmerel.sucailib.util.requestJsonBody
import com.calmerel.sucailib.util.chooseMediaFile
import com.calmerel.base.utils.TDevice
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import org.jetbrains.anko.onClick
import org.json.JSONObject
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * The activity is its own Qiniu UpCompletionHandler and Luban OnCompressListener. Upload results
 * arrive in complete, and compression results arrive in onSuccess(File) and onError.
 */
class SetThemeActivity : BaseActivity(), UpCompletionHandler, OnCompressListener {

    /**
     * The picker returns its result with this code, and onActivityResult handles only results that
     * match it.
     */
    val requestPicCode = 1000
    /**
     * Set by the tapped thumbnail before picking. onActivityResult, complete and both modifyTheme
     * callbacks read it again to choose between the index and scan fields and views.
     */
    var chooseType = 1//1启动页，2 扫描页
    /**
     * These hold upload keys taken from the upload response. getThemePage never fills them.
     */
    var indexPage =""
    /**
     * The local path of the picked picture. It is shown in the thumbnail once the server accepts
     * the change, and it is saved to SPutils after upload.
     */
    var indexPageTemp =""
    var scanPage =""
    var scanPageTemp =""
    var filesList: List<String> = listOf()//选择照片
    /**
     * Holds the files passed to the upload. It is replaced by each compression result.
     */
    var compressFileList: ArrayList<File> = arrayListOf()
    override fun getContentView(): Int {
        return R.layout.activity_set_theme
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack("返回")
        setTitle("外观设定")
        findViewById<ImageView>(R.id.splashThumb).onClick {
            chooseType = 1
            pickPhoto()
        }
        findViewById<ImageView>(R.id.scanThumb).onClick {
            chooseType = 2
            pickPhoto()
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        getThemePage()
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    override fun isToolbarEnable() = true

    /**
     * Both keys go in every request. A slot that was not uploaded in this screen is sent with
     * whatever it holds, an empty string at first.
     */
    fun createRequestBody(): Map<String, Any> = java.util.HashMap<String, Any>().apply {
        this["indexPage"] = indexPage
        this["scanPage"] = scanPage
    }

    /**
     * Each thumbnail shows the server's stored key appended to a fixed host prefix. A null or
     * empty key shows the default drawable instead. A null responseData leaves both thumbnails as
     * they are.
     */
    fun getThemePage() {
        Log.d("dev","modify para:${createRequestBody()}")
        AppApi.getInstanceWithoutCache().theme
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<ThemeRes>?>(this) {
                override fun onSuccess(responseData: BaseEntity<ThemeRes>?) {
                    Log.d("dev","gettheme response:${responseData}")
                    stopProgressDialog()
                    responseData?.let {
                        if (!it.data.indexPage.isNullOrEmpty()) {
                            GlideLoadUtils.getInstance()
                                .load(
                                    this@SetThemeActivity,
                                    "http://cdn.web.example/" + it.data.indexPage,
                                    findViewById<ImageView>(R.id.splashThumb)
                                )
                        } else {
                            GlideLoadUtils.getInstance()
                                .load(
                                    this@SetThemeActivity,
                                    R.drawable.ic_index_banner_normal,
                                    findViewById<ImageView>(R.id.splashThumb)
                                )
                        }
                        if (!it.data.scanPage.isNullOrEmpty()) {
                            GlideLoadUtils.getInstance()
                                .load(
                                    this@SetThemeActivity,
                                    "http://cdn.web.example/" + it.data.scanPage,
                                    findViewById<ImageView>(R.id.scanThumb)
                                )
                        } else {
                            GlideLoadUtils.getInstance()
                                .load(
                                    this@SetThemeActivity,
                                    R.drawable.ic_index_banner_normal,
                                    findViewById<ImageView>(R.id.scanThumb)
                                )
                        }
                    }

                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    ToastUtils.showToast(this@SetThemeActivity, "获取数据错误")
                    return true
                }
            })
    }

    /**
     * On success, the thumbnail for the current chooseType shows the local temp path, not the
     * uploaded copy.
     */
    fun modifyTheme() {
        Log.d("dev","modify para:${createRequestBody()}")
        AppApi.getInstanceWithoutCache().modifyTheme(requestJsonBody(this, createRequestBody()))
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Any>?>(this) {
                override fun onSuccess(responseData: BaseEntity<Any>?) {
                    Log.d("dev","modifytheme response:${responseData}")
                    stopProgressDialog()
                    if (chooseType == 1) {
                        ToastUtils.showToast(this@SetThemeActivity, "修改启动页成功！")
                        GlideLoadUtils.getInstance()
                            .load(
                                this@SetThemeActivity,
                                indexPageTemp,
                                findViewById<ImageView>(R.id.splashThumb)
                            )
                    } else {
                        GlideLoadUtils.getInstance()
                            .load(
                                this@SetThemeActivity,
                                scanPageTemp,
                                findViewById<ImageView>(R.id.scanThumb)
                            )
                        ToastUtils.showToast(this@SetThemeActivity, "修改扫描页成功！")
                    }

                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    if (chooseType == 1) {
                        ToastUtils.showToast(this@SetThemeActivity, "修改启动页失败！")
                    } else {
                        ToastUtils.showToast(this@SetThemeActivity, "修改扫描页失败！")
                    }
                    return true
                }
            })
    }

    /**
     * A denied permission does nothing. A granted one opens an image picker whose result comes
     * back through onActivityResult with requestPicCode.
     */
    fun pickPhoto() {
        PermissionUtil.externalStorage(object : PermissionUtil.RequestPermission {
            override fun onRequestPermissionFailure() {
            }

            override fun onRequestPermissionSuccess() {
                chooseMediaFile(PictureMimeType.ofImage(), 1, requestPicCode, 1)
            }
        }, RxPermissions(this))
    }

    override fun  onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPicCode && resultCode == Activity.RESULT_OK) {
            // From SDK 29 on, realPath is used; below that, path is used.
            filesList = PictureSelector.obtainMultipleResult(data).map { if (TDevice.getAndroidSDKVersion() >= 29) it.realPath else it.path }
            if (chooseType == 1) {
                // Only the first picked path becomes the temp path for the current slot.
                indexPageTemp = filesList[0]
            } else {
                scanPageTemp = filesList[0]
            }
            var compressList: MutableList<File> = ArrayList()
            for (s in filesList) {
                // Paths of length zero are left out of compression.
                if(s.length>0){
                    compressList.add(File(s))
                }
            }
            // This activity is passed as the listener, so each compressed file arrives in
            // onSuccess(File) below.
            ImageUtils.compressPic(this, compressList, this)
        }
    }

    /**
     * Unlike the other requests, this one does not use the loading schedulers. The progress dialog
     * starts only once a token arrives, and complete stops it on a failed upload.
     */
    fun  getQiniuToken(){//获取token
        AppApi.getInstanceWithoutCache().qiniuUploadToken
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : RxObserverFilter<BaseEntity<QiniuToken>?>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
                        // A response without data ends here, and no upload starts.
                        if (responseData?.data == null) {return}
                        startProgressDialog()
                        val uploadUtils = QiniuUploadUtils()
                        uploadUtils.uploadFile(responseData?.data!!.qn_token, compressFileList, this@SetThemeActivity)
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        ToastUtils.showToast(this@SetThemeActivity, "获取Token错误")
                        return true
                    }

                })
    }

    /**
     * On a successful upload, the server's key is read from the response's "key" field. The temp
     * path is then stored under a key prefixed with the saved username.
     */
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        // Only a successful upload changes state. Any other result stops the progress dialog and
        // says why.
        if (info!!.isOK) {
            if(chooseType==1){
                indexPage = response!!.optString("key")
                // For example, a saved username "u1" gives the key "u1KEY_INDEXPAGE".
                SPutils.put(SPutils.getString("KEY_USERNAME") + "KEY_INDEXPAGE",indexPageTemp)

            }else{
                scanPage = response!!.optString("key")
                SPutils.put(SPutils.getString("KEY_USERNAME") + "KEY_SCANPAGE",scanPageTemp)
            }
            Log.d("dev","upload ok indexPage :$indexPageTemp")
            Log.d("dev","upload ok scanPage :$scanPageTemp")
            // Sends both indexPage and scanPage. Its callbacks stop the dialog and report the
            // result for the current slot.
            modifyTheme()
        } else {
            stopProgressDialog()
            ToastUtils.showToast(this, "上传失败了，原因：" + info.error)
        }

    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * A compression failure starts no token request and no upload.
     */
    override fun onError(e: Throwable?) {

    }

    override fun onSuccess(file: File?) {
        // Every compressed file replaces the list and starts its own token request, which uploads
        // only the picture just picked.
        compressFileList = arrayListOf(file!!)
        getQiniuToken()
    }
}
