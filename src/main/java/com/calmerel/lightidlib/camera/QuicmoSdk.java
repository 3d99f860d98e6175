/*
 * Holds the process-wide SDK object that drives the camera decoding session through init, start or
 * startPreview, stop, and release. It keeps a shared status code that permission and network
 * checks set and that start reports to the caller's callback. init records the application, checks
 * the internet permission, gets the camera controller and registers for network changes. start and
 * stop move a START/STOP state that gates which calls are accepted. A separate lock serializes
 * resetConfig, which clears stored camera options, run-log cache and session configs while
 * stopped.
 */
package com.calmerel.lightidlib.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.TextureView;

import com.calmerel.lightidlib.BuildConfig;
import com.calmerel.lightidlib.device.DeviceIdHelper;
import com.calmerel.lightidlib.broadcast.NetStateChangeReceiver;
import com.calmerel.lightidlib.configuration.StorageKeys;
import com.calmerel.lightidlib.data.CameraIntrinsics;
import com.calmerel.lightidlib.data.LogInfo;
import com.calmerel.lightidlib.engine.PermissionsChecker;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.engine.SdkException.StatusCode;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.interfaces.QuicmoCallBack;
import com.calmerel.lightidlib.jni.JniUtil;
import com.calmerel.lightidlib.jni.QuicmoDecoder;
import com.calmerel.lightidlib.logs.RunLogManager;
import com.calmerel.lightidlib.util.DateUtil;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.NetworkState;
import com.calmerel.lightidlib.util.PreferenceUtil;
import com.calmerel.lightidlib.util.ThreadPoolManager;

import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuicmoSdk {

    /**
     * start refuses to run while START, and stop and redirectDns check the state the same way;
     * stop and resetConfig act only when it is not STOP or only when it is STOP.
     */
    private enum State {START, STOP, RESTART}
    /**
     * Becomes true only after requestPermissions returns without throwing, so a start that failed
     * a permission check will check again next time.
     */
    private boolean permissionsRequested;
    private PermissionsChecker permissionsChecker;
    private CameraController cameraManager;
    private volatile static QuicmoSdk instance;
    private State state = State.STOP;
    private QuicmoCallBack callBack;
    private CameraInitializer sessionManager;
    private Application application;
    /**
     * One permit, so concurrent resetConfig calls run their clearing steps one at a time.
     */
    private Semaphore resetLock = new Semaphore(1);
    /**
     * Set the first time a network request is started and never cleared here, so the listener
     * triggers a request at most once after that.
     */
    private boolean networkRestored;
    /**
     * Ordinal of the last recorded StatusCode, shared across threads; permission and network
     * checks write it, stop resets it to CORRECT, and start passes it to the new callback.
     */
    static volatile int statusCode = SdkException.StatusCode.CORRECT.ordinal();
    private volatile boolean initialized;

    private QuicmoSdk() {

    }

    private boolean isInitialized() {
        return initialized;
    }

    private void checkInternetPermission() throws SdkException {
        if (permissionsChecker == null) {
            permissionsChecker = new PermissionsChecker(application);
        }
        if (permissionsChecker.lackPermission
                (Manifest.permission.INTERNET)) {
            checkPermission(Manifest.permission.INTERNET);
        }
    }

    private void deleteConfigs() {
        if (sessionManager != null && !BuildConfig.DEBUG) {
            sessionManager.deleteAllConfigs();
        }
    }


    /**
     * Joins capture flag, SDK version, log level, frame counter and frame interval from
     * CameraDetector's static fields into one LogInfo string; the device ID is added only while an
     * application is held, so it is absent after release.
     */
    private String buildDebugInfo() {
        LogInfo info = new LogInfo();
        info.setCaptureState(CameraDetector.debugCapture ? "yes" : "no ");
        info.setVersion(getVersion());
        info.setLogLevel(RunLogManager.getInstance().getLogLevel() + "");
        info.setFrameIndex(CameraDetector.frameCount + "");
        info.setFrameInterval(CameraDetector.frameDurationMs + "ms'");
        if (application != null) {
            info.setUuid(DeviceInfo3.getAndroidId(application));
        }
        return info.toString();
    }

    /**
     * 单例模式实例化
     */
    public static QuicmoSdk getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read skip the lock
        // once an instance exists, and the second check stops two threads from both constructing
        // one.
        if (instance == null) {
            synchronized (QuicmoSdk.class) {
                if (instance == null)
                    instance = new QuicmoSdk();
            }
        }
        return instance;
    }

    /**
     * 网络变化回调
     */
    private void handleNetworkChange() {
        // Without a session manager there is nothing to request through, so the flag stays false
        // and a later network callback can try again.
        if (sessionManager != null) {
            networkRestored = true;
            // Passes an empty argument, whereas redirectDns passes a validated domain to the same
            // call.
            sessionManager.startNetworkRequest("");
        }
    }

    /**
     * 注册网络监听
     */
    private void startInternetCheck() throws SdkException {
        // Reuses an existing session manager, so repeated init calls do not replace it.
        if (sessionManager == null) {
            sessionManager = new CameraInitializer(application);
        }
        NetStateChangeReceiver.registerReceiver(application);
        NetStateChangeReceiver.registerObserver(netStateListener);
        // Stored configs are loaded only in debug builds while offline; a release build that is
        // offline loads nothing here and goes straight to the error below.
        if (BuildConfig.DEBUG && !NetworkState.isNetworkAvailable()) {
            sessionManager.loadAllConfigs();
        } else if (NetworkState.isNetworkAvailable()) {
            handleNetworkChange();
        }
        if (NetworkState.isNetworkAvailable()) {
            return;
        }
        Logger.info("internet anomaly sth. wrong...");
        int code = SdkException.StatusCode.INTERNET_ANOMALY.ordinal();
        RunLogManager.logInfo(3, "SdkException:" + StatusCode.INTERNET_ANOMALY.name());
        // The failure is recorded in the shared code and posted on the event bus before the throw,
        // so start later reports it to its callback even though init's caller got the exception.
        statusCode = code;
        EventBus.getDefault().post(new EventMessage(code));
        throw new SdkException(code);
    }

    private NetStateChangeReceiver.NetStateListener netStateListener = new NetStateChangeReceiver.NetStateListener() {
        @Override
        public void onNetworkAvailable() {
            if (!networkRestored) {
                handleNetworkChange();
            }
        }

        @Override
        public void onNetworkLost() {

        }
    };

    private void releaseJni() {
        QuicmoDecoder.getInstance().disconnect();
    }


    public CameraInitializer getSessionManager() {
        return sessionManager;
    }

    public QuicmoManager.STATUS getStatus() {
        return cameraManager.getStatus();
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh object, which must be given init
     * again before start is accepted.
     */
    public void release() {
        if (!isInitialized()) {
            Logger.info("please init quicmo first...");
            return;
        }
        // Cleared first so that calls made during teardown take the not-initialized branch.
        initialized = false;
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        if (application != null) {
            application = null;
        }
        NetStateChangeReceiver.unregisterReceiver(QuicmoManager.getContext());
        JniUtil.release();
        instance = null;
        Logger.info("sdk release...");
    }

    public void stop() throws SdkException {
        if (!isInitialized()) {
            Logger.info("please init quicmo first...");
            return;
        }
        if (state == State.STOP) {
            Logger.info("please call start first...");
            return;
        }
        // Reset before the controller check, so even a stop that throws INIT_LACK leaves CORRECT
        // as the shared status; in that case state stays START.
        statusCode = SdkException.StatusCode.CORRECT.ordinal();
        if (cameraManager == null) {
            throw new SdkException(SdkException.StatusCode.INIT_LACK.ordinal());
        }
        // Pending run logs are flushed before the camera is detached and stopped.
        RunLogManager.getInstance().flushPendingRunLogs();
        if (cameraManager != null) {
            cameraManager.detach();
            cameraManager.stopAll();
        }
        //停止jni解码
        releaseJni();
        state = State.STOP;
        Logger.info("Quicmo stop...");
    }

    /**
     * When any permission is reported lacking, every listed permission is passed to
     * checkPermission in order, and the first one that maps to a non-CORRECT code throws and ends
     * the loop; true is returned only if none throws.
     */
    private boolean requestPermissions() throws SdkException {
        if (permissionsChecker.lacksPermissions()) {
            for (String permission : permissionsChecker.getPermissions()) {
                checkPermission(permission);
            }
        }
        return true;
    }

    /**
     * 请求定位
     */
    private void requestLocationIfNeeded(Context context) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        // A location is requested only when none is cached yet.
        if (cameraSettings.getLocation() == null) {
            cameraSettings.requestLocation();
        }
    }

    public void init(Application application) throws SdkException {
        RunLogManager.getInstance();
        // Stores today's date and zeroes CAPTURE_SIZE whenever the stored date differs from today,
        // giving a per-day counter; for example a stored day before today resets it, while a
        // second init the same day keeps it.
        String lastInitDay = (String) PreferenceUtil.getValue(application, "SDK_INIT_DATE", "");
        String today = DateUtil.getCurrentDay();
        if (lastInitDay.isEmpty() || !lastInitDay.equals(today)) {
            Logger.debug("ImgBase64 lastInitDay:" + lastInitDay + " today:" + today);
            PreferenceUtil.putValue(application, "SDK_INIT_DATE", today);
            PreferenceUtil.putValue(application, "CAPTURE_SIZE", 0L);
        }
        // Set before the checks below, which can throw, so an exception from them still leaves the
        // SDK marked initialized.
        initialized = true;
        this.application = application;
        checkInternetPermission();
        initCameraManager();
        startInternetCheck();
        Logger.info("sdk init start, version :" + getVersion());
    }

    private void redirectDns(String property) {
        if (state == State.START) {
            Logger.info("please call stop first...");
            return;
        }
        // Before init, and after release, there is no session to redirect.
        if (sessionManager == null) {
            Logger.info("please init quicmo first...");
            return;
        }
        // Accepts only hosts whose label before the last one is exactly g and whose top level is
        // com, cc, net or org; each label starts with a letter or digit and is at most 63
        // characters. For example "api.g.example.org" matches, while "example.com" and
        // "g.example.io" do not. The ^ and $ anchors make find a whole-string match.
        Pattern p = Pattern.compile("^([a-zA-Z0-9][-a-zA-Z0-9]{0,62}\\.)*g\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62}\\.(com|cc|net|org)$");
        Matcher m = p.matcher(property);
        if (m.find()) {
            sessionManager.startNetworkRequest(property);
        } else {
            Logger.info("redirect dns invalid property...");
        }
    }

    /**
     * 读取设备信息
     */
    private void initDeviceId(final Context context) {
        // Runs on the pool so reading the device ID does not block start; failures are only
        // logged.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceIdHelper.init(context);
                } catch (Exception e) {
                    Logger.info("initDeviceId:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 读取SDK属性
     */
    public String getProperty(String key) {
        // Unknown keys fall through and return an empty string.
        switch (key) {
            case "VERSION":
                return getVersion();
            case "DEBUG_QCM_GET_INFO":
                return buildDebugInfo();
        }
        return "";
    }

    /**
     * 清楚相机配置
     */
    private void clearCameraOptions(Context context) {
        Logger.debug("clearCacheData:clearCameraOptions");
        // Removes the intrinsics stored by setCameraOptimization.
        PreferenceUtil.remove(context, StorageKeys.cameraIntrinsicsKey);
    }

    /**
     * 启动SDK
     */
    public void start(Context context, QuicmoCallBack callBack) throws SdkException {
        if (!isInitialized()) {
            if (callBack != null) {
                callBack.result(SdkException.StatusCode.INIT_LACK.ordinal(), null);
            }
            Logger.info("please init quicmo first...");
            return;
        }
        // Runs before the state check, so a permission failure throws even if the SDK is already
        // started.
        if (!permissionsRequested) {
            permissionsRequested = requestPermissions();
        }
        if (state == State.START) {
            Logger.info("please call stop first...");
            return;
        }
        if (sessionManager != null) {
            sessionManager.flushPendingConfigs();
        }
        this.callBack = callBack;
        // The new callback first receives the last recorded status, for example INTERNET_ANOMALY
        // left by init, or CORRECT after a stop.
        notifyResult(statusCode);
        // Returns with the callback stored but state still STOP, so a later start can try again.
        if (cameraManager == null) {
            Logger.info("CameraManager init lack...wait");
            return;
        }
        String deviceId = DeviceIdHelper.getDeviceId(context);
        // Only a missing or empty ID starts the background lookup.
        if (deviceId == null || deviceId.isEmpty()) {
            initDeviceId(context);
        }
        requestLocationIfNeeded(context);
        cameraManager.attach(callBack);
        cameraManager.init();
        state = State.START;
        Logger.info("Quicmo start...");
        // Thrown after state is already START, so the camera keeps running and a further start is
        // refused until stop.
        if (!NetworkState.isNetworkAvailable()) {
            throw new SdkException(SdkException.StatusCode.INTERNET_ANOMALY.ordinal());
        }
    }

    private void initCameraManager() {
        if (cameraManager == null) {
            cameraManager = com.calmerel.lightidlib.camera.CameraManager.getInstance(application);
        }
    }

    private void notifyResult(int code) {
        if (callBack != null) {
            callBack.result(code, null);
        }
    }

    /**
     * Maps a permission name to its StatusCode and stores it as the shared status; both storage
     * permissions share one code. Unknown names map to CORRECT, which is stored but not thrown.
     */
    private void checkPermission(String permission) throws SdkException {
        StatusCode code;
        switch (permission) {
            case Manifest.permission.CAMERA:
                code = StatusCode.LACK_CAMERA_PERMISSION;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                code = StatusCode.LACK_EXTERNAL_STORAGE_PERMISSION;
                break;
            case Manifest.permission.ACCESS_WIFI_STATE:
                code = StatusCode.LACK_ACCESS_WIFI_STATE_PERMISSION;
                break;
            case Manifest.permission.INTERNET:
                code = StatusCode.LACK_INTERNET_PERMISSION;
                break;
            case Manifest.permission.ACCESS_NETWORK_STATE:
                code = StatusCode.LACK_ACCESS_NETWORK_STATE_PERMISSION;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                code = StatusCode.LACK_READ_PHONE_STATE_PERMISSION;
                break;
            default:
                code = StatusCode.CORRECT;
        }
        statusCode = code.ordinal();
        if (code != StatusCode.CORRECT) {
            Logger.info(code.toString());
            throw new SdkException(statusCode);
        }
    }

    /**
     * 开始捕获预览视频
     */
    public void startPreview(Activity context, TextureView textureView, QuicmoCallBack callBack) {
        if (cameraManager == null) {
            Logger.info("CameraManager init lack...wait");
            return;
        }
        // The preview surface is set before start so the controller has it when start attaches and
        // initializes it.
        cameraManager.setPreview(textureView);
        try {
            start(context, callBack);
        } catch (SdkException e) {
            e.printStackTrace();
            // This method returns nothing, so the error goes to the callback.
            if (callBack != null) {
                // Converts the exception message back to a constant by name; StatusCode.valueOf
                // throws IllegalArgumentException if the message is not exactly a constant name.
                callBack.result(StatusCode.valueOf(e.getMessage()).ordinal(), null);
            }
        }
    }

    /**
     * 配置属性
     */
    public <T> void setProperty(String key, T value) {
        // Unknown keys are ignored without a log message.
        switch (key) {
            case "SERVICE_SHELL_DOMAIN_NAME":
                if (value instanceof String) {
                    redirectDns((String) value);
                } else {
                    Logger.info("redirectDNS invalid property...");
                }
                return;
            case "DEBUG_QCM_DO_LOG_LEVEL":
                // A debug trigger is accepted only as the string CMD_TRIG and only while
                // detectTimeout is false; it sets the flag and debugFrameCount to 1.
                if (value instanceof String && !CameraDetector.detectTimeout) {
                    if (((String) value).equals("CMD_TRIG")) {
                        CameraDetector.verboseLog = true;
                        CameraDetector.debugFrameCount = 1;
                    } else {
                        Logger.info("DEBUG_QCM_DO_LOG_LEVEL check input value...");
                    }
                } else {
                    Logger.info("DEBUG_QCM_DO_LOG_LEVEL value instance is wrong or log is collecting...");
                }
                return;
            case "DEBUG_QCM_DO_CAPTURE":
                if (value instanceof String && !CameraDetector.detectTimeout) {
                    if (((String) value).equals("CMD_TRIG")) {
                        CameraDetector.debugCapture = true;
                        CameraDetector.debugFrameCount = 1;
                    } else {
                        Logger.info("DEBUG_QCM_DO_CAPTURE check input value...");
                    }
                } else {
                    Logger.info("DEBUG_QCM_DO_CAPTURE value instance is wrong or log is collecting...");
                }
                return;
            case "upload_log":
                if (value instanceof String) {
                    // The value is logged as a warning first, so it is part of the run logs that
                    // are then uploaded.
                    RunLogManager.logWarn(2, (String) value);
                    RunLogManager.getInstance().uploadRunLogs();
                }
                return;

        }
    }

    /**
     * 外部传入 相机微调 参数
     */
    public int setCameraOptimization(int fx, int fy, int cx, int cy) {
        // The values are saved to preferences and then passed to the native layer; the return
        // value is 0 whatever happens.
        CameraIntrinsics cameraIntrinsics = new CameraIntrinsics(fx, fy, cx, cy);
        PreferenceUtil.putValue(application, StorageKeys.cameraIntrinsicsKey, cameraIntrinsics);
        JniUtil.setCameraOptimization(fx, fy, cx, cy);
        return 0;
    }

    

    /**
     * 重置配置
     */
    public void resetConfig(Context context) throws SdkException {
        // Returns silently while started, so callers must stop first.
        if (state != State.STOP) {
            Logger.info("please call stop first...");
            return;
        }
        boolean locked = false;
        try {
            resetLock.acquire();
            locked = true;
            // Order: stored camera options, then run-log cache, then session configs;
            // deleteConfigs does nothing in debug builds or before a session manager exists.
            clearCameraOptions(context);
            drainRunLogCache();
            deleteConfigs();
        } catch (InterruptedException e) {
            RunLogManager.logWarn(3, "Interrupted resetSDKConfigFile while trying to: " +
                            e.toString());
        } finally {
            // An interrupted acquire took no permit, so none is given back.
            if (locked) {
                resetLock.release();
            }
        }
    }

    // 循环直到日志缓存清理完毕
    private void drainRunLogCache() {
        // Repeats while clearRunLogCache returns true, so the loop ends on the first false.
        while (RunLogManager.getInstance().clearRunLogCache()) {
        }
    }

    private String getVersion() {
        return "quicmo-sdk-android-2.2.25";
    }
}
