/*
 * Runs a scanning screen that starts the QuicmoManager SDK, draws each batch of detected codes
 * onto a transparent surface through QuickmoUtils, and opens ARSceneActivity for the first
 * accepted hit. A hit arrives in onScanOk. That path checks two things in order: the overlay
 * permission, then ARCore availability. If both pass, it stops scanning, shows a full-screen
 * progress overlay and passes the code's pose as extras. onResume re-arms the one-hit latch,
 * restarts the SDK, scan animation and banner, and schedules a five-second hint. onPause cancels
 * the hint and stops those three. On creation the activity also requests runtime permissions and
 * queries the server for login availability and app version.
 */
package com.calmerel.sucailib.ui.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.ar.core.ArCoreApk
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calmerel.base.base.BaseActivity
import com.calmerel.base.entity.BaseEntity
import com.calmerel.base.http.RxObserverFilter
import com.calmerel.base.utils.KJActivityStack
import com.calmerel.base.utils.RxUtils
import com.calmerel.base.utils.SPutils
import com.calmerel.base.utils.StatusBarUtil
import com.calmerel.base.utils.TDevice
import com.calmerel.lightidlib.engine.QuicmoInfo
import com.calmerel.lightidlib.engine.QuicmoManager
import com.calmerel.lightidlib.engine.SdkException
import com.calmerel.lightidlib.interfaces.QuicmoCallBack
import com.calmerel.sucailib.R
import com.calmerel.sucailib.api.AppApi
import com.calmerel.sucailib.ui.adapter.GuideAdapter
import com.calmerel.sucailib.ui.model.BannerBean
import com.calmerel.sucailib.ui.model.PermissionTip
import com.calmerel.sucailib.ui.model.VersionBean
import com.calmerel.sucailib.ui.widget.InstallArDialog
import com.calmerel.sucailib.ui.widget.ScanTipDialog
import com.calmerel.sucailib.ui.widget.UpdateDialog
import com.calmerel.sucailib.util.QuickmoUtils
import com.calmerel.sucailib.util.installApk
import com.calmerel.sucailib.util.uploadCustomEvent
import com.calmerel.sucailib.widget.ScanSurfaceView
import com.calmerel.sucailib.widget.SweepProgressView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import java.io.File
import java.util.Objects
import kotlinx.android.synthetic.main.activity_scan.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ScanActivity : BaseActivity(), QuickmoUtils.ScanResult,QuickmoUtils.ScanCallback {

    /**
     * Both values are read from intent extras in initData and forwarded unchanged to
     * ARSceneActivity. sceneState 0 is also the only value that lets the login button open
     * LoginActivity.
     */
    var sceneId:String = ""
    var sceneState:Int = 0

    /**
     * 系统View
     */
    var mWindowManager: WindowManager? = null
    var mSurfaceHolder: SurfaceHolder?=null

    /**
     * A new instance is created in every onStart, which runs before onResume, so the non-null
     * assertions in onResume and in the hint runnable hold.
     */
    var utils: QuickmoUtils? = null
    /**
     * Holds the hit from onScanOk so that onActivityResult can finish launching the AR scene after
     * the overlay settings page returns.
     */
    var quicmo: QuicmoInfo? = null

    var animator: ObjectAnimator? = null
    var tipDialog: ScanTipDialog? = null
    var versionDialog : UpdateDialog? = null
    var installDialog : InstallArDialog? = null
    /**
     * Starts false and stays false until canLogin gets a response; a code error sets it back to
     * false.
     */
    var loginFlag = false
    var checkQuicmoRunnable: Runnable?=null
    /**
     * Set true by the first download progress callback and cleared on success or error, so
     * pressing the install dialog's confirm button again shows a toast instead of starting a
     * second download.
     */
    var isDowning = false
    /**
     * Latch that lets onScanOk act only once per resume; later hits are ignored until onResume
     * clears it.
     */
    var hasEnterCenter = false
    val arcorePluginUrl = "https://files.example/google/service/ar/1.23.0/apk/Google_Play_Services_for_AR_1.23.0.apk"
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     * Messages are not processed beyond the default; the handler only schedules the hint check and
     * the overlay progress ticks.
     */
    val handler = @SuppressLint("HandlerLeak")
    object :Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
        }
    }

    override fun onStart() {
        super.onStart()

        // The activity is handed to QuickmoUtils and also registered as its callback, which is how
        // onScanOk and freshScanText get called.
        utils = QuickmoUtils(this,this)
        /**
         * 设置扫描结果监听回调
         */
        utils!!.setCallback(this)
        // Must run before drawing, because it makes the surface translucent and on top, so drawn
        // code outlines appear over the rest of the layout.
        initSurfaceView()

        StatusBarUtil.setColor(this,getColor(R.color.global_page_bg), 0)
    }
    override fun getContentView(): Int = R.layout.activity_scan

    override fun hasStatusBar(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }
    override fun isToolbarEnable(): Boolean {
        return false
    }
    override fun onResume() {
        super.onResume()
        // Resetting the counter lets the next progress overlay count from 0 again. Clearing the
        // latch lets a new hit be handled after returning from the AR scene.
        progressValue = 0
        hasEnterCenter = false
        utils!!.setStopDraw(false)
        // The SDK is restarted here because onPause stops it through stopScan.
        QuicmoManager.start(this,mCallback)

        /**
         * 如果超过5秒钟，没扫出来：就要进行引导
         *
         */
        checkQuicmoRunnable = Runnable{
            // The hint shows only if nothing was detected within 5000 ms. onPause removes the
            // runnable so it cannot fire on a hidden screen.
            if(!utils!!.isDetectQuicmo()){
                showToast("请看指引轮播图")
            }
        }
        handler.postDelayed(checkQuicmoRunnable,5000)
        doScanAnimation()
        banner.start()
    }

    /**
     * Vibrates for 100 ms. On API 26 and newer it uses a one-shot VibrationEffect with alarm audio
     * attributes; older versions use the duration-only overload.
     */
    fun vibrate(){
        var vibrator:Vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        //deprecated in api 26
        if (TDevice.getAndroidSDKVersion() >= 26) {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            var vibrationEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect,audioAttributes)
        }else{
            vibrator.vibrate(100)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showProgressWindow(){
        // Without overlay permission it only opens the settings page with request code 0.
        // onActivityResult ignores that code, so no overlay is shown on this call.
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, 0)
        } else {

            //这里使用系统的WindowManager
            mWindowManager = getSystemService(Service.WINDOW_SERVICE) as WindowManager
            // The view is added to the system WindowManager rather than to this activity's layout,
            // so it stays above the ARSceneActivity that is started right after.
            val view: View = LayoutInflater.from(this).inflate(R.layout.window_scan_progress, null)
            val progress:SweepProgressView = view.findViewById(R.id.progress)
            val banner_full:Banner<BannerBean, GuideAdapter> = view.findViewById(R.id.banner)

            val params = banner_full.layoutParams
            // The width is the screen width minus 42dp, and the height keeps a 335:204 ratio. For
            // example, a 1080 px screen at density 3 gives 1080 − 126 = 954 px wide and 204 × 954
            // / 335 ≈ 580 px high.
            val params_width = TDevice.getScreenWidth().toFloat() - TDevice.dp2px(42f)
            params.width = params_width.toInt()
            params.height = (204*params_width/335).toInt()
            banner_full.layoutParams = params

            banner_full.setAdapter(GuideAdapter(BannerBean.getHelpData()))

            banner_full.setIndicator(CircleIndicator(this@ScanActivity))

            banner_full.setLoopTime(3000)
            val params_window = WindowManager.LayoutParams()

            // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O; older versions
            // use TYPE_SYSTEM_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params_window.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                params_window.type=WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            params_window.format = PixelFormat.RGBA_8888
            params_window.gravity = Gravity.TOP or Gravity.LEFT
            params_window.width = WindowManager.LayoutParams.MATCH_PARENT
            params_window.height = WindowManager.LayoutParams.MATCH_PARENT

            params_window.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
            params_window.x = 0
            params_window.y =0
            mWindowManager!!.addView(view, params_window)

            progress.setProgress(0)

            // The first tick comes after 300 ms, then one every 30 ms. Each tick raises
            // progressValue by 1 until it reaches 100, so the overlay lives about 300 + 99 × 30 =
            // 3270 ms before it is removed.
            handler.postDelayed(object :Runnable{
                override fun run() {

                    progressValue++
                    progress.setProgress(progressValue)
                    if(progressValue<100){
                        handler.postDelayed(this,30)
                    }else{
                        //不管是否被点击，超过时间移除
                        mWindowManager!!.removeView(view)
                    }
                }

            }, 300)
        }
    }

    /**
     * Shared between the overlay ticker and onResume; it is reset to 0 on each resume so the next
     * overlay starts empty.
     */
    var progressValue = 0

    var step = 2
    /**
     * These evaluate once at construction: runTimes = 100 / 2 = 50 and delayeUnit = 3000 / 50 =
     * 60. Changing step later does not recompute them.
     */
    var runTimes = 100 / step
    var delayeUnit = 3000 / runTimes

    override fun onScanOk(quicmo: QuicmoInfo) {
        // The latch is set before any permission or ARCore check. If the launch stops at a dialog,
        // further hits are still ignored until the next resume.
        if(!hasEnterCenter){
            vibrate()
            uploadCustomEvent("scan_page", hashMapOf())
            hasEnterCenter = true
            this.quicmo = quicmo
            // Without overlay permission it asks for it with request code 1001. onActivityResult
            // then continues with the hit saved in quicmo.
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, 1001)
            } else {
                startARSceneActivity(quicmo)
            }
        }

    }

    /**
     * Continues only when checkArCoreInstalled returns true; otherwise that method has already
     * shown an install dialog or a toast. Scanning is stopped before the overlay and launch, so
     * the SDK and animation do not keep running behind the AR scene.
     */
    fun startARSceneActivity(quicmo :QuicmoInfo){
        // 跳转到图片识别流程， 一般是跳ar 渲染页面
        if(checkArCoreInstalled()){
            stopScan()
            showProgressWindow()
            var translation = quicmo.translationInfos
            var rotaion = quicmo.rotaionInfos
            // The code id is sent as a string, the translation parts value1..value3 as px, py, pz,
            // and the rotation parts as rx, ry, rz.
            startActivity<ARSceneActivity>("quicmoId" to "${quicmo.quicmo}","sceneId" to sceneId,"sceneState" to sceneState,
                "px" to translation.value1, "py" to translation.value2,"pz" to translation.value3,"rx" to rotaion.value1,"ry" to rotaion.value2,"rz" to rotaion.value3)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The overlay settings page answers no result, so the permission itself is checked.
        if(requestCode==1001&&Settings.canDrawOverlays(this)){
            // quicmo is always assigned in onScanOk before request 1001 is started, which is why
            // the assertion is expected to hold on this path.
            startARSceneActivity(quicmo!!)
        }
    }

    override fun freshScanText(statusStr: String) {

        // Writes the status string it receives into the scan_status text view.
        findViewById<TextView>(R.id.scan_status).setText(statusStr)
    }

    /**
     * 扫描结果回调接口
     */
    private val mCallback = object : QuicmoCallBack {
        // Remembers the previous status so an error is reported only when the code changes. For
        // example, the sequence A, A, CORRECT, A reports A twice: once at the first A and again
        // after CORRECT.
        private var mLastStatusCode = 0
        override fun result(statusCode: Int, quicmoList: MutableList<out QuicmoInfo>?) {

                if (statusCode != SdkException.StatusCode.CORRECT.ordinal) {
                    if(mLastStatusCode!=statusCode) {
                        toastScanError(statusCode)
                    }

                }
            mLastStatusCode = statusCode
            // Drawing is posted to the UI thread and receives both the surface holder and the
            // list, which may be null.
            runOnUiThread(Runnable {
                //将快码信息绘制到Canvas上
                utils?.drawView(findViewById<ScanSurfaceView>(R.id.mSurfaceView)?.holder,quicmoList)

            })
        }

    }

    override fun onPause() {
        super.onPause()
        // Removes the runnable stored by the latest onResume, so the hint cannot fire after the
        // screen is paused.
        handler.removeCallbacks(checkQuicmoRunnable)
        stopScan()
    }

    /**
     * Each call creates a new animator that moves scan_scroll from 0 to 110dp over 2000 ms,
     * repeating forever after a 100 ms delay. stopScanAnimation cancels it.
     */
    fun doScanAnimation(){
        var scanScroll: ImageView? = findViewById(R.id.scan_scroll)
        animator = ObjectAnimator.ofFloat(scanScroll, "translationY", 0f, TDevice.dp2px(110f))
        if (null != animator) {
            animator!!.setDuration(2000)
            animator!!.repeatCount = ObjectAnimator.INFINITE
            animator!!.startDelay = 100
            animator!!.start()
        }
    }

    /**
     * 在停止扫描的时候记得取消动画
     */
    fun stopScanAnimation(){
        if (null != animator) {
            animator!!.cancel()
        }
    }

    /**
     * The server checks and the permission request start here, once per creation, while scanning
     * itself is started and stopped in onResume and onPause.
     */
    override fun initWidget(savedInstanceState: Bundle?) {

        showBack("")
        setTitle("")
        canLogin()
        checkUpdate()
        logintBtn.onClick {
            // Opens login only after the server allowed it and only for sceneState 0.
            if(loginFlag&&sceneState==0)
                startActivity<LoginActivity>()
        }

        /**
         * banner
         */
        (banner as Banner<BannerBean, GuideAdapter>).setAdapter(GuideAdapter(BannerBean.getHelpData()))

        banner.setIndicator(CircleIndicator(this));

        banner.setLoopTime(3000)

        progress.setProgress(0)

        tipDialog = ScanTipDialog(this)

        askPermmission()

        /**
         * 调整banner 的图片位置
         */
            val params = banner.layoutParams
            // Uses the same sizing as the overlay banner in showProgressWindow, so both guide
            // banners have matching dimensions.
            val params_width = TDevice.getScreenWidth().toFloat() - TDevice.dp2px(42f)
            params.width = params_width.toInt()
            params.height = (204*params_width/335).toInt()
            banner.layoutParams = params

        about.onClick {
            startActivity<SettingsActivity>()
        }
    }

    /**
     * requestEach emits one result per requested permission. Denied ones are mapped to tips, and
     * each storage or location pair shares a single tip. Duplicates are filtered by contains,
     * which relies on PermissionTip equality. After the last result, the SDK starts if nothing was
     * denied; otherwise the tip dialog lists the denied groups.
     */
    fun askPermmission(){
        //权限
        var pList = ArrayList<PermissionTip>()
        val rxPermissions: RxPermissions = RxPermissions(this)
        var permisstionNumber = 0

        rxPermissions
            .requestEach(Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe({ permission ->
                permisstionNumber++;
                if (!permission.granted) {
                    // 权限被拒绝了
                    if (Manifest.permission.CAMERA == permission.name) {
                        var permisitonTip =   PermissionTip("相机","用于SDK扫描功能")
                        if(!pList.contains(permisitonTip)){
                            pList.add(permisitonTip)
                        }
                    }else if(Manifest.permission.WRITE_EXTERNAL_STORAGE == permission.name||Manifest.permission.READ_EXTERNAL_STORAGE == permission.name){
                        var permisitonTip =   PermissionTip("存储","用于读写应用使用所产生的数据以及相关缓存数据文件，不开启不影响应用正常使用。")

                        if(!pList.contains(permisitonTip)){
                            pList.add(permisitonTip)
                        }
                    }else if(Manifest.permission.READ_PHONE_STATE == permission.name ){
                        var permisitonTip =   PermissionTip("电话","获取手机信息生成UUID ，以便提供统计用户数量。")

                        if(!pList.contains(permisitonTip)){
                            pList.add(permisitonTip)
                        }

                    }else if(Manifest.permission.ACCESS_COARSE_LOCATION == permission.name ||Manifest.permission.ACCESS_FINE_LOCATION == permission.name ){
                        var permisitonTip =   PermissionTip("位置","用于获取硬件设备和相机坐标位置信息。")

                        if(!pList.contains(permisitonTip)){
                            pList.add(permisitonTip)
                        }
                    }
                }
                // 6 must match the number of permissions passed to requestEach. Adding or removing
                // one without changing this means the final branch never runs, or runs early.
                if(permisstionNumber==6){
                    if(pList.size<=0){
                        QuicmoManager.start(this,mCallback)
                    }else{
                        tipDialog?.dismiss()
                        tipDialog!!.setMsg(true,permisions=pList)
                        tipDialog!!.show()
                    }
                }
            })
    }

    /**
     * 判断是否登录
     */
    fun canLogin(){

        // A status of 0 in the response disables login, and any other value enables it. A null
        // response leaves the flag unchanged.
        AppApi.getInstanceWithoutCache().canLogin(100)
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : RxObserverFilter<BaseEntity<Int>>(this, true, true, true){
                override fun onSuccess(responseData: BaseEntity<Int>?) {
                    responseData?.let {
                        var status = it.data
                        if(status==0){
                            loginFlag = false
                        }else{
                            loginFlag = true
                        }
                    }
                }
                override fun onCodeError(errorCode:Int):Boolean{
                    Log.d("jdoe","onCodeError....")
                    loginFlag = false
                    return true
                }
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When extras exist but lack sceneState, the value defaults to 1. With no extras at all it
        // stays 0, which is the case that enables the login button.
        if(intent.extras!=null){
            sceneId = intent.getStringExtra("sceneId")
            sceneState = intent.getIntExtra("sceneState",1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying this screen finishes every activity on the stack and exits the app.
        KJActivityStack.create().finishAllActivity()
        KJActivityStack.create().AppExit(this)
    }

    /**
     * 获取更新信息
     */
    fun checkUpdate(){
        // Both the success and code-error paths stop the loading dialog, because the schedulers
        // used here show one for the request.
        AppApi.getInstanceWithoutCache().getServerVersion()
            .compose(RxUtils.applySchedulersWithLoading(this))
            .subscribe(object : RxObserverFilter<BaseEntity<VersionBean>>(this, true, true, true){
                override fun onSuccess(responseData: BaseEntity<VersionBean>?) {
                    stopProgressDialog()
                    responseData?.let {
                            var updateVerson = it.data.updateVersion
                            // Versions compare part by part as numbers, so 1.0.10 is newer than 1.0.9.
                            val server = updateVerson.split(".").map { part -> part.toIntOrNull() ?: 0 }
                            val local = TDevice.getAppVersionName().split(".").map { part -> part.toIntOrNull() ?: 0 }
                            // The numeric parts are zipped, the first differing pair decides, and
                            // a tie falls back to length. For example, "1.0.10" against "1.0.9"
                            // differs at 10 > 9, so the result is true. "1.1" against "1.1.0" has
                            // no differing pair and is shorter, so the result is false.
                            // Non-numeric parts count as 0.
                            if(server.zip(local).firstOrNull { p -> p.first != p.second }?.let { p -> p.first > p.second } ?: (server.size > local.size)){
                                // Even when the server version is newer, the dialog is skipped if
                                // the string stored under KEY_VERSION equals it.
                                if(SPutils.getString("KEY_VERSION")!=it.data.updateVersion){
                                    versionDialog = UpdateDialog(this@ScanActivity,it.data)
                                    versionDialog!!.show()
                                }
                            }
                    }
                }

                override fun onCodeError(errorCode:Int):Boolean{
                    stopProgressDialog()
                    return true
                }
            })
    }

    /**
     * android 端的ARPlugin 安装
     */
    fun checkArCoreInstalled():Boolean{
        // The confirm action starts the plugin download unless one is already in progress. The
        // cancel action only dismisses the dialog.
        val makeSureAction = View.OnClickListener {
            if(!isDowning){
            downloadARPlugin()
            }else{
                toast("正在下载中...")
            }
        }
        val cancelAction = View.OnClickListener {
                installDialog?.dismiss()
        }
        // Only SUPPORTED_INSTALLED returns true. A too-old or missing APK opens the install
        // dialog, and the unsupported and unknown results show a toast; all of those return false.
        var availability = ArCoreApk.getInstance().checkAvailability(this)
        Log.d("jdoe","available :${availability}")
        if(availability==ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD){
                installDialog = InstallArDialog(this,"您需要更新谷歌AR插件，才能体验AR效果。",makeSureAction,cancelAction)
                installDialog!!.show()
        }else if(availability==ArCoreApk.Availability.SUPPORTED_INSTALLED){
            return true
        }else if(availability==ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED){
            installDialog = InstallArDialog(this,"您需要下载谷歌AR插件，才能体验AR效果。",makeSureAction,cancelAction)
            installDialog!!.show()
        }else if(availability==ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE){
            toast("您的机型${TDevice.getSystemModel()}不支持AR体验，请您谅解。")
        }else if(availability==ArCoreApk.Availability.UNKNOWN_CHECKING){
            toast("查询是否支持时出现问题")
        }else if(availability==ArCoreApk.Availability.UNKNOWN_ERROR){
            toast("查询是否支持时内部出错")
        }else if(availability==ArCoreApk.Availability.UNKNOWN_TIMED_OUT){
            toast("查询是否支持时出现超时")
        }
        return false
    }

    fun downloadARPlugin(){
        // The request is tagged with this activity so it can be cancelled by tag. Progress,
        // success and error each update isDowning and the install dialog.
        OkGo.get<File>(arcorePluginUrl)     // 请求方式和请求url
            .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
            .execute(object : FileCallback(){
                override fun onSuccess(response: Response<File>?) {
                    Log.d("jdoe","arcore plugin download success:${response?.body()?.absolutePath}")
                    isDowning = false
                    installDialog?.dismiss()
                    response?.let {
                        it.body()?.let {
                            // The downloaded file is handed to installApk only when the response
                            // carries a body.
                            this@ScanActivity.installApk(it)
                        }
                    }
            }

                override fun downloadProgress(progress: Progress?) {
                    super.downloadProgress(progress)
                    isDowning  = true
                    progress?.let {
                        // fraction runs from 0 to 1, so 0.42 is shown as 42.
                        installDialog?.setProgress((it.fraction*100).toInt())
                    }
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    isDowning = false
                    showToast("下载失败，请退出APP再进入尝试")
                }
            })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initSurfaceView() {
        // Placing the surface on top with a translucent format lets the transparent areas show the
        // views beneath while drawn codes stay visible.
        mSurfaceView?.let {
            it.setZOrderOnTop(true)
            it.getHolder().setFormat(PixelFormat.TRANSLUCENT)
        }

        mSurfaceHolder = mSurfaceView.holder
    }
    /**
     * 扫描失败，或异常时，提示用户进行检查
     * @param statusCode
     */
    fun toastScanError(statusCode: Int) {
        if(tipDialog!=null){
            tipDialog?.dismiss()
        }
        runOnUiThread {
            if (statusCode == SdkException.StatusCode.INIT_ERROR_NOT_SUPPORT.ordinal) {
                tipDialog!!.setMsg(false,"本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。")
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.IMAGE_LOW_QUALITY.ordinal) {
                toast("请您离设备近一点再尝试")
            } else if (statusCode == SdkException.StatusCode.NO_CAMERA.ordinal) {
                var permisitonTip =   PermissionTip("相机","用于SDK扫描功能")
                tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.NO_SUPPORT_DEVICE.ordinal) {
                tipDialog!!.setMsg(false,"本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。")
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.ordinal) {
                var permisitonTip =   PermissionTip("相机","用于SDK扫描功能")
                tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.INTERNET_ANOMALY.ordinal) {
                toast("当前网络异常，请检查网络设置")
            } else if (statusCode == SdkException.StatusCode.LACK_INTERNET_PERMISSION.ordinal) {
                toast("当前网络异常，请检查网络设置")
            } else if (statusCode == SdkException.StatusCode.LACK_CAMERA_PERMISSION.ordinal) {

                var permisitonTip =   PermissionTip("相机","用于SDK扫描功能")
                tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                tipDialog!!.show()

            }  else if(statusCode ==  SdkException.StatusCode.LACK_EXTERNAL_STORAGE_PERMISSION.ordinal){
                Log.d("jdoe","fisrt  throw LACK_EXTERNAL_STORAGE_PERMISSION")
                // The first storage error only records a flag through SPutils. The dialog appears
                // from the next occurrence onward, including later app launches if the flag is
                // kept.
                if(SPutils.getBoolean("LACK_EXTERNAL_STORAGE_PERMISSION")){
                    var permisitonTip =   PermissionTip("存储","用于读写应用使用所产生的数据以及相关缓存数据文件，不开启不影响应用正常使用。")
                    tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                    tipDialog!!.show()
                }else{
                    SPutils.put("LACK_EXTERNAL_STORAGE_PERMISSION",true)
                }
            } else if (statusCode == SdkException.StatusCode.LACK_READ_PHONE_STATE_PERMISSION.ordinal) {
                var permisitonTip =   PermissionTip("电话","获取手机信息生成UUID ，以便提供统计用户数量。")
                tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                tipDialog!!.show()
            }else if(statusCode == SdkException.StatusCode.LACK_ACCESS_NETWORK_STATE_PERMISSION.ordinal){
                var permisitonTip =   PermissionTip("网络访问","用于访问云端服务器获取应用配置和更新信息。")
                tipDialog!!.setMsg(true,permisions= arrayListOf(permisitonTip))
                tipDialog!!.show()
            }else if (statusCode == SdkException.StatusCode.SERVER_ANOMALY.ordinal) {
                toast("当前网络异常，请检查网络设置")
            }
        }
    }


    /**
     * Called from onPause and before launching the AR scene, it stops the SDK, the scan line
     * animation and the guide banner together.
     */
    fun stopScan(){
        QuicmoManager.stop()
        stopScanAnimation()
        banner.stop()
    }

    /**
     * Synchronized so only one caller locks the canvas at a time. lockCanvas returns null when the
     * surface is not ready, and then nothing is drawn; otherwise every pixel is cleared to
     * transparent.
     */
    @Synchronized
    private fun clearScreen() {
        mSurfaceHolder?.let {
            val canvas = it.lockCanvas() ?: return
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            it.unlockCanvasAndPost(canvas)
        }
    }
}
