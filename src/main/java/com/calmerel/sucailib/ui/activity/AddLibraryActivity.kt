/*
 * Lets the user pick videos or images for one of four material kinds, uploads them through
 * QiniuUploadUtils and opens UploadSuccessActivity with the returned keys. A tile tap sets
 * uploadType and calls pickPhoto. The picker result in onActivityResult then fills filesList,
 * records the size and seeds one empty slot per file in uploadOkUrlList before requesting an
 * upload token. getQiniuToken hands the files to the uploader, which calls back into complete and,
 * for video kinds, progress. complete fills the slots and counts successes in callbackCount, and
 * when that count equals the number of picked files it forwards the non-empty keys and finishes.
 */
package com.calmerel.sucailib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.adapter.AddLibAdapter
import com.calmerel.sucailib.ui.model.AddTypes
import com.calmerel.sucailib.ui.model.QiniuToken
import com.calmerel.sucailib.util.QiniuUploadUtils
import com.calmerel.sucailib.util.chooseMediaFile
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import top.zibin.luban.OnCompressListener
import java.io.File
import java.net.FileNameMap
import java.net.URLConnection

/**
 * The activity is its own upload-completion, upload-progress and Luban compression listener, so
 * every callback works on the shared fields below.
 */
class AddLibraryActivity:BaseActivity(), UpCompletionHandler, OnCompressListener, UpProgressHandler{

    //添加新素材
    var mList:ArrayList<AddTypes> = arrayListOf()
    var mAdapter: AddLibAdapter?=null
    /**
     * Holds one slot per picked file in pick order; slots start empty, complete fills them with
     * server keys, and empty ones are dropped before forwarding.
     */
    var uploadOkUrlList:ArrayList<String> = arrayListOf()
    var MEDIA_CHOOSE = 1000
    /**
     * Set by pickPhoto and sent to the next screen; ORDINARY_VIDEO and COMPOSITE_VIDEO select the
     * percentage-reporting upload path in getQiniuToken.
     */
    var uploadType = ""
    /**
     * Local paths of the latest selection; its size is the target both for callbackCount and for
     * the compressed-file count in onSuccess.
     */
    var filesList = listOf<String>()
    var compressFileList = arrayListOf<File>()
    var materialWidth = 0f
    var materialHeight = 0f

    //上传回调完成数量
    var callbackCount = 0

    override fun getContentView(): Int {
        return R.layout.activity_addlib
    }

    override fun isToolbarEnable(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarTransparent(): Boolean {
        return false
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        setTitle(getString(R.string.home_add_title))
        showBack("返回")

        addClick()

    }

    fun pickPhoto(requestCode:Int, pos:Int){
        //ORDINARY_VIDEO ,SIGNAGE ,CAROUSEL ,ARBALL
        var count=1
        // For a pos outside 0..3 the picker allows all media with one file, and uploadType keeps
        // its previous value.
        var type = PictureMimeType.ofAll()
        when(pos){
            0 -> {
                uploadType = "ORDINARY_VIDEO"
                type = PictureMimeType.ofVideo()
            }
            //图片
            1->{
                // Carousel allows up to 5 images, while video and signage stay at 1.
                count=5
                type = PictureMimeType.ofImage()
                uploadType = "CAROUSEL"
            }
            //壁画
            2->{
                type = PictureMimeType.ofImage()
                uploadType = "SIGNAGE"
            }
            //arball
            3->{
                // An ARBALL selection allows up to 48 images.
                count=48
                type = PictureMimeType.ofImage()
                uploadType = "ARBALL"
            }
        }

        chooseMediaFile(type,count,MEDIA_CHOOSE)
    }

    fun getQiniuToken() {
        AppApi.getInstanceWithoutCache().getQiniuUploadToken()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<QiniuToken>>(this, true, true) {
                override fun onSuccess(responseData: BaseEntity<QiniuToken>?) {
                    responseData?.let {

                        it.data?.let { tokenInfo ->
                            stopProgressDialog()
                            val uploadUtils = QiniuUploadUtils()
                            // Image kinds upload as a File list behind a plain progress dialog,
                            // while video kinds get a percentage dialog that progress keeps
                            // updating.
                            if(uploadType != "ORDINARY_VIDEO" && uploadType != "COMPOSITE_VIDEO") {
                                startProgressDialog()
                                Log.d("mira","befor upload order:"+filesList)
                                uploadUtils.uploadFile(
                                    tokenInfo.qn_token,
                                    filesList.map { path -> File(path) },
                                    this@AddLibraryActivity
                                )
                            }else{
                                showProgressWithDesc(0,"0%")
                                uploadUtils.uploadWithProgress(tokenInfo.qn_token,filesList,this@AddLibraryActivity,this@AddLibraryActivity)
                            }
                        }
                    }
                }

                override fun onCodeError(errorCode: Int): Boolean {
                    stopProgressDialog()
                    showToast("获取Token错误")
                    return true
                }
            })
    }

    fun addClick(){
        val modelLayout = findViewById<ConstraintLayout>(R.id.modelLayout)
        modelLayout.onClick {
            startActivity<ArModelActivity>()
            // Finishing here means these two entries replace this screen instead of returning to
            // it.
            finish()
        }

        val tvideoLayout = findViewById<ConstraintLayout>(R.id.tvideoLayout)
        tvideoLayout.onClick {
            startActivity<VideoUploadActivity>()
            finish()
        }

        val videoLayout = findViewById<ConstraintLayout>(R.id.videoLayout)
        videoLayout.onClick {

            pickPhoto(MEDIA_CHOOSE,0)
        }

        val picLayout = findViewById<ConstraintLayout>(R.id.picLayout)
        picLayout.onClick {

            pickPhoto(MEDIA_CHOOSE,1)
        }

        val brandLayout = findViewById<ConstraintLayout>(R.id.brandLayout)
        brandLayout.onClick{
            pickPhoto(MEDIA_CHOOSE,2)
        }

        val ballLayout = findViewById<ConstraintLayout>(R.id.ballLayout)
        ballLayout.onClick {
            pickPhoto(MEDIA_CHOOSE,3)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous slots, count and paths untouched.
        if(resultCode == Activity.RESULT_OK) {
            // Clear slots and the count left over from an earlier selection before new placeholders
            // are added.
            uploadOkUrlList.clear()
            callbackCount = 0
            if (requestCode == MEDIA_CHOOSE) {

                val selected = PictureSelector.obtainMultipleResult(data)
                // The first item's pixel size is scaled down by 1000, e.g. 1920 by 1080 becomes
                // 1.92 by 1.08.
                materialWidth = selected.first().width.toFloat()/1000
                materialHeight = selected.first().height.toFloat()/1000
                // On API level 29 and above each item's realPath is used, below it its path.
                if(TDevice.getAndroidSDKVersion() >= 29){
                    filesList = selected.map { media ->
                        media.realPath
                    }
                }else{
                    filesList = selected.map { media ->
                        media.path
                    }
                }

                val compressList = arrayListOf<File>()
                filesList.forEach {
                    // An empty slot is added for every path, even an empty one, so slot indexes
                    // line up with filesList.
                    uploadOkUrlList.add("")
                    if(it.isNotEmpty())
                        compressList.add(File(it))
                }

                // The token is requested at once with the raw paths, without waiting for any
                // compression.
                getQiniuToken()

            }
        }
    }

    /**
     * Looks up a MIME type from the file name alone; a name with no known mapping gives false.
     */
    fun judeFileIsVideo(fileName:String):Boolean{
        val fileNameMap: FileNameMap = URLConnection.getFileNameMap()
        val contentTypeFor: String? = fileNameMap.getContentTypeFor(fileName)
        return if(contentTypeFor == null || contentTypeFor.isEmpty()) false else  contentTypeFor.contains("video/")
    }

    /**
     * Called once per uploaded file, whether it succeeded or failed; only a success counts toward
     * callbackCount.
     */
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {

        Log.d("mira","info:"+info)
        Log.d("mira","response!!.optString(\"key\"):"+response?.optString("key"))

        // A failed file never raises callbackCount, so after any failure this batch cannot reach
        // the success branch below.
        if(info!!.isOK){
            callbackCount ++
            if(filesList.size == 1 && judeFileIsVideo(filesList[0])) {
                dismissProgress()
                uploadOkUrlList.add(response!!.optString("key"))
            }else{
                stopProgressDialog()
                key?.let {
                    // The reported key is looked up in filesList, so each server key lands in the
                    // slot of its local path and the forwarded list keeps pick order.
                    uploadOkUrlList.set(filesList.indexOf(key),response!!.optString("key"))
                }


            }


            // The next screen opens only after every picked file has uploaded.
            if (callbackCount == filesList.size){
                ToastUtils.showToast(this@AddLibraryActivity,"上传成功！")


                compressFileList.clear()
                val urlList = arrayListOf<String>()
                // Copies only filled slots into a fresh list for the intent.
                uploadOkUrlList.filter {
                    it.isNotEmpty()
                }.forEach {

                    urlList.add(it)

                }
                // The next screen gets the uploaded keys alongside the local paths and the scaled
                // size of the first item.
                startActivity<UploadSuccessActivity>(
                    "uploadType"  to uploadType
                    ,"serverUrls" to urlList
                    ,"localPath" to filesList
                    ,"materialWidth" to materialWidth
                    ,"materialHeight" to materialHeight
                )
                finish()
            }
        }else{
            // Closes both kinds of progress dialog, since either upload path may be showing one.
            stopProgressDialog()
            dismissProgress()
            compressFileList.clear()
            showToast("上传失败了，原因："+info.error)
        }




    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Compression callback: it collects each compressed file and requests a token once their count
     * matches filesList.
     */
    override fun onSuccess(file: File?) {

        compressFileList.add(file!!)
        if(compressFileList.size == filesList.size) getQiniuToken()
    }

    /**
     * This only logs, so after a failed compression the collected count stays short and onSuccess
     * never requests the token.
     */
    override fun onError(e: Throwable?) {
        Log.d("mira","compress file error :"+e?.message)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    //上传进度回调

    override fun progress(key: String?, percent: Double) {
        // percent arrives as a fraction and is truncated, e.g. 0.375 shows as 37.
        showProgressValue((percent * 100).toInt())
    }
}
