/*
 * Hosts an ARCore/Sceneform scene that loads a stored layout of AR items and lets the user view or
 * edit them. initWidget starts a poll through mHandler that checks the AR frame every 500 ms until
 * the camera tracks. It then records the reference camera in WHQuicmoToARworld and calls
 * requestData, which ends in showModels placing banners, signs and the ball at once and
 * downloading videos and models before placing them. Each placement converts the item's stored
 * transform into AR world coordinates. Logged-in users select nodes and move them by buttons, axis
 * steps or pick-up, and modifyModel converts the result back and uploads it. Logged-out users tap
 * videos to toggle playback, and any user can screenshot and share.
 */
package com.calmerel.sucailib.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Plane
import com.google.ar.core.Point
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Matrix
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.PathUtil
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.StatusBarUtil
import com.calmerel.base.utils.TDevice
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ar.ArBall
import com.calmerel.sucailib.ar.ArBanner
import com.calmerel.sucailib.ar.ArFragment
import com.calmerel.sucailib.ar.ArVideo
import com.calmerel.sucailib.ar.AxisModel
import com.calmerel.sucailib.ar.Coordinator
import com.calmerel.sucailib.ar.Nodes
import com.calmerel.sucailib.ar.PhoenixModel
import com.calmerel.sucailib.ar.ShopBrand
import com.calmerel.sucailib.ar.Sphere
import com.calmerel.sucailib.ar.arball.ArBallOnItemClickListener
import com.calmerel.sucailib.ar.arball.ObjCylinderAdapter
import com.calmerel.sucailib.ar.arball.ObjCylinderConfig
import com.calmerel.sucailib.ar.controllor.NodeTransformController
import com.calmerel.sucailib.ar.controllor.NodeTransformControllerAxies
import com.calmerel.sucailib.ar.controllor.OperationType
import com.calmerel.sucailib.ar.coordinatetransfer.WHQuicmoToARworld
import com.calmerel.sucailib.constant.ShareData
import com.calmerel.sucailib.manager.LoginManager
import com.calmerel.sucailib.ui.adapter.ARModelIndexAdapter
import com.calmerel.sucailib.ui.model.ArModel
import com.calmerel.sucailib.ui.model.HtmlInfo
import com.calmerel.sucailib.ui.model.SceneModel
import com.calmerel.sucailib.ui.widget.BallFaceDialog
import com.calmerel.sucailib.ui.widget.LookCameraDialog
import com.calmerel.sucailib.ui.widget.ScanTipDialog
import com.calmerel.sucailib.ui.widget.itemdecoration.SpacesItemDecoration
import com.calmerel.sucailib.util.checkNaNValues
import com.calmerel.sucailib.util.getModelShowPosition
import com.calmerel.sucailib.util.getModelShowRotation
import com.calmerel.sucailib.util.getModelShowScale
import com.calmerel.sucailib.util.getVideoRotation
import com.calmerel.sucailib.util.initBallFaceData
import com.calmerel.sucailib.util.matrix2Transform
import com.calmerel.sucailib.util.requestJsonBody
import com.calmerel.sucailib.util.saveToDirPicture
import com.calmerel.sucailib.util.trans2SceneFormMatrix
import com.calmerel.sucailib.util.umengShareImageText
import com.calmerel.sucailib.widget.LongPressImageButton

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_scene.*

import org.jetbrains.anko.longToast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Acts as the View.OnClickListener for the editing controls that setClickListener registers, so
 * onClick dispatches them by view id. Other controls get their own lambdas.
 */
class ARSceneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Codes handled by mHandler's if/else chain, which also handles ShareData.AR_SHOT_COMPLETE.
     * They must all differ, because on a clash the earlier branch of the chain would take the
     * message.
     */
    private val AR_INITING = 1000
    private val AR_INIT_COMPLETE = 1001
    private val SHOW_BALL = 1002
    private val AR_FRAME_NULL = 1003

    /**
     * The video that logged-out taps pause or play. showVideo sets it to the first entry of
     * videoBeanList, onNodeFocused switches it, and showShareLayout and ball-video clicks pause
     * it.
     */
    var selectedVideoNode: ArVideo? = null//当前选中的视频
    /**
     * The node being edited, set only through setSeletedNode and cleared by nochooseIndexList.
     * modifyModel, pick-up, the axis steps and the options dialog all act on this node.
     */
    var selectedNode: Nodes? = null//当前选中的模型
    /**
     * Read from the intent extras. createRequestBody and bindScene dereference it with !!, so it
     * must be present whenever sceneState is 1 or 2.
     */
    var sceneId: String?=null//场景id
    /**
     * Sent as "lid" when binding and used by getDefaultScene to look up the scene. It falls back
     * to an empty string when the extra is absent.
     */
    var quicmoId: String = ""//快喵id

    /**
     * Found by id in initWidget. Nothing else assigns it.
     */
    var arFragment: ArFragment? = null

    /**
     * Taken from the fragment in initWidget. Most methods dereference it with !!, so they must
     * only run after initWidget.
     */
    var arSceneView: ArSceneView? = null//sceneForm控件对象

    /**
     * Created in the SHOW_BALL branch of mHandler. onResume starts its animation again and onPause
     * and onDestroy stop it.
     */
    var ballNode: ArBall? = null   //大球对象  也是一个模型，这里给抽取出来了
    /**
     * Created in onCreate. showARBall gives it the face adapter, the SHOW_BALL branch loads the
     * faces onto the ball, and ballItemListener reads the adapter back when a face is clicked.
     */
    var config: ObjCylinderConfig? = null  //大球相关配置
    var detailDialog: BallFaceDialog? = null  //大球面详情对话框
    var tipDialog: ScanTipDialog? = null// 设备不支持AR时的提示对话框
    var lookCameraDialog: LookCameraDialog? = null //动画面板对话框

    /**
     * Snapshot of the selected node's world TRS matrix at pick-up, which calculateMoveMatrix
     * reuses on every frame while hasPickUp is true.
     */
    var pickupModelMatrix: com.google.ar.sceneform.math.Matrix? = null
    /**
     * Inverse of the camera pose at pick-up. Multiplying by it removes the pick-up camera from the
     * node matrix, so the current camera pose can be applied in its place.
     */
    var pickupCameraInverse: com.google.ar.sceneform.math.Matrix? = null

    /**
     * Expected number of items in showModels. Every item must lead to exactly one refreshProgress
     * call, either directly or from its download's completed or error callback, or the progress
     * dialog never closes.
     */
    var modelAllCount: Int = 0
    /**
     * Incremented by refreshProgress. The progress dialog closes when this value reaches
     * modelAllCount.
     */
    var modelLoadedCount: Int = 0
    /**
     * Number of ORDINARY_VIDEO and COMPOSITE_VIDEO items. onNodeFocused only switches between
     * videos when this is above 1, and otherwise toggles selectedVideoNode whatever was tapped.
     */
    var videoCount = 0

    var ball: ArModel? = null//大球数据对象

    var debug = false

    /**
     * While true, onArUpdate moves selectedNode with the camera on every frame. Taps, focus
     * changes, index clicks and fine control are refused until the node is laid down.
     */
    var hasPickUp = false


    //GSYVideoPlayer start

    var isPause = false
    /**
     * Set when the ball-video player reports prepared. onDestroy releases the player only when
     * this is true.
     */
    var isPlay = false
    var orientationUtils: OrientationUtils? = null
    var gsyVideoOption: GSYVideoOptionBuilder? = null
    //是否播放过模型上的视频
    var preVideoModelIsPlay = false

    /**
     * Distance along the node's local +Z axis that modifyModel uses to build the move target of a
     * moving PhoenixModel.
     */
    val defaultAnimationMeters = 100F  //默认动画移动的距离
    /**
     * Sent as "cycle" and stored on the model by modifyModel, but only when it is greater than 0.
     */
    var animationTime = 20.0 // 表示动画循环时间

    /**
     * Read from the extras of the same names, each defaulting to 0. initData passes them to
     * quicmoRTToMat in the order rx, ry, rz, px, py, pz.
     */
    var px = 0F
    var py = 0F
    var pz = 0F
    var rx = 0F
    var ry = 0F
    var rz = 0F


    /**
     * Selects the loading path in requestData. A value of 1 or 2 binds the scene and then loads it
     * by sceneId, and any other value loads the default scene for quicmoId. Missing extras leave
     * it at 2.
     */
    var sceneState = 2

    var whRatio = 1.0//视频宽高比
    /**
     * Overwritten by each showVideo call with the rotation read from that file, so it only
     * describes the video most recently placed.
     */
    var localVideoRotation: Int = 0  //视频的旋转角度

    /**
     * Built on first use, and every node receives this same instance. It routes touches from
     * initAr's peek listener into onArTap, onNodeSelected and onNodeFocused.
     */
    private val coordinator: Coordinator by lazy {
        Coordinator(this, ::onArTap, ::onNodeSelected, ::onNodeFocused)
    }//单点触摸和选中模型的协调者对象；


    /**
     * Filled only by getSceneInfo. refreshIndexList and nochooseIndexList set the index highlight
     * flags on these entries.
     */
    var modelList = ArrayList<ArModel>() //显示所有ARmodel的集合
    var bannerList = ArrayList<ArBanner>() //显示所有banner的集合
    var videoNodeList = ArrayList<ArVideo>() //显示所有video的node集合
    var videoBeanList = ArrayList<ArModel>()  //显示所有video的数据集合
    var phoenixList = ArrayList<PhoenixModel>() //显示所有Phoenix的集合

    /**
     * Keyed by arModelId. Index clicks look nodes up here and onDestroy detaches every value. A
     * duplicate id replaces the earlier node, and the replaced node is then neither found nor
     * detached through this map.
     */
    var nodeMap = HashMap<String, Nodes>()  //显示所有arNode的数据 包括大球的

    /**
     * Keyed by materialId. It holds the extra Z rotation that showVideo adds for rotated video
     * files, and modifyModel multiplies by its inverse so the saved transform leaves it out.
     */
    var videoRotationMap = HashMap<String, com.google.ar.sceneform.math.Quaternion>(); //video的方向集合

    /**
     * Filled in downVideo's completed callback, keyed by the download url.
     */
    var videoLocalPathMap = HashMap<String, String>();  //video的 本地路径缓存集合  url  <->localpath

    /**
     * Filled in downArModel's completed callback just before the model is shown.
     */
    var modelLocalPathMap = HashMap<String, String>(); //模型的本地缓存集合  url <-> local path

    /**
     * Written on the screenshot thread by the PixelCopy callback. The main thread reads it only
     * after AR_SHOT_COMPLETE has been posted.
     */
    var screenShotBitmap: Bitmap? = null  //截屏得到的bitmap

    /**
     * Camera world position recorded by pickupModel.
     */
    var pickUpPosition = Vector3()  //拾取时 相机的位置
    var selectNodePosition = Vector3()  //被拾取的 模型的位置

    /**
     * Amount the plus and minus buttons add to or take from the translation field. For example,
     * "0.3" becomes "0.4" on plus.
     */
    var axiesTranslateStep = 0.1f
    /**
     * Amount the plus and minus buttons add to or take from the rotation field. For example,
     * "10.0" becomes "5.0" on minus.
     */
    var axiesRotationStep = 5f

    /**
     * Axis that axiesTranslate and axiesRots map to TRANS_* or ROT_* commands. Switching to a
     * different axis resets both fields to 0.0.
     */
    var currentAxis: OperationType = OperationType.AXIS_X   //当前选中的坐标轴

    var indexAdapter: ARModelIndexAdapter? = null

    /**
     * Baseline world position handed to NodeTransformControllerAxies.setLastTransPosition. It is
     * refreshed on selection, on an axis switch, on lay-down and on opening axis control, and it
     * is null when no node is selected.
     */
    var lastTransPostion: Vector3? = Vector3.zero()

    /**
     * Created while the activity is constructed on the main thread, so every message and posted
     * runnable here runs on the UI thread.
     */
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == AR_INIT_COMPLETE) {
                //初始化完成，
                WHQuicmoToARworld.getInstance().setMC0(arSceneView!!.arFrame!!.camera)

                if (arSceneView != null) {
                    requestData()
                }


            } else if (msg.what == AR_FRAME_NULL) {
                // No frame yet, so the poll runs again after 500 ms. The loop only ends on
                // AR_INIT_COMPLETE or when onDestroy clears the handler.
                postDelayed(runnable, 500)
            } else if (msg.what == AR_INITING) {
                // Frame present but not tracking yet, so the poll runs again after 500 ms.
                postDelayed(runnable, 500)
            } else if (msg.what == SHOW_BALL) {
                // Places the ball that showARBall stored in ball. Only the position and scale come
                // from the transform and no rotation is applied. The faces load after the node is
                // attached.
                val sphereNode = AnchorNode()
                val modelMatrix = getArModelMatrix(ball!!);
                val modelPosition = getModelShowPosition(modelMatrix)

                //定义锚点的世界位置
                sphereNode.worldPosition = modelPosition
                Log.d("ARScene", "大球的位置:" + sphereNode.worldPosition)

                ballNode = ArBall(this@ARSceneActivity, coordinator, ball!!)
                // Registered so that index clicks and onDestroy can reach the ball like any other
                // node.
                nodeMap[ball!!.arModelId] = ballNode!!

                ballNode?.let {
                    it.attach(sphereNode, arSceneView?.scene!!)


                    it.worldScale = getModelShowScale(modelMatrix)
                    Log.d("ARScene", "大球的缩放:" + it.worldScale)

                    config!!.loadAllFace(it)
                    it.startAnimation()
                }

            } else if (msg.what == ShareData.AR_SHOT_COMPLETE) {
                // Handles the message posted by the PixelCopy callback, on the main thread. It
                // shows the captured image and brings back the camera button in place of the
                // shutter.
                showShareLayout("")
                iv_take.visibility = View.GONE
                iv_camera.visibility = View.VISIBLE
            }



            super.handleMessage(msg)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the share SDK so that it can report to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives the share SDK's callbacks for psSharePic and only shows a toast for each outcome.
     */
    val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            showToast("分享成功了")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            showToast("分享取消了")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            showToast("分享失败${t.message}")
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }
    }

    // 截屏的图像处理放在单独的线程中
    val screenshotHandler: Handler = HandlerThread("screenshot").run {
        start()
        Handler(looper)
    }

    /**
     * Sets up the AR view and the controls, then posts the first tracking poll as the last step,
     * once listeners and initAr are in place.
     */
    override fun initWidget(savedInstanceState: Bundle?) {


        arFragment = supportFragmentManager.findFragmentById(R.id.ux_fragment) as ArFragment?
        arFragment?.arSceneView?.planeRenderer?.isVisible = false //隐藏平面

        arSceneView = arFragment?.arSceneView
        arSceneView!!.setZOrderMediaOverlay(true)


        setClickListener()

        initAr()

        //登录时显示索引
        if (LoginManager.getInstance().isLogin) {
            index_switch.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
        } else {
            index_switch.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
        mHandler.post(runnable)

    }

    /**
     * 分享图片
     */
    fun psSharePic(platform: SHARE_MEDIA) {
        picLayout.isDrawingCacheEnabled = true
        try {
            val saveFile = File(PathUtil.getDownloadModelPath(this) + System.currentTimeMillis() + ".jpg");
            val stream = BufferedOutputStream(FileOutputStream(saveFile));
            picLayout.drawingCache.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
            umengShareImageText(this, saveFile, "", platform, shareListener);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        picLayout.isDrawingCacheEnabled = false
    }


    /**
     * 对屏幕进行截屏
     */
    fun screenshot() {
        val bitmap = Bitmap.createBitmap(arSceneView!!.width, arSceneView!!.height, Bitmap.Config.ARGB_8888)

        // Make the request to copy.
        PixelCopy.request(arSceneView as SurfaceView, bitmap, PixelCopy.OnPixelCopyFinishedListener { copyResult ->
            if (copyResult != PixelCopy.SUCCESS) {
                toast("Screenshot failure: $copyResult")
                return@OnPixelCopyFinishedListener
            } else {
                screenShotBitmap = bitmap;//获取截屏图片
                mHandler.sendEmptyMessage(ShareData.AR_SHOT_COMPLETE)
            }
        }, screenshotHandler)
    }

    /**
     * 显示分享布局
     */
    fun showShareLayout(ssPath: String) {

        if (selectedVideoNode != null && selectedVideoNode!!.isPlaying) {
            selectedVideoNode!!.pause()
        }

        shareLayout.visibility = View.VISIBLE

        ssPic.setImageBitmap(screenShotBitmap)

        share_wechat.onClick {
            if (UMShareAPI.get(this@ARSceneActivity).isInstall(this@ARSceneActivity, SHARE_MEDIA.WEIXIN)) {
                psSharePic(SHARE_MEDIA.WEIXIN)
            } else {
                showToast("您还没有安装微信APP")
            }
        }

        // The circle target checks that the WEIXIN app is installed, the same check as
        // share_wechat, and then shares to WEIXIN_CIRCLE.
        share_circle.onClick {
            if (UMShareAPI.get(this@ARSceneActivity).isInstall(this@ARSceneActivity, SHARE_MEDIA.WEIXIN)) {
                psSharePic(SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                showToast("您还没有安装微信APP")
            }
        }

        share_sina.onClick {
            if (UMShareAPI.get(this@ARSceneActivity).isInstall(this@ARSceneActivity, SHARE_MEDIA.SINA)) {
                psSharePic(SHARE_MEDIA.SINA)
            } else {
                showToast("您还没有安装微博APP")
            }
        }

        share_local.onClick {
            // The layout only appears after a successful copy has set the bitmap.
            saveToDirPicture(screenShotBitmap!!)
            showToast("图片保存成功")
        }


        tv_cancel.onClick {
            shareLayout.visibility = View.GONE
        }

    }

    /**
     * Plays a ball face's video in the embedded player. The first call builds the option builder,
     * the callbacks and the fullscreen button. Later calls reuse the builder with the new url and
     * title.
     */
    fun showBallVideo(htmlInfo: HtmlInfo) {

        video_layout.visibility = View.VISIBLE

        //隐藏title
        detail_player.titleTextView.visibility = View.GONE

        //隐藏返回键
        detail_player.backButton.visibility = View.GONE

        //隐藏播放器上的控件
        detail_player.hideAllWidget()

        // A new OrientationUtils is made on each call and starts disabled. It is only enabled once
        // the video reports prepared.
        orientationUtils = OrientationUtils(this, detail_player)
        //初始化不打开外部的旋转
        orientationUtils!!.isEnable = false

        if (gsyVideoOption == null) {

            gsyVideoOption = GSYVideoOptionBuilder()

            gsyVideoOption!!.setIsTouchWiget(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setAutoFullWithSize(false)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(true)
                    .setUrl(htmlInfo.videoUrl)
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(false)
                    .setRotateWithSystem(false)
                    .setLooping(true)
                    .setVideoTitle(htmlInfo.title)
                    .setVideoAllCallBack(object : GSYSampleCallBack() {
                        override fun onPrepared(url: String?, vararg objects: Any) {
                            super.onPrepared(url, *objects)
                            //开始播放了才能旋转和全屏
                            if (orientationUtils != null) {
                                // Takes the player's rotate-with-system flag, which the builder
                                // above sets to false.
                                orientationUtils!!.isEnable = detail_player.isRotateWithSystem
                            }

                            isPlay = true
                        }

                        override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                            super.onQuitFullscreen(url, *objects)
                            if (orientationUtils != null) {
                                orientationUtils!!.backToProtVideo()
                            }
                        }
                    }).setLockClickListener { _, lock ->
                        orientationUtils?.isEnable = !lock
                    }
                    .build(detail_player)

            //设置全屏
            detail_player.fullscreenButton.onClick {
                //直接横屏
                orientationUtils?.resolveByClick()
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detail_player.startWindowFullscreen(this, true, true)
            }
            detail_player.startPlayLogic()

        } else {
            // Rebuilding the existing builder with the new url and title binds the player to the
            // new source before playback restarts.
            gsyVideoOption!!.setUrl(htmlInfo.videoUrl).setVideoTitle(htmlInfo.title).build(detail_player)
            detail_player.startPlayLogic()

        }

    }


    /**
     * @param playVideoNode 是否需要播放视频node
     */
    fun hideVideoLayout(playVideoNode: Boolean) {

        if (playVideoNode) {
            if (selectedVideoNode != null && preVideoModelIsPlay && !selectedVideoNode!!.isPlaying) {
                selectedVideoNode!!.startPlay()
            }
        }

        detail_player.postDelayed({
            detail_player.currentPlayer.release()
        }, 500)
        video_layout.visibility = View.GONE
    }


    /**
     * Leaves the player's fullscreen window first when GSYVideoManager reports that it handled
     * back. Only otherwise does the activity close.
     */
    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils!!.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPlay && !isPause) {
        }
    }


    /**
     * The device check runs before the ball config is built, so an unsupported device returns
     * early without config or its listener. The check still returns true when only ARCore is
     * unavailable.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, getColor(R.color.global_page_bg), 0)
        if (!checkIsSupportedDeviceOrFinish(this)) {
            return
        }

        config = ObjCylinderConfig(4f)
        config!!.context = this

        config!!.ifDebug = false
        config!!.listener = ballItemListener

    }


    /**
     * The X, Y and Z buttons act only when the axis actually changes. The plus and minus buttons
     * ignore an empty field, write the stepped value back to it, and send that whole field value,
     * not the step, to the controller.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.x_axis -> {
                    if (currentAxis != OperationType.AXIS_X) {
                        // Records the node's current position as the baseline for translations
                        // along the new axis, before the fields are reset to 0.0.
                        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null
                        currentAxis = OperationType.AXIS_X
                        et_trans.setText("%.1f".format(0f))
                        et_rots.setText("%.1f".format(0f))
                        freshAxiesBg();
                    }
                }
                R.id.y_axis -> {
                    if (currentAxis != OperationType.AXIS_Y) {
                        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null

                        currentAxis = OperationType.AXIS_Y
                        et_trans.setText("%.1f".format(0f))
                        et_rots.setText("%.1f".format(0f))
                        freshAxiesBg();
                    }
                }
                R.id.z_axis -> {
                    if (currentAxis != OperationType.AXIS_Z) {
                        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null

                        currentAxis = OperationType.AXIS_Z

                        et_trans.setText("%.1f".format(0f))
                        et_rots.setText("%.1f".format(0f))
                        freshAxiesBg();
                    }
                }
                R.id.trans_plus -> {
                    val inputTrans = et_trans.text.toString().trim();
                    if (inputTrans.isEmpty()) {
                        return
                    }

                    // For example, with AXIS_X and "0.0" in the field, one plus press writes "0.1"
                    // and sends TRANS_X with 0.1.
                    et_trans.setText(("%.1f").format(inputTrans.toFloat() + axiesTranslateStep))
                    axiesTranslate()
                }
                R.id.rots_plus -> {
                    val inputRot = et_rots.text.toString().trim();
                    if (inputRot.isEmpty()) {
                        return
                    }

                    et_rots.setText(("%.1f").format(inputRot.toFloat() + axiesRotationStep))
                    axiesRots()

                }
                R.id.trans_minus -> {
                    val inputTrans = et_trans.text.toString().trim();
                    if (inputTrans.isEmpty()) {
                        return
                    }

                    et_trans.setText(("%.1f").format(inputTrans.toFloat() - axiesTranslateStep))
                    axiesTranslate()
                }
                R.id.rots_minus -> {
                    val inputRot = et_rots.text.toString().trim();
                    if (inputRot.isEmpty()) {
                        return
                    }

                    et_rots.setText(("%.1f").format(inputRot.toFloat() - axiesRotationStep))
                    axiesRots()
                }

                R.id.pickup, R.id.pickup_icon -> {

                    // The flag is flipped first, so pickupModel and layDownModel see the new
                    // state. Laying down uploads the pose through modifyModel and makes the
                    // dropped position the new axis baseline.
                    hasPickUp = !hasPickUp
                    if (hasPickUp) {
                        pickup.text = "放下"
                        pickup_icon.setImageResource(R.drawable.ic_model_laydown)
                        pickupModel()
                    } else {
                        pickup.text = "拾起"
                        pickup_icon.setImageResource(R.drawable.ic_model_pickup)
                        layDownModel()

                        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null
                        var operationControllor = NodeTransformControllerAxies.getOperationControllor()
                        operationControllor.setLastTransPosition(lastTransPostion)
                    }
                }
                // The controller and the baseline are set before the ArBall check, so the ball is
                // bound too, but the panel swap is skipped for it.
                R.id.axis_control -> {
                    if (selectedNode != null) {
                        NodeTransformControllerAxies.getOperationControllor().setModel(selectedNode)

                        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null
                        var operationControllor = NodeTransformControllerAxies.getOperationControllor()
                        operationControllor.setLastTransPosition(lastTransPostion)

                        if (selectedNode is ArBall) {
                            showToast("大球不支持按轴编辑")
                            return
                        }

                        common_control_layout.visibility = View.GONE
                        axis_control_layout.visibility = View.VISIBLE

                        axis_control.setBackgroundResource(R.drawable.bg_blue_radius_5_stroke)
                        axis_control.setTextColor(getColor(R.color.main_blue))

                        common_control.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
                        common_control.setTextColor(getColor(R.color.white))
                    }

                }
                R.id.common_control -> {
                    common_control_layout.visibility = View.VISIBLE
                    axis_control_layout.visibility = View.GONE

                    common_control.setBackgroundResource(R.drawable.bg_blue_radius_5_stroke)
                    common_control.setTextColor(getColor(R.color.main_blue))

                    axis_control.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
                    axis_control.setTextColor(getColor(R.color.white))

                    // Rebinds the common controller to the current node, which may be null.
                    NodeTransformController.getOperationControllor().setModel(selectedNode)
                }
                R.id.video_close -> {
                    hideVideoLayout(true)
                }
                R.id.index_switch -> {
                    indexExpand = !indexExpand
                    if (indexExpand) {
                        recyclerView.visibility = View.VISIBLE
                        index_switch.setImageResource(R.drawable.ic_index_expand)
                    } else {
                        recyclerView.visibility = View.GONE
                        index_switch.setImageResource(R.drawable.ic_index_collapse)
                    }
                }
                R.id.options_bg -> {
                    options_icon.setImageResource(R.drawable.ar_options_sel)
                    // The dialog is built once. Each dismissal uploads the selected node's flags
                    // through modifyModel, and both the refresh below and the dismiss logging
                    // expect a node to be selected.
                    if (lookCameraDialog == null) {
                        lookCameraDialog = LookCameraDialog(111, this, arSceneView!!.scene.camera)
                        lookCameraDialog!!.setOnDismissListener {
                            options_icon.setImageResource(R.drawable.ar_options_normal)

                            modifyModel()
                            Log.d("ARScene", "selectedNode!!.model.isMove:" + selectedNode!!.model.isMove)
                            Log.d("ARScene", "selectedNode!!.model.islookcamera:" + selectedNode!!.model.isLookCamera)
                        }
                    }
                    lookCameraDialog!!.refreshCheckboxBg(selectedNode?.model!!)
                    lookCameraDialog!!.show()

                }
                R.id.confirm -> {
                    controlLayout.visibility = View.GONE
                    pickupLayout.visibility = View.GONE
                    // modifyModel runs before nochooseIndexList because it reads selectedNode, and
                    // nochooseIndexList clears it.
                    modifyModel()
                    nochooseIndexList()
                }
                R.id.cancel -> {
                    // Leaves the node selected and only removes its axis gizmo, so the node can
                    // still be saved later.
                    controlLayout.visibility = View.INVISIBLE
                    pickupLayout.visibility = View.VISIBLE

                    TDevice.hideSoftKeyboard(rootview)
                    if (selectedNode != null) {
                        selectedNode!!.removeAxis()
                    }
                }
                R.id.fine_bg -> {
                    // Fine control is refused while a node is picked up, because the per-frame
                    // follow would overwrite any fine edits.
                    if (hasPickUp) {
                        pickup_icon.setImageResource(R.drawable.ic_model_laydown)
                        showToast("请先放下模型，才能使用精细控制")
                    } else {
                        pickup_icon.setImageResource(R.drawable.ic_model_pickup)
                        controlLayout.visibility = View.VISIBLE
                        pickupLayout.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Highlights the button of currentAxis and resets the other two to the white style.
     */
    fun freshAxiesBg() {
        if (currentAxis == OperationType.AXIS_X) {
            x_axis.setTextColor(getColor(R.color.main_blue))
            y_axis.setTextColor(getColor(R.color.white))
            z_axis.setTextColor(getColor(R.color.white))

            x_axis.setBackgroundResource(R.drawable.bg_blue_radius_5_stroke)
            y_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
            z_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
        } else if (currentAxis == OperationType.AXIS_Y) {
            y_axis.setTextColor(getColor(R.color.main_blue))
            x_axis.setTextColor(getColor(R.color.white))
            z_axis.setTextColor(getColor(R.color.white))

            y_axis.setBackgroundResource(R.drawable.bg_blue_radius_5_stroke)
            x_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
            z_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
        } else if (currentAxis == OperationType.AXIS_Z) {
            z_axis.setTextColor(getColor(R.color.main_blue))
            y_axis.setTextColor(getColor(R.color.white))
            x_axis.setTextColor(getColor(R.color.white))

            z_axis.setBackgroundResource(R.drawable.bg_blue_radius_5_stroke)
            y_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
            x_axis.setBackgroundResource(R.drawable.bg_white_radius_5_stroke)
        }
    }

    /**
     * 构造model的 左侧索引集合。
     */
    fun setupIndexModelView(list: List<ArModel>) {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        indexAdapter = ARModelIndexAdapter(list)
        recyclerView.adapter = indexAdapter

        val itemMargin = TDevice.dp2px(7F).toInt()
        val decoration = SpacesItemDecoration(itemMargin, itemMargin)
        recyclerView.addItemDecoration(decoration)

        // A click is ignored while a node is picked up, and also when the item has no node in
        // nodeMap yet, for example while its download is pending or after it failed.
        indexAdapter!!.setOnItemClickListener { adapter, view, position ->

            if (hasPickUp) {
                showToast("请先放下当前模型")
                return@setOnItemClickListener
            }

            var arModelId = list[position].arModelId
            var nodes = nodeMap[arModelId]

            if (nodes == null) {
                return@setOnItemClickListener
            }

            chooseNode(nodes!!)
        }

    }

    /**
     * 注册点击事件
     */
    fun setClickListener() {
        // Back first closes the share layout if it is open, and only otherwise finishes the
        // activity.
        iv_back.onClick {
            //判断如果在分享界面以内，是返回上一级
            if (shareLayout.visibility == View.VISIBLE) {
                shareLayout.visibility = View.GONE;
                return@onClick;
            }
            finish()
        }

        // The camera and shutter buttons swap visibility, so a capture takes two taps: iv_camera
        // shows iv_take, and iv_take starts the screenshot.
        iv_camera.onClick {
            iv_take.visibility = View.VISIBLE

            it?.visibility = View.GONE
        }

        iv_take.onClick {
            iv_camera.visibility = View.VISIBLE
            it?.visibility = View.GONE
            screenshot()
        }

        index_switch.setOnClickListener(this)
        video_close.setOnClickListener(this)
        pickup.setOnClickListener(this)
        pickup_icon.setOnClickListener(this)
        options_bg.setOnClickListener(this)
        fine_bg.setOnClickListener(this)
        confirm.setOnClickListener(this)
        cancel.setOnClickListener(this)
        detailPickup.setOnClickListener(this)
        common_control.setOnClickListener(this)
        axis_control.setOnClickListener(this)

        x_axis.setOnClickListener(this)
        y_axis.setOnClickListener(this)
        z_axis.setOnClickListener(this)
        trans_plus.setOnClickListener(this)
        rots_plus.setOnClickListener(this)
        trans_minus.setOnClickListener(this)
        rots_minus.setOnClickListener(this)

        // The Done action applies the typed translation only when the field is not empty. The
        // listener returns true for every action, so the editor's default handling never runs.
        et_trans.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏键盘
                    val inputTrans = et_trans.text.toString().trim();
                    if (inputTrans.isEmpty()) {
                        showToast("请输入有效数值")
                    } else {
                        TDevice.hideSoftKeyboard(rootview)
                        axiesTranslate()
                    }
                }
                return true;
            }
        })

        et_rots.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val inputTrans = et_rots.text.toString().trim();
                    if (inputTrans.isEmpty()) {
                        showToast("请输入有效数值")
                    } else {
                        TDevice.hideSoftKeyboard(rootview)
                        axiesRots()
                    }
                }
                return true;
            }
        })
    }

    /**
     * Resets the controller's baseline to lastTransPostion before each command, then maps
     * currentAxis to a translation type and sends the typed value with the current camera.
     */
    fun axiesTranslate() {

        //设置初始位置
        var operationControllor = NodeTransformControllerAxies.getOperationControllor()
        operationControllor.setLastTransPosition(lastTransPostion)


        val inputTrans = et_trans.text.toString().trim();
        val transValue = inputTrans.toFloat();

        val finalType = when (currentAxis) {
            OperationType.AXIS_X -> OperationType.TRANS_X
            OperationType.AXIS_Y -> OperationType.TRANS_Y
            OperationType.AXIS_Z -> OperationType.TRANS_Z
            else -> OperationType.TRANS_X
        }

        NodeTransformControllerAxies.getOperationControllor().sendOperationCmd(finalType, arSceneView!!.arFrame!!.camera, transValue)
        Log.d("ARScene", "inputTrans: " + transValue)
    }


    /**
     * Maps currentAxis to ROT_X, ROT_Y or ROT_Z and sends the typed value in the same way as
     * translation, without resetting the baseline.
     */
    fun axiesRots() {
        val inputTrans = et_rots.text.toString().trim();
        val transValue = inputTrans.toFloat();

        val finalType = when (currentAxis) {
            OperationType.AXIS_X -> OperationType.ROT_X
            OperationType.AXIS_Y -> OperationType.ROT_Y
            OperationType.AXIS_Z -> OperationType.ROT_Z
            else -> OperationType.ROT_X
        }

        NodeTransformControllerAxies.getOperationControllor().sendOperationCmd(finalType, arSceneView!!.arFrame!!.camera, transValue)

    }


    /**
     * Reads the scene ids, the state and the six pose values from the extras, and keeps the field
     * defaults when there are no extras. It also gives both transform controllers this activity
     * and builds the conversion matrix from the pose values.
     */
    override fun initData(savedInstanceState: Bundle?) {

        var extras = intent.extras;
        if (extras != null) {
            sceneId = extras!!.getString("sceneId")
            quicmoId = extras!!.getString("quicmoId", "")
            sceneState = extras!!.getInt("sceneState", 2)

            px = extras!!.getFloat("px", 0F)
            py = extras!!.getFloat("py", 0F)
            pz = extras!!.getFloat("pz", 0F)
            rx = extras!!.getFloat("rx", 0F)
            ry = extras!!.getFloat("ry", 0F)
            rz = extras!!.getFloat("rz", 0F)

        }

        Log.d("ARScene", "rx/ry/rz" + rx + "/" + ry + "/" + rz + "   px/py/pz" + px + "/" + py + "/" + pz)

        //设置操作控制器所属的activity
        NodeTransformController.getOperationControllor().setAct(this)
        NodeTransformControllerAxies.getOperationControllor().setAct(this)

        //接受到的 快喵到世界坐标系的位置
        WHQuicmoToARworld.getInstance().quicmoRTToMat(rx, ry, rz, px, py, pz);


    }


    /**
     * 请求数据逻辑
     * sceneState为1或2时，先绑定快喵id，再根据场景id请求数据
     * 其他情况根据快喵id获取默认场景数据
     */
    fun requestData() {

        if (sceneState == 1 || sceneState == 2) {
            //绑定场景
            bindScene()
        } else {
            //获取默认快喵id对应的场景数据
            getDefaultScene()
        }

    }

    /**
     * Uses only the first returned SceneModel. An empty or missing list shows a toast and places
     * nothing.
     */
    fun getDefaultScene() {
        AppApi.getInstanceWithoutCache().getSceneByLid(quicmoId)
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : RxObserverFilter<BaseEntity<List<SceneModel>>>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<List<SceneModel>>?) {
                        if (responseData?.data.isNullOrEmpty()) {
                            longToast("此快喵没有设置任何展示")
                        } else {
                            // This path passes the list straight to showModels without adding it
                            // to modelList.
                            showModels(responseData!!.data[0].arModels)
                        }
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        return false
                    }
                })
    }


    /**
     * Appends the first scene's items to modelList before placing them. modelList then backs the
     * index highlight flags.
     */
    fun getSceneInfo(sceneId: String) {
        AppApi.getInstanceWithoutCache().getSceneById(sceneId)
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : RxObserverFilter<BaseEntity<List<SceneModel>>>(this) {
                    override fun onSuccess(responseData: BaseEntity<List<SceneModel>>?) {

                        if (responseData != null && responseData.data.size > 0) {

                            modelList.addAll(responseData.data[0].arModels)

                            //显示模型
                            showModels(modelList)

                        }

                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        showToast("获取展示信息失败！")
                        return false
                    }
                })
    }


    /**
     * The tracking poll. It reports whether a frame exists and whether its camera is TRACKING, and
     * mHandler either polls again after 500 ms or starts loading.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {

            val frame = arSceneView?.arFrame
            if (frame == null) {
                mHandler.sendEmptyMessage(AR_FRAME_NULL)
                return
            }
            val camera = frame.camera
            if (camera.trackingState == TrackingState.TRACKING) {
                mHandler.sendEmptyMessage(AR_INIT_COMPLETE)
            } else {
                mHandler.sendEmptyMessage(AR_INITING)
            }

        }
    }


    /**
     * Downloads a video into the video folder under the url's last path segment, adding ".mp4"
     * when the name does not contain it: "clip" becomes "clip.mp4" and "clip.mp4" stays as it is.
     * Completion places the video and then counts it, and an error only counts it.
     */
    fun downVideo(url: String, videoModel: ArModel) {
        if (url.isEmpty()) {
            showToast("视频路径为空，请重新上传")
            return
        }

        var name = url.substring(url.lastIndexOf("/") + 1, url.length)
        if (!name.contains(".mp4")) {
            name = "$name.mp4"
        }


        FileDownloader.setup(this)
        FileDownloader.getImpl().create(url)
                .setPath(PathUtil.getDownloadVideoPath(this) + name)
                .setListener(object : FileDownloadListener() {
                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun blockComplete(task: BaseDownloadTask?) {
                        super.blockComplete(task)
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        refreshProgress()
                        showToast("下载视频文件出错了，请重试")
                    }

                    override fun started(task: BaseDownloadTask?) {
                        super.started(task)
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        Log.d("ARScene", "down video path:" + task?.targetFilePath!!)
                        showVideo(task?.targetFilePath!!, videoModel)
                        refreshProgress()
                        videoLocalPathMap[url] = task?.targetFilePath!!
                    }

                }).start()

    }

    /**
     * Counts one finished item. With modelAllCount 3, the first two calls show "加载中\n1/3" and
     * "加载中\n2/3", and the third call closes the dialog.
     */
    fun refreshProgress() {
        modelLoadedCount++
        if (modelLoadedCount == modelAllCount) {
            stopProgressDialog()
        } else {
            showNewProgress("加载中\n$modelLoadedCount/$modelAllCount")
        }
    }

    /**
     * Downloads a model file under its unchanged last path segment, also into the video download
     * folder. Completion records the path, places the model and counts it, and an error only
     * counts it.
     */
    fun downArModel(url: String, arModel: ArModel) {
        if (url.isEmpty()) {
            showToast("模型路径为空，请重新上传")
            return
        }

        var name = url.substring(url.lastIndexOf("/") + 1, url.length)

        FileDownloader.setup(this)
        FileDownloader.getImpl().create(url)
                .setPath(PathUtil.getDownloadVideoPath(this) + name)
                .setListener(object : FileDownloadListener() {
                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun blockComplete(task: BaseDownloadTask?) {
                        super.blockComplete(task)
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        refreshProgress()
                        showToast("下载模型出错了，请重试")
                    }

                    override fun started(task: BaseDownloadTask?) {
                        super.started(task)
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        modelLocalPathMap[url] = task?.targetFilePath!!
                        showAnimals(arModel)
                        refreshProgress()
                    }

                }).start()
    }

    /**
     * Body for bindScene. sceneId must be non-null here.
     */
    fun createRequestBody(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["sceneId"] = sceneId!!
        map["lid"] = quicmoId
        return map;
    }

    /**
     * 绑定展示数据
     */
    fun bindScene() {
        AppApi.getInstanceWithoutCache().bindScene(requestJsonBody(this, createRequestBody()))
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this, true, true) {
                    override fun onSuccess(responseData: BaseEntity<Any>?) {
                        getSceneInfo(sceneId!!)
                    }

                    override fun onCodeError(errorCode: Int): Boolean {
                        showToast("绑定快喵id出错了")
                        return true
                    }
                })
    }

    /**
     * 获取模型的transform，然后在将快喵坐标系下的坐标转换到AR世界坐标系下
     */
    fun getArModelMatrix(arModel: ArModel): com.google.ar.sceneform.math.Matrix {
        val transform = arModel.transform;
        val matrix = WHQuicmoToARworld.getInstance().quicmoToARworld(trans2SceneFormMatrix(transform))
        Log.d("ARScene", "model transform:" + JSON.toJSONString(trans2SceneFormMatrix(transform)))

        return matrix
    }

    /**
     * Uploads the selected node's current pose. It builds a TRS matrix from the world position,
     * rotation and scale, maps it back into the quicmo frame and serializes it. Videos first drop
     * their stored correction rotation and divide out the material size that showVideo multiplied
     * in, and the ball is saved with no rotation.
     */
    fun modifyModel() {
        val parms = HashMap<String, Any?>()

        selectedNode?.let {

            val modelPosition = it.worldPosition;
            var modelRotation = it.worldRotation;
            val modelScale = it.worldScale

            if (it is ArVideo) { //视频特殊处理
                var rotation = videoRotationMap[it.model.materialId]
                Log.d("ARScene", "video name /rotation" + it.model.materialName + "/" + rotation)
                if (rotation != null) {
                    modelRotation = com.google.ar.sceneform.math.Quaternion.multiply(it.worldRotation, rotation!!.inverted())
                }

                // Undoes showVideo's scale. For example, a 2×1 material shown at scale (1.0, 0.5)
                // is saved as (0.5, 0.5).
                modelScale.x /= it.model.materialWidth.toFloat()
                modelScale.y /= it.model.materialHeight.toFloat()

            } else if (it is ArBall) { //大球保存时使用单位旋转
                modelRotation = com.google.ar.sceneform.math.Quaternion.identity()
            }

            var trsMatrix = com.google.ar.sceneform.math.Matrix()
            trsMatrix.makeTrs(modelPosition, modelRotation, modelScale);

            if (it is PhoenixModel) {

                //以下是凰的移动动画逻辑，先看是不是有移动，这个标志位
                //凰的移动是，通过设置   移动点和移动时间来做的
                parms["move"] = it.model.isMove
                if (it.model.isMove) { //凰的移动


                    // The move target is the point defaultAnimationMeters ahead along the node's
                    // local +Z axis, taken in world coordinates.
                    val animationLocalPositon = Vector3(0F, 0F, defaultAnimationMeters);
                    var animationPosition = Vector3.add(it.localToWorldDirection(animationLocalPositon), it.getWorldPosition());

                    //移动位置为 模型在前方  defaultAnimationMeters 米的位置
                    parms["moveX"] = checkNaNValues(animationPosition!!.x.toDouble())
                    parms["moveY"] = checkNaNValues(animationPosition!!.y.toDouble(), 100.0)
                    parms["moveZ"] = checkNaNValues(animationPosition!!.z.toDouble())
                    if (animationTime > 0) {
                        parms["cycle"] = animationTime
                        it.model.setCycle(animationTime)
                    }
                }


            } else {
                parms["horizontal"] = it.model.isHorizontal
            }

            var trs_ar2Quicmo = WHQuicmoToARworld.getInstance().ARworldToQuicmo(trsMatrix);
            var transform = matrix2Transform(trs_ar2Quicmo)

            parms["lookCamera"] = it.model.isLookCamera
            parms["transform"] = transform;

            AppApi.getInstanceWithoutCache().modifyArModel(it.model.arModelId, requestJsonBody(this, parms))
                    .compose(RxUtils.applySchedulers(this))
                    .subscribe(object : RxObserverFilter<BaseEntity<Any>>(this, true, true){
                        override fun onSuccess(responseData: BaseEntity<Any>?) {
                            showToast("修改成功")
                            it.model.transform = transform
                            // The cached model is updated from the sent values so that later saves
                            // and dialogs match the server. The elvis fallbacks keep the old value
                            // for keys this node type did not send, such as horizontal for a
                            // PhoenixModel.
                            it.model.isHorizontal = parms["horizontal"] as Boolean? ?: it.model.isHorizontal
                            it.model.isMove = parms["move"] as Boolean? ?: it.model.isMove
                            it.model.isLookCamera = parms["lookCamera"] as Boolean? ?: it.model.isLookCamera
                            it.model.cycle = parms["cycle"] as Double? ?: it.model.cycle

                            if(parms["moveX"]!=null){
                                it.model.moveX = parms["moveX"] as Double ?: it.model.moveX
                            }

                            if(parms["moveY"]!=null){
                                it.model.moveY = parms["moveY"] as Double ?: it.model.moveY

                            }
                            if(parms["moveZ"]!=null){
                                it.model.moveZ = parms["moveZ"] as Double ?: it.model.moveZ

                            }
                        }

                        override fun onCodeError(errorCode: Int): Boolean {
                            showToast("修改模型失败，请重试")
                            if (it is PhoenixModel) {
                                // On a failed save, a PhoenixModel is asked to recover.
                                it.recover();
                            }
                            return true

                        }
                    })
        }

        // Both fields are reset even when no node was selected.
        et_trans.setText("%.1f".format(0f))
        et_rots.setText("%.1f".format(0f))
    }

    /**
     * 显示所有ARMODel模型的入口函数
     */
    fun showModels(list: List<ArModel>) {

        //不管什么情况 展示下坐标轴
        showAxiesAtOriginal()

        if (LoginManager.getInstance().isLogin) {  //登录时显示索引
            setupIndexModelView(list);
        }

        val viewMatrix = FloatArray(16)
        arSceneView?.arFrame?.camera?.getViewMatrix(viewMatrix, 0)

        //统计videoCount
        videoCount = list.count { it.materialType == "ORDINARY_VIDEO" || it.materialType == "COMPOSITE_VIDEO" }

        modelAllCount = list.size

        var videoUrl: String? = null
        var arModelUrl: String? = null
        list.forEach {

            when (it.materialType) {
                "ORDINARY_VIDEO" -> {
                    videoBeanList.add(it)
                    videoUrl = it.urlArr[0]
                    // An item with no file to download counts as loaded straight away.
                    if (videoUrl.isNullOrEmpty()) refreshProgress()
                }
                "COMPOSITE_VIDEO" -> {
                    videoUrl = it.androidDownloadUrl
                    videoBeanList.add(it)
                    if (videoUrl.isNullOrEmpty()) refreshProgress()
                }
                "ARMODEL" -> {
                    arModelUrl = it.androidDownloadUrl
                    if (arModelUrl.isNullOrEmpty()) refreshProgress()
                }
                "CAROUSEL" -> {
                    showLoopPic(it)
                    refreshProgress()

                }
                "SIGNAGE" -> {
                    showBrand(it)
                    refreshProgress()

                }
                "ARBALL" -> {   //显示大球
                    showARBall(it)
                    refreshProgress()
                }
            }

            if (!videoUrl.isNullOrEmpty()) {
                downVideo(videoUrl!!, it)
                // videoUrl and arModelUrl are declared outside the loop, so they are cleared after
                // each launch. Otherwise the next item would download the same file again.
                videoUrl = ""
            }
            if (!arModelUrl.isNullOrEmpty()) {
                downArModel(arModelUrl!!, it)
                arModelUrl = ""
            }
        }

        //第一次进入初始化不应该选中任何东西
        coordinator.selectNode(null)
    }

    /**
     * 拾起模型
     */
    fun pickupModel() {
        if (selectedNode != null) {
            hasPickUp = true

            val cameraVector = arSceneView?.scene?.camera?.worldPosition
            pickUpPosition = cameraVector!!

            val nodeVector = selectedNode!!.worldPosition
            selectNodePosition = nodeVector

            getPickupMatrix();
        }
    }


    /**
     * Stores the inverse of the camera pose and the node's world TRS as they are at this moment.
     * calculateMoveMatrix combines the two on every frame.
     */
    fun getPickupMatrix() {
        //记录下pickup的matrix

        val viewMatrix = FloatArray(16)
        arSceneView!!.arFrame?.camera?.pose?.inverse()?.toMatrix(viewMatrix, 0);
        pickupCameraInverse = Matrix(viewMatrix);

        if (selectedNode != null) {
            val tempMatrix = com.google.ar.sceneform.math.Matrix()
            tempMatrix.makeTrs(selectedNode!!.worldPosition, selectedNode!!.worldRotation, selectedNode!!.worldScale)
            pickupModelMatrix = tempMatrix
        }

    }

    /**
     * Clears the follow flag before uploading, so no later frame moves the node after its pose is
     * read.
     */
    fun layDownModel() {
        hasPickUp = false
        modifyModel()
    }

    /**
     * 这里是arUpdate 在每次 frame刷新的时候，都要对选中模型的位置进行移动
     */
    private fun onArUpdate() {

        if (hasPickUp) {
            calculateMoveMatrix(selectedNode!!)
        }

        phoenixList.forEach {
            it.doGlbAnimation()
        }

    }

    /**
     * Computes new = C_now · C_pick⁻¹ · M_pick, which keeps the node fixed relative to the camera.
     * If the camera moves 1 m sideways without turning, the node moves the same 1 m. Scale is
     * extracted first because the rotation extraction takes it, and syncAxis keeps the gizmo on
     * the node.
     */
    fun calculateMoveMatrix(moveNode: Nodes) {

        //找出当前相机的matix
        val cameraPose = FloatArray(16)
        arSceneView!!.arFrame?.camera?.pose?.toMatrix(cameraPose, 0);
        val cameraMatrix = Matrix(cameraPose);


        val newModelMatrix = com.google.ar.sceneform.math.Matrix()
        val tempModelMatrix = com.google.ar.sceneform.math.Matrix()

        com.google.ar.sceneform.math.Matrix.multiply(pickupCameraInverse, pickupModelMatrix, tempModelMatrix)
        com.google.ar.sceneform.math.Matrix.multiply(cameraMatrix, tempModelMatrix, newModelMatrix)


        var scales = getModelShowScale(newModelMatrix)
        moveNode.worldScale = scales
        moveNode.worldRotation = getModelShowRotation(moveNode.worldScale, newModelMatrix)
        moveNode.worldPosition = getModelShowPosition(newModelMatrix);
        moveNode.syncAxis()
    }

    /**
     * 将trnasform转成matrix，并把世界坐标系到AR-form的坐标下（显示到真实场景中），显示ArModel模型
     */
    fun showAnimals(model: ArModel) {
        //将arMdoel的坐标系和AR-form坐标系统一起来
        val modelNode = AnchorNode()
        val modelMatrix = getArModelMatrix(model);
        val modelPosition = getModelShowPosition(modelMatrix)

        //定义锚点的世界位置
        modelNode.worldPosition = modelPosition

        val phoenixModel = PhoenixModel(mHandler, this, coordinator, model)
        nodeMap[model.arModelId] = phoenixModel

        phoenixList.add(phoenixModel)

        Log.d("ARScene", "AR模型的位置:" + modelNode.worldPosition)
        // 设置模型的位置
        phoenixModel.attach(modelNode, arSceneView?.scene!!)

        phoenixModel.worldScale = getModelShowScale(modelMatrix)
        phoenixModel.worldRotation = getModelShowRotation(phoenixModel.worldScale, modelMatrix)
        Log.d("ARScene", "AR模型的旋转:" + phoenixModel.worldRotation)

        //未登录时，5秒后开始移动动画
        if (model.isMove && !LoginManager.getInstance().isLogin) {
            mHandler.postDelayed({
                phoenixModel.startAnimation(phoenixModel.worldPosition)
            }, 5000)

        }

        Log.d("ARScene", "AR模型的缩放:" + phoenixModel.worldScale)

    }


    /**
     * 显示视频模型
     */
    fun showVideo(path: String, videoBean: ArModel) {
        localVideoRotation = getVideoRotation(path)


        whRatio = videoBean.materialWidth.toDouble() / videoBean.materialHeight.toDouble()

        //锚点用于定位视频的位置
        val contentNode = AnchorNode()
        val modelMatrix = getArModelMatrix(videoBean);
        val modelPosition = getModelShowPosition(modelMatrix)

        //定义锚点的世界位置
        contentNode.worldPosition = modelPosition

        val videoNode = ArVideo(this, coordinator, videoBean, path)
        videoNodeList.add(videoNode)

        // The check is by position in videoBeanList, not by which download finishes first, so the
        // first listed video becomes the default selection once it arrives.
        if (videoBeanList[0] == videoBean) {//当加载第一个video成功时，将这个模型作为选中模型
            selectedVideoNode = videoNode
        }

        nodeMap[videoBean.arModelId] = videoNode

        //拿出matrix的缩放，再此基础上，对应设置刚体的缩放
        var modalScales = getModelShowScale(modelMatrix)

        videoNode.attach(contentNode, arSceneView?.scene!!)

        var width = videoBean.materialWidth.toDouble();
        var height = videoBean.materialHeight.toDouble()
        // Horizontal videos get no rotation from the transform. For the others, a file rotation of
        // 90 or 270 degrees adds a -rotation spin about Z, which is recorded for modifyModel. A
        // rotation of 0 or 180 uses the transform's rotation unchanged.
        if (!videoBean.isHorizontal) {
            Log.d("ARScene", "视频的localVideoRotation:" + localVideoRotation)

            if (localVideoRotation % 180 != 0) {

                var rotation = com.google.ar.sceneform.math.Quaternion.axisAngle(com.google.ar.sceneform.math.Vector3(0f, 0f, 1f), -localVideoRotation.toFloat())

                videoRotationMap[videoBean.materialId] = rotation

                //有偏移，需要旋转到真实位置，所以需要将被旋转后的向量结果  再转到之前
                videoNode.worldRotation = com.google.ar.sceneform.math.Quaternion.multiply(getModelShowRotation(modalScales, modelMatrix), rotation)
            } else {
                videoNode.worldRotation = getModelShowRotation(modalScales, modelMatrix)
            }

        }


        //动态设置长宽  目前显示为一个平面 所以将z轴上的scale 数据覆盖
        videoNode.worldScale = Vector3(width.toFloat() * modalScales.x, height.toFloat() * modalScales.y, 1f)

    }

    /**
     * 显示ARBall模型
     */
    fun showARBall(model: ArModel) {
        detailDialog = BallFaceDialog(this)
        ball = model
        config!!.objCylinderAdapter = ObjCylinderAdapter(this, initBallFaceData(model))

        //延迟500毫秒显示大球
        val msg = mHandler.obtainMessage()
        msg.what = SHOW_BALL
        mHandler.sendMessageDelayed(msg, 500)

    }

    /**
     * 显示坐标轴，辅助识别方向
     */
    fun showAxiesAtOriginal() {
        if (LoginManager.getInstance().isLogin) { //登录时加载坐标轴

            //将arMdoel的坐标系和AR-form坐标系统一起来
            val modelNode = AnchorNode()
            val modelMatrix = WHQuicmoToARworld.getInstance().quicmoToARworld(trans2SceneFormMatrix(matrix2Transform(com.google.ar.sceneform.math.Matrix())));


            val modelPosition = getModelShowPosition(modelMatrix)
            modelNode.worldPosition = modelPosition

            val videoNode = AxisModel(this, coordinator, ArModel())

            videoNode.attach(modelNode, arSceneView?.scene!!)

            videoNode.worldScale = Vector3.one().scaled(0.1f)
            videoNode.worldRotation = getModelShowRotation(videoNode.worldScale, modelMatrix)
        }

    }

    /**
     * 显示轮播图
     */
    fun showLoopPic(model: ArModel) {
        //将arMdoel的坐标系和AR-form坐标系统一起来
        val modelNode = AnchorNode()
        val modelMatrix = getArModelMatrix(model);
        val modelPosition = getModelShowPosition(modelMatrix)
        //定义锚点的世界位置
        modelNode.worldPosition = modelPosition


        val videoNode = ArBanner(this, coordinator, model)
        nodeMap[model.arModelId] = videoNode

        videoNode.attach(modelNode, arSceneView?.scene!!)
        videoNode.worldScale = getModelShowScale(modelMatrix)

        if (!model.isHorizontal) {
            videoNode.worldRotation = getModelShowRotation(videoNode.worldScale, modelMatrix)
        }

        bannerList.add(videoNode)

    }


    /**
     * 显示球体模型
     */
    fun showSphereDebug(model: ArModel) {

        val sphereNode = AnchorNode()
        //定义锚点的世界位置
        sphereNode.worldPosition =  getModelShowPosition(getArModelMatrix(model))


        val videoNode = Sphere(this, coordinator, model)
        videoNode.attach(sphereNode, arSceneView?.scene!!)

    }


    /**
     * 显示品牌模型
     */
    fun showBrand(model: ArModel) {
        //将arMdoel的坐标系和AR-form坐标系统一起来
        val modelNode = AnchorNode()
        val modelMatrix = getArModelMatrix(model);
        val modelPosition = getModelShowPosition(modelMatrix)
        //定义锚点的世界位置
        modelNode.worldPosition = modelPosition

        val videoNode = ShopBrand(this, coordinator, model)
        nodeMap[model.arModelId] = videoNode

        videoNode.attach(modelNode, arSceneView?.scene!!)
        videoNode.worldScale = getModelShowScale(modelMatrix)

        if (!model.isHorizontal) {
            videoNode.worldRotation = getModelShowRotation(videoNode.worldScale, modelMatrix)
        }
    }


    /**
     * Restarts the AR session and the ball animation. If the camera is not available, the
     * exception is swallowed and the ball animation restart is skipped with it.
     */
    override fun onResume() {
        super.onResume()
        try {
            arSceneView?.resume()
            ballNode?.startAnimation()
        } catch (ex: CameraNotAvailableException) {
        }


    }


    override fun onPause() {
        super.onPause()

        arSceneView?.pause()
        ballNode?.stopAnimation()
    }

    /**
     * Stops the handler work first, then releases the players, banners, videos and animations. It
     * unbinds both controllers and detaches every node in nodeMap, and frees Sceneform resources
     * last, after the nodes are detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Ends the tracking poll, the pending ball and animation messages and the screenshot thread.
        screenshotHandler.looper.quitSafely()
        mHandler.removeCallbacksAndMessages(null)

        if (isPlay) {
            detail_player.currentPlayer.release()
        }
        if (orientationUtils != null)
            orientationUtils!!.releaseListener()

        bannerList.forEach { it.releaseBanner() }
        videoNodeList.forEach { it?.releaseVideo() }

        ballNode?.stopAnimation()

        phoenixList.forEach { it?.stopAnimation() }

        //解绑操作中心
        NodeTransformController.getOperationControllor().destroyModel()
        NodeTransformControllerAxies.getOperationControllor().destroyModel()

        nodeMap.forEach {
            it.value.detach()
        }
        ArSceneView.destroyAllResources()


    }

    /**
     * The update listener drives onArUpdate on every frame. The peek touch listener sees each
     * touch before the nodes do and hands it to the coordinator.
     */
    private fun initAr() {
        arSceneView?.scene?.apply {
            addOnUpdateListener {
                this@ARSceneActivity.onArUpdate()
            }
            addOnPeekTouchListener { result, event ->
                coordinator.onTouch(result, event)
            }

        }
    }


    /**
     * Selects a node for editing. The long-press move, rotate and scale buttons are bound to the
     * current camera. A previously selected, different node is saved first, while selectedNode
     * still points to it, and the fields are then reset.
     */
    fun chooseNode(node: Nodes) {

        leftTrans.setOperators(LongPressImageButton.LONG_LEFT, arSceneView!!.arFrame!!.camera)
        rightTrans.setOperators(LongPressImageButton.LONG_RIGHT, arSceneView!!.arFrame!!.camera)
        upTrans.setOperators(LongPressImageButton.LONG_UP, arSceneView!!.arFrame!!.camera)
        downTrans.setOperators(LongPressImageButton.LONG_DOWN, arSceneView!!.arFrame!!.camera)
        leftRot.setOperators(LongPressImageButton.LONG_LEFTROTATION, arSceneView!!.arFrame!!.camera)
        rightRot.setOperators(LongPressImageButton.LONG_RIGHTROTATION, arSceneView!!.arFrame!!.camera)
        implify.setOperators(LongPressImageButton.LONG_IMPLIFY, arSceneView!!.arFrame!!.camera)
        reduce.setOperators(LongPressImageButton.LONG_REDUCE, arSceneView!!.arFrame!!.camera)


        if (selectedNode != null && selectedNode != node) {
            selectedNode!!.removeAxis()
            modifyModel()

            et_trans.setText("%.1f".format(0F))
            et_rots.setText("%.1f".format(0F))

        }

        //选中当前的模型
        setSeletedNode(node)

        pickupLayout.visibility = View.VISIBLE



        refreshIndexList(node)


        // The ball cannot be edited by axis, so an open axis panel is swapped back to the common
        // one.
        if (node is ArBall) {
            if (axis_control_layout.visibility == View.VISIBLE) {
                common_control_layout.visibility = View.VISIBLE
                axis_control_layout.visibility = View.GONE
            }
        }
    }


    /**
     * Marks the modelList entry whose model equals the node's model and clears all the others.
     */
    fun refreshIndexList(node: Nodes) {//index
        modelList.forEach {
            if (it == node.model) {
                it.isIndexChoose = true
            } else {
                it.isIndexChoose = false
            }
        }

        indexAdapter?.notifyDataSetChanged()
    }

    /**
     * Removes the gizmo, clears the selection and clears all index highlights. Callers that save
     * must call modifyModel before this.
     */
    fun nochooseIndexList() {
        selectedNode?.removeAxis()
        selectedNode = null

        modelList.forEach {
            it.isIndexChoose = false
        }

        indexAdapter?.notifyDataSetChanged()
    }


    /**
     * 设置选中的模型
     */
    fun setSeletedNode(seletedNode: Nodes?) {
        this.selectedNode = seletedNode!!

        NodeTransformController.getOperationControllor().setModel(selectedNode)

        NodeTransformControllerAxies.getOperationControllor().setModel(selectedNode)

        lastTransPostion = if (selectedNode != null) selectedNode!!.worldPosition else null
        var operationControllor = NodeTransformControllerAxies.getOperationControllor()
        operationControllor.setLastTransPosition(lastTransPostion)


        selectedNode!!.addAxis()   //显示坐标轴

        //选中
        selectedNode!!.select()


    }

    /**
     * Clears the default video so that the next logged-out tap adopts the video that was tapped.
     */
    fun whenLoadVideoFail() {
        selectedVideoNode = null
    }


    /**
     * For logged-in users, this selects the focused node unless a node is picked up or the target
     * is null or the axis gizmo. For other users it toggles video playback. With more than one
     * video, tapping another video pauses the old one and plays the new one, and tapping the same
     * video toggles it. With one video or none, selectedVideoNode is toggled whichever video was
     * tapped.
     */
    fun onNodeFocused(focused: Nodes?) {
        if (LoginManager.getInstance().isLogin) {

            if (!hasPickUp) {

                if (focused == null || focused is AxisModel) {
                    return
                }

                chooseNode(focused)
                if (focused is ArBall) {
                    if (axis_control_layout.visibility == View.VISIBLE) {
                        common_control_layout.visibility = View.VISIBLE
                        axis_control_layout.visibility = View.GONE
                    }
                }

            } else {
                toast("请先放下当前模型")
            }
        } else {
            if (focused is ArVideo) {
                // Tapping a video closes the ball-video player first, which may resume the
                // selected video before the toggle below runs.
                if (video_layout.visibility == View.VISIBLE) {
                    hideVideoLayout(true)
                }

                if (videoCount > 1) {

                    if (selectedVideoNode != null) {
                        if (selectedVideoNode!!.model != focused.model) {

                            selectedVideoNode!!.pause()
                            selectedVideoNode = focused;
                            selectedVideoNode!!.startPlay()

                            preVideoModelIsPlay = true;
                        } else {
                            if (!selectedVideoNode!!.isPlaying) {

                                preVideoModelIsPlay = true;
                                selectedVideoNode!!.startPlay()
                            } else {

                                preVideoModelIsPlay = false;
                                selectedVideoNode!!.pause()
                            }
                        }
                    } else {
                        Log.d("ARScene", "selectedVideoNode == null")
                        selectedVideoNode = focused;
                        if (!selectedVideoNode!!.isPlaying) {
                            Log.d("ARScene", "5555 node.modelid::" + focused.model.materialId)
                            preVideoModelIsPlay = true;
                            selectedVideoNode!!.startPlay()
                        }

                    }

                } else {
                    if (selectedVideoNode != null) {
                        if (selectedVideoNode!!.isPlaying) {
                            preVideoModelIsPlay = false;
                            selectedVideoNode!!.pause()

                        } else {
                            preVideoModelIsPlay = true;
                            selectedVideoNode!!.startPlay();
                        }
                    }

                }

            }
        }

    }


    /**
     * The Coordinator constructor requires this callback, and the body does nothing.
     */
    public fun onNodeSelected(old: Nodes? = coordinator.selectedNode, nodes: Nodes?) {


    }

    /**
     * Tapping the scene only deselects, and only for logged-in users who have nothing picked up
     * while the camera is tracking. A hit on a plane inside its polygon, or on a feature point,
     * also hides the pick-up panel and clears the selection. A miss clears only the coordinator's
     * selection.
     */
    fun onArTap(motionEvent: MotionEvent) {


        if (!LoginManager.getInstance().isLogin) {
            return
        }

        if (hasPickUp) {
            return;
        }
        val frame = arSceneView?.arFrame ?: return
        if (frame.camera.trackingState != TrackingState.TRACKING) {
            return
        }

        val hits = frame.hitTest(motionEvent)
        val hit = hits.firstOrNull {
            val trackable = it.trackable
            trackable is Plane && trackable.isPoseInPolygon(it.hitPose) || trackable is Point
        }

        if (hit != null) {
            coordinator.selectNode(null)  //取消选中
            pickupLayout.visibility = View.GONE
            nochooseIndexList()
        } else {
            coordinator.selectNode(null)
        }
    }


    /**
     * Returns false below Android N or below OpenGL ES 3.0, where glEsVersion such as "3.2" is
     * parsed as a number. When ARCore is not supported and installed, it only shows a dialog and
     * still returns true, and it never calls finish itself.
     */
    fun checkIsSupportedDeviceOrFinish(activity: BaseActivity): Boolean {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            toast("您的手机操作系统需要在N或N以上")
            return false
        }
        val openGlVersionString = (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .deviceConfigurationInfo
                .glEsVersion
        // For example, "2.0" is below 3.0 and fails this check, while "3.1" passes.
        if (openGlVersionString.toDouble() < 3.0) {
            toast("手机的OpenGL ES 库需要在3.0或以上");
            return false
        }
        if (ArCoreApk.getInstance().checkAvailability(this) != ArCoreApk.Availability.SUPPORTED_INSTALLED) {
            //ARCore不可用时提示

            tipDialog = ScanTipDialog(activity)
            tipDialog!!.setMsg(false, "本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。")
            tipDialog!!.show()

        }


        return true
    }


    /**
     * Layout whose views the synthetic accessors used throughout this class refer to.
     */
    override fun getContentView(): Int {
        return R.layout.activity_scene
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }

    override fun isToolbarEnable(): Boolean {
        return false
    }

    override fun isToolbarTransparent(): Boolean {
        return true
    }


    /**
     * Handles a click on a ball face at a given row and column. A face with a video url pauses a
     * video the user left playing and opens the player. A face without a video hides the player
     * and shows the detail dialog. A face with no html info only hides the player.
     */
    var ballItemListener: ArBallOnItemClickListener = object : ArBallOnItemClickListener {

        override fun onItemClicked(row: Int, column: Int, node: Node) {

            if (config!!.objCylinderAdapter != null) {
                var htmlInfo = config!!.objCylinderAdapter!!.getItemHtml(row, column)
                if (htmlInfo != null && htmlInfo.htmlInfo != null) {
                    if (!htmlInfo.htmlInfo.videoUrl.isNullOrEmpty()) {//若有视频，显示视频控件

                        if (preVideoModelIsPlay) {//若大球前存在视频播放，则暂停视频
                            selectedVideoNode?.pause()
                        }

                        showBallVideo(htmlInfo.htmlInfo)

                    } else {
                        //显示详情对话框
                        hideVideoLayout(false)
                        detailDialog!!.freshDetail(htmlInfo)
                        detailDialog!!.show()

                    }
                } else {
                    hideVideoLayout(false)
                }
            }
        }

    }

    /**
     * Starts as true, which matches the index list being visible for logged-in users. index_switch
     * flips it.
     */
    var indexExpand: Boolean = true

}
