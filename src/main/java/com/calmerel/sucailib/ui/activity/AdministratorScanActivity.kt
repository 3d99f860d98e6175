/*
 * Runs a scan that looks for a marker and shows its progress on screen, then opens the AR scene
 * for the first match it finds. In onStart it builds QuickmoUtils with this activity as both
 * listeners and sets up a see-through surface. In onResume it starts QuicmoManager with mCallback,
 * which sends status codes to toastScanError and draws detections on the surface on the UI thread.
 * When QuickmoUtils calls onScanOk, the scan stops and a progress bar fills over about three
 * seconds before ARSceneActivity starts. All timed work shares one handler, which onPause clears.
 */
package com.calmerel.sucailib.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.media.AudioAttributes
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.SurfaceHolder
import android.widget.ImageView

import com.calmerel.base.base.BaseActivity
import com.calmerel.base.utils.SPutils
import com.calmerel.base.utils.StatusBarUtil
import com.calmerel.base.utils.TDevice
import com.calmerel.lightidlib.engine.QuicmoInfo
import com.calmerel.lightidlib.engine.QuicmoManager
import com.calmerel.lightidlib.engine.SdkException
import com.calmerel.lightidlib.interfaces.QuicmoCallBack
import com.calmerel.sucailib.R
import com.calmerel.sucailib.ui.model.PermissionTip
import com.calmerel.sucailib.ui.widget.ScanTipDialog
import com.calmerel.sucailib.util.QuickmoUtils
import com.calmerel.sucailib.util.uploadCustomEvent
import com.calmerel.sucailib.widget.ScanSurfaceView

import kotlinx.android.synthetic.main.activity_scan_administrator.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * QuickmoUtils calls back into onScanOk and freshScanText through the two interfaces it receives
 * in onStart.
 */
class AdministratorScanActivity : BaseActivity(), QuickmoUtils.ScanResult, QuickmoUtils.ScanCallback {
    /**
     * Created anew in each onStart; onResume dereferences it with !!, relying on onStart always
     * running before onResume.
     */
    var utils: QuickmoUtils? = null
    var mSurfaceHolder: SurfaceHolder? = null
    var tipDialog: ScanTipDialog? = null
    var quicmo: QuicmoInfo? = null
    /**
     * Read from the intent in initData and passed on unchanged to ARSceneActivity; sceneState
     * stays 0 without extras and becomes 1 when extras exist but lack the key.
     */
    var sceneId: String = ""
    var sceneState: Int = 0
    /**
     * Set by the first onScanOk so later matches do not start a second progress run; cleared again
     * in onResume.
     */
    var hasEnterCenter: Boolean = false
    /**
     * Its handleMessage adds nothing; it only schedules the progress ticks and the five-second
     * check, both cancelled in one call in onPause.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
        }
    }
    /**
     * Vibrates for 100 ms, using VibrationEffect with alarm audio attributes on API 26 and up, and
     * the older duration-only call below that.
     */
    fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (TDevice.getAndroidSDKVersion() >= 26) {
            val vibrationEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
            val audioAttributes = AudioAttributes.Builder()
                    // 关于 Usage 的属性含义，可以到官方 Api 文档中参考
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            vibrator.vibrate(vibrationEffect, audioAttributes)
        } else {
            // 后面的数字是振动的时间，单位 ms
            vibrator.vibrate(100)
        }
    }
    var progressValue = 0
    var step = 2
    /**
     * With step 2, runTimes is 100 / 2 = 50 ticks, so the bar reaches 50 * 2 = 100.
     */
    var runTimes = 100 / step
    /**
     * 3000 / 50 = 60 ms per tick; the first tick waits 100 ms, so the whole run takes 100 + 49 *
     * 60 = 3040 ms.
     */
    var delayeUnit = 3000 / runTimes
    /**
     * The runnable posts itself again until progressValue reaches runTimes; on the 50th tick it
     * launches the AR scene instead.
     */
    fun showProgress(quicmo: QuicmoInfo) {
        freshScanText(getString(R.string.scan_start_ar))
        handler.postDelayed(object : Runnable {
            override fun run() {
                progressValue += 1
                progress.setProgress(progressValue * step)
                if (progressValue < runTimes) {
                    handler.postDelayed(this, delayeUnit.toLong())
                } else {
                    // The translation and rotation components go to the scene as px/py/pz and
                    // rx/ry/rz extras.
                    val translationInfos = quicmo.translationInfos
                    val rotaionInfos = quicmo.rotaionInfos
                    startActivity<ARSceneActivity>(
                            "quicmoId" to quicmo.quicmo.toString(),
                            "sceneId" to sceneId,
                            "sceneState" to sceneState,
                            "px" to translationInfos.value1,
                            "py" to translationInfos.value2,
                            "pz" to translationInfos.value3,
                            "rx" to rotaionInfos.value1,
                            "ry" to rotaionInfos.value2,
                            "rz" to rotaionInfos.value3
                    )
                    // Finishing removes the scan screen from the back stack, so returning from the
                    // AR scene skips it.
                    this@AdministratorScanActivity.finish()
                }
            }
        }, 100)
    }

    /**
     * Rebuilt in every onResume; it only shows a hint and never stops the scan.
     */
    var checkQuicmoRunnable: Runnable? = null
    override fun onPause() {
        super.onPause()
        // Removing the pending check and the progress keeps the five-second hint and the AR scene
        // from appearing after the screen has left the foreground. onResume scans anew.
        handler.removeCallbacksAndMessages(null)
        stopScan()
    }

    override fun onResume() {
        super.onResume()
        // The progress count, the match guard and the overlay are reset so a resumed screen starts
        // a fresh scan.
        clearScreen()
        progressValue = 0
        hasEnterCenter = false
        utils!!.setStopDraw(false)

        QuicmoManager.start(this, mCallback)
        // Five seconds after resuming, a hint appears if QuickmoUtils still reports no detection.
        checkQuicmoRunnable = Runnable {
            if (!utils!!.isDetectQuicmo()) {
                showToast("请看指引轮播图")
            }
        }
        handler.postDelayed(checkQuicmoRunnable, 5000);
        // Cancelled by stopScan.
        doScanAnimation()
    }

    override fun onScanOk(quicmo: QuicmoInfo) {
        if(hasEnterCenter) return

        vibrate()
        uploadCustomEvent("scan_page", hashMapOf())
        hasEnterCenter = true

        this.quicmo = quicmo
        // Stopping the SDK first keeps further results from drawing over the overlay while the
        // progress runs.
        stopScan()
        showProgress(quicmo)
    }

    private val mCallback = object : QuicmoCallBack {
        // An error is shown only when its code differs from the previous result, so a code that
        // repeats on every frame shows once; a different code in between lets it show again.
        private var mLastStatusCode: Int = 0
        override fun result(statusCode: Int, parcels: List<QuicmoInfo>?) {
            if (statusCode != SdkException.StatusCode.CORRECT.ordinal && mLastStatusCode != statusCode) {
                toastScanError(statusCode)
            }
            mLastStatusCode = statusCode
            // The SDK may call result off the main thread, so drawing, including a null parcels
            // list, is posted to the UI thread.
            runOnUiThread {
                utils?.let {
                    val surfaceView = findViewById<ScanSurfaceView>(R.id.mSurfaceView)
                    it.drawView(surfaceView?.holder, parcels)
                }
            }
        }
    }

    override fun freshScanText(statusStr: String?) {
        this@AdministratorScanActivity.scan_status.text = statusStr
    }

    override fun onStart() {
        super.onStart()
        utils = QuickmoUtils(this, this)
        utils!!.setCallback(this)
        initSurfaceView()

        StatusBarUtil.setColor(this, getColor(R.color.global_page_bg), 0)
    }

    /**
     * Z-order on top with a translucent format lets the drawn markers sit above the camera view,
     * and lets clearScreen leave it fully see-through.
     */
    private fun initSurfaceView() {
        if (mSurfaceView != null) {
            mSurfaceView.setZOrderOnTop(true)
            mSurfaceView.holder.setFormat(PixelFormat.TRANSLUCENT) // 设置surfaceview为透明
        }
        mSurfaceHolder = mSurfaceView.holder
    }

    override fun initWidget(savedInstanceState: Bundle?) {
        showBack("")
        setTitle("")
        tipDialog = ScanTipDialog(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.extras != null) {
            sceneId = intent.getStringExtra("sceneId")
            sceneState = intent.getIntExtra("sceneState", 1)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_scan_administrator
    }

    /**
     * 提示 toast
     */
    fun toastScanError(statusCode: Int) {
        // Any open tip is dismissed first so only the dialog for the newest status code is shown.
        if (tipDialog != null) {
            tipDialog!!.dismiss()
        }
        runOnUiThread {
            // Unsupported devices get a dialog with no permission entry; camera faults get a
            // camera permission dialog; network and server faults get a toast; codes not listed
            // are ignored.
            if (statusCode == SdkException.StatusCode.INIT_ERROR_NOT_SUPPORT.ordinal) {
                tipDialog!!.setMsg(false, "本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。")
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.IMAGE_LOW_QUALITY.ordinal) {
                toast("请您离设备近一点再尝试")
            } else if (statusCode == SdkException.StatusCode.NO_CAMERA.ordinal) {
                val permissionTip = PermissionTip("相机", "用于SDK扫描功能")
                tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.NO_SUPPORT_DEVICE.ordinal) {
                tipDialog!!.setMsg(false, "本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。")
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.ordinal) {
                val permissionTip = PermissionTip("相机", "用于SDK扫描功能")
                tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.INTERNET_ANOMALY.ordinal) {
                toast("当前网络异常，请检查网络设置")
            } else if (statusCode == SdkException.StatusCode.LACK_INTERNET_PERMISSION.ordinal) {
                toast("当前网络异常，请检查网络设置")
            } else if (statusCode == SdkException.StatusCode.LACK_CAMERA_PERMISSION.ordinal) {
                val permissionTip = PermissionTip("相机", "用于SDK扫描功能")
                tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.LACK_EXTERNAL_STORAGE_PERMISSION.ordinal) {
                Log.d("steven", "fisrt  throw LACK_EXTERNAL_STORAGE_PERMISSION")
                // On the first storage-permission code only a saved flag is written; the dialog
                // shows from the next occurrence on, including in later launches, since the flag
                // persists.
                if (SPutils.getBoolean("LACK_EXTERNAL_STORAGE_PERMISSION")) {
                    val permissionTip = PermissionTip("存储", "用于读写应用使用所产生的数据以及相关缓存数据文件，不开启不影响应用正常使用。")
                    tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                    tipDialog!!.show()
                } else {
                    SPutils.put("LACK_EXTERNAL_STORAGE_PERMISSION", true)
                }
            } else if (statusCode == SdkException.StatusCode.LACK_READ_PHONE_STATE_PERMISSION.ordinal) {
                val permissionTip = PermissionTip("电话", "获取手机信息生成UUID ，以便提供统计用户数量。")
                tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.LACK_ACCESS_NETWORK_STATE_PERMISSION.ordinal) {
                val permissionTip = PermissionTip("网络访问", "用于访问云端服务器获取应用配置和更新信息。")
                tipDialog!!.setMsg(true, "", arrayListOf(permissionTip))
                tipDialog!!.show()
            } else if (statusCode == SdkException.StatusCode.SERVER_ANOMALY.ordinal) {
                toast("当前网络异常，请检查网络设置")
            }
        }
    }


    /**
     * Stops the SDK and the scan line, wipes the overlay and switches the center image to its
     * focused icon.
     */
    fun stopScan() {
        QuicmoManager.stop()
        stopScanAnimation()
        clearScreen()
        findViewById<ImageView>(R.id.center).setImageResource(R.drawable.ic_scan_hear_focused)
    }

    /**
     * lockCanvas returns null when the surface is not ready, in which case nothing is cleared.
     */
    @Synchronized
    private fun clearScreen() {
        if (mSurfaceHolder == null) return

        val canvas = mSurfaceHolder!!.lockCanvas() ?: return

        // CLEAR mode replaces every pixel with transparent instead of blending, erasing earlier
        // markers.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mSurfaceHolder!!.unlockCanvasAndPost(canvas);
    }

    var animator: ObjectAnimator? = null
    fun doScanAnimation() {
        // Moves the scan line from 0 to 110 dp over two seconds and repeats without end; a new
        // animator is made on each resume.
        animator = ObjectAnimator.ofFloat(scan_scroll, "translationY", 0f, TDevice.dp2px(110f).toFloat())
        animator?.apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            startDelay = 100
            start()
        }
    }

    fun stopScanAnimation() {
        animator?.cancel()
    }

    /**
     * Base class switches: no toolbar, and a status bar that is not white, with its color set in
     * onStart.
     */
    override fun isToolbarEnable(): Boolean {
        return false
    }

    override fun hasStatusBar(): Boolean {
        return true
    }

    override fun isStatusBarWhite(): Boolean {
        return false
    }
}
