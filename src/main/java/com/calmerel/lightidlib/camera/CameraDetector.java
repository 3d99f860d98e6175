/*
 * Runs a Camera2 device with fixed manual ISO, exposure and focus, and feeds its YUV_420_888
 * frames to the native JniUtil detector, reporting each result list to LightDetectCallback. Setup
 * runs in a chain: init or onConfigChanged calls applyCameraConfig, which calls resume and
 * openCameraDevice. onOpened then calls startCapture, and onConfigured calls startPreviewRequest.
 * Frames arrive on the camera handler thread. processLatestImage either queues the newest Image
 * for detectImageTask, or drains every buffered image into the native queue for detectCacheTask;
 * both tasks run on a second handler thread. pendingRequests, baseUtc/lastTimestamp, the IMU
 * featureQueue and the static debug flags are shared across these threads. stopAll tears
 * everything down in a fixed order.
 */
package com.calmerel.lightidlib.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;

import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.engine.ThreadMode;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.eventbus.Subscribe;
import com.calmerel.lightidlib.jni.BaseQuicmoInfo;
import com.calmerel.lightidlib.jni.CameraConfig;
import com.calmerel.lightidlib.jni.CameraParams;
import com.calmerel.lightidlib.jni.JniUtil;
import com.calmerel.lightidlib.logs.RunLogManager;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.FileDigest;
import com.calmerel.lightidlib.util.FileUtil;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.PreferenceUtil;
import com.calmerel.lightidlib.util.ThreadPoolManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责相机HAL的操作；
 * 包含相机的启动和停止；以及读取图像，交给识别库并回调识别结果
 */
class CameraDetector implements CameraCycleLife,
        CameraSettings.CameraConfigListener {

    /**
     * Returns the first option whose pixel area equals the desired area, otherwise the
     * largest-area option seen. Areas, not dimensions, are compared, so a desired 1920×1080 also
     * matches 1080×1920. Returns null for an empty array.
     */
    Size chooseOutputSize(Size[] choices, Size desiredSize) {
        Size largest = null;
        for (Size option : choices) {
            // Seeds the running maximum with the first option so the comparison below never sees
            // null.
            if (largest == null) largest = option;
            if (largest.getWidth() * largest.getHeight() < option.getWidth() * option.getHeight()) {
                largest = option;
            }
            Logger.info("getDetectFrame support pic width: " + option.getWidth() + ",support pic  Height: " + option.getHeight());
            // An equal area with a different aspect ratio still counts as a match and ends the
            // search early.
            if (option.getHeight() * option.getWidth() == desiredSize.getWidth() * desiredSize.getHeight()) {
                return option;
            }
        }
        if (largest != null) {
            Logger.info("适配得到的分辨率：" + largest.toString());
        }
        return largest;
    }

    /**
     * Single-permit semaphore taken in release around closing the session, device and reader; the
     * device state callbacks also release it.
     */
    private Semaphore cameraLock = new Semaphore(1);
    private Context context;
    private CameraManager cameraManager;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Image reader that continuously processes image frames.
     */
    private ImageReader imageReader;
    private TextureView previewView;
    private CameraDevice.StateCallback deviceStateCallback;
    /**
     * ID of the current {@link CameraDevice}.
     */
    private String cameraId;
    private CameraCharacteristics cameraCharacteristics;
    private Handler cameraHandler;
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread cameraThread;
    private HandlerThread processThread;
    private Handler processHandler;
    /**
     * A {@link CaptureRequest.Builder} for camera preview.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Set as soon as openCamera is issued, before onOpened fires, and cleared by disconnect, error
     * or release; getStatus and resume read it.
     */
    private boolean cameraOpened;

    /**
     * Volatile because the image listener and device callbacks read it on the camera thread, while
     * stopAll and applyCameraConfig write it from the caller's thread.
     */
    private volatile boolean stopped;

    /// 当前未完成的检测请求
    final AtomicInteger pendingRequests = new AtomicInteger();
    private volatile boolean noQueueBuffer;
    private Range<Integer> isoRange;
    /**
     * Derived in applyCameraConfig from the configured ISO and later clamped to the sensor range
     * by cameraParamsListener.
     */
    private int minIso;
    private int maxIso;
    private int iso;
    private long exposureTime;
    private float focusDistance;
    private Size outputSize;
    private boolean configEnabled;
    private int abnormalFrameCount;

    /**
     * Sensor timestamp of the previous frame in nanoseconds; the difference to the next frame
     * drives baseUtc and the frame-interval filter.
     */
    private long lastTimestamp;
    /**
     * Millisecond clock seeded from wall time plus server offset on the first frame, then advanced
     * by each measured frame interval; it is used as the frame time given to native code.
     */
    private long baseUtc = 0;
    private volatile ConcurrentLinkedQueue<Image> imageQueue =
            new ConcurrentLinkedQueue<>();
    private volatile ConcurrentLinkedQueue<float[]> featureQueue =
            new ConcurrentLinkedQueue<>();
    /**
     * LRU caches keyed by detection inner index, each holding at most 100 entries; an evicted
     * index simply starts its timing over in checkDetectTimeout.
     */
    private volatile LruCache<Integer, Long> firstSeenTimes = new LruCache<>(100);
    private volatile LruCache<Integer, Boolean> detectedFlags = new LruCache<>(100);

    /**
     * Once set, checkDetectTimeout does nothing more for this instance, so debug mode is triggered
     * at most once per detector.
     */
    private boolean timeoutTriggered = false;

    private int targetFps = 25;

    /**
     * Incremented for every reader callback, including frames discarded while stopped, and passed
     * to the native detector.
     */
    public volatile static int frameCount;
    public volatile static boolean debugCapture;
    /**
     * Number of frames debug capture stays on after a timeout; countDebugFrame counts it down and
     * resets it to 32.
     */
    public volatile static int debugFrameCount = 32;
    private static long detectTimeoutMs = 6000L;
    public volatile static boolean verboseLog;
    public volatile static boolean detectTimeout;
    /**
     * Last measured frame interval in milliseconds, written by both processLatestImage and
     * drainImageReader.
     */
    public static long frameDurationMs;

    /**
     * 收到 IMAGE_LOW_QUALITY 事件后置为true
     */
    private boolean imageLowQuality = false;
    private boolean sizeLimitReached;
    private boolean needCleanCache;

    private LightDetectCallback detectCallback;

    /**
     * Only stores the references; no camera or thread work happens until init.
     */
    CameraDetector(Context context, LightDetectCallback callback) {
        this.context = context;
        this.detectCallback = callback;
    }

    /**
     * Runs on cameraHandler, as registered in createImageReader. When stopped, it still acquires
     * and closes the next image so the reader's four buffers are returned.
     */
    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            long mBegin = System.currentTimeMillis();
            frameCount++;
            if (!stopped) {
                processLatestImage(reader);
            } else {
                reader.acquireNextImage().close();
            }
            Logger.debug("grpc single frame cost: " + (System.currentTimeMillis() - mBegin) + " ms");
        }
    };
    /**
     * Clears the native image queue first. It then closes the session before the device and the
     * reader while holding cameraLock. abnormalFrameCount is reset so the frame-interval warning
     * can fire again on the next open.
     */
    private void release() {
        JniUtil.clearImageQueue();
        try {
            cameraLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            RunLogManager.logWarn(2, "Interrupted while trying to lock camera closing." + e.toString());
        } finally {
            cameraLock.release();
        }
        captureSession = null;
        abnormalFrameCount =0;
        cameraOpened = false;
        Logger.info("release: 拍照线程结束了 ");
    }

    /**
     * FINISH until applyCameraConfig has obtained the CameraManager. After that it is PREVIEWING
     * only while the camera is marked open and not stopped, and READY otherwise.
     */
    @Override
    public QuicmoManager.STATUS getStatus() {
        if (cameraManager != null) {
            return cameraOpened && !stopped ? QuicmoManager.STATUS.STATUS_PREVIEWING : QuicmoManager.STATUS.STATUS_READY;
        }
        return QuicmoManager.STATUS.STATUS_FINISH;
    }

    /**
     * Reads the persisted capture total. 10485760 is 10 × 1024 × 1024 bytes; at or past that,
     * debug image capture is kept off. Configuration applies now if already loaded; otherwise it
     * waits for onConfigChanged.
     */
    @Override
    public void init() throws SdkException {
        long totalSize = (Long) PreferenceUtil.getValue(context, "CAPTURE_SIZE", 0L);
        sizeLimitReached = totalSize >= 10485760L;
        Logger.debug("ImgBase64 isUpperLimit:" + sizeLimitReached);
        CameraSettings.getInstance().addListener(this);
        this.configEnabled = CameraSettings.getInstance().configLoaded;
        if (configEnabled) {
            try {
                applyCameraConfig();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                RunLogManager.logWarn(3, "SdkException:" + SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.name());
                throw new SdkException(SdkException.StatusCode.CAMERA_ACCESS_EXCEPTION.ordinal());
            }
        }
    }

    /**
     * POSTING mode runs this on the posting thread. Only IMAGE_LOW_QUALITY is handled, and the
     * flag is only ever set here, never cleared.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventBusEvent(EventMessage eventMessage) {
        if (eventMessage.statusCode == SdkException.StatusCode.IMAGE_LOW_QUALITY.ordinal()) {
            if (!imageLowQuality) {
                imageLowQuality = true;
            }
        }
    }

    @Override
    public void setPreview(TextureView surfaceView) {
        this.previewView = surfaceView;
    }

    /**
     * 停止相机
     */
    @Override
    public void stopAll() {
        Logger.info("stopAll@@");
        stopped = true;
        // Nulling the callback makes the next openCameraDevice build a fresh one.
        deviceStateCallback = null;
        try {
            if (captureSession != null && cameraDevice != null) {
                captureSession.abortCaptures();
                captureSession.stopRepeating();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        previewView = null;
        imageQueue.clear();
        featureQueue.clear();
        JniUtil.removeCameraParamsChangeListener();
        CameraSettings.getInstance().removeListener(this);

        // 等待识别库完成当前检测，最多约200ms
        if (!JniUtil.sCompleteDetect) {
            int loopCount = 0;
            // Gives up after 20 polls even if detection is still running, so stopping is never
            // blocked for longer than about 200 ms of sleeps.
            while (!JniUtil.sCompleteDetect && loopCount < 20) {
                loopCount++;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        release();
        stopBackgroundThreads();
    }

    /**
     * Re-arms the detector by clearing stopped, so calling it after stopAll restarts capture. With
     * a null CameraConfig it only resolves the camera and returns without opening anything.
     */
    private void applyCameraConfig() throws CameraAccessException {
        Logger.info("init camera...");
        stopped = false;
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        // Always uses the first camera ID the system lists.
        cameraId = cameraManager.getCameraIdList()[0];
        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        CameraConfig cameraConfig = CameraSettings.getInstance().getCameraConfig();
        if (cameraConfig != null) {
            iso = cameraConfig.iso;
            exposureTime = cameraConfig.exposure;
            focusDistance = cameraConfig.focus;

            // Config values are logged scaled by 0.001.
            RunLogManager.logWarn(2, new StringBuffer()
                    .append("outside parameter [").append(iso * 0.001D)
                    .append(",").append(exposureTime  * 0.001D)
                    .append(",").append(focusDistance * 0.001D).append("]").toString());
            maxIso = iso;
            // minIso is a tenth of the configured ISO, taken by integer arithmetic: iso 800 gives
            // 800 − 720 = 80, and maxIso is 800.
            minIso = iso - (iso * 9 / 10);
            outputSize = new Size(cameraConfig.width, cameraConfig.height);
            Logger.detail("OutputSize:" + outputSize.toString() + " contains:");
            // Size equality here compares exact width and height.
            boolean sizeSupported =  Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)).contains(outputSize);
            // 不支持配置的分辨率时，选一个最接近的
            if (!sizeSupported) {
                outputSize = chooseOutputSize(map.getOutputSizes(ImageFormat.YUV_420_888), outputSize);
            }
            Logger.detail("OutputSize:" + outputSize.toString() + " contains:" + sizeSupported);

            // The callback learns the final size and format before the camera opens, so it can
            // size its own buffers.
            detectCallback.onOutputSizeChanged(outputSize, ImageFormat.YUV_420_888);
            // isoRange must be read before resume registers cameraParamsListener, which
            // dereferences it.
            readIsoRange();

            resume();
        }

    }

    private boolean isQueueEmpty() {
        return JniUtil.isImgQueueEmpty();
    }

    /**
     * Keeps up to 4 images in flight, and the listener runs on cameraHandler. An existing reader
     * is reused; release nulls it, so a new one is built after a stop.
     */
    private void createImageReader() {
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(outputSize.getWidth(),
                    outputSize.getHeight(), ImageFormat.YUV_420_888, 4);
            imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
        }
    }

    /**
     * Opens the camera specified by {@link #cameraId}.
     */
    private void openCameraDevice() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; otherwise it returns silently
        // and cameraOpened stays false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            //获取相机开启状态
            if (deviceStateCallback == null) {
                // Created once and reused for later opens until stopAll nulls it.
                deviceStateCallback = new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        Logger.info("mStateCallback onOpened");
                        // Each of the three device callbacks releases a cameraLock permit.
                        cameraLock.release();
                        //赋值给全局变量，便于释放
                        cameraDevice = device;
                        // stopAll may have run while the asynchronous open was pending, so the
                        // freshly opened device is closed at once.
                        if (stopped) {
                            cameraDevice.close();
                            cameraDevice = null;
                            return;
                        }
                        startCapture();
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {

                        Logger.info("mStateCallback onDisconnected");
                        cameraLock.release();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                        }
                        cameraDevice = null;
                        cameraOpened = false;

                        Logger.warn("camera onDisconnected  try open camera...");
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        Logger.info("mStateCallback onError error:" + error);
                        cameraLock.release();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                        }
                        cameraDevice = null;
                        cameraOpened = false;
                    }
                };
            }

            // Opening is asynchronous, and the callbacks are delivered on cameraHandler, so
            // startBackgroundThreads must have run; resume does that first.
            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Logger.info("CameraAccessException:" + e.toString());
            return;
        }
        cameraOpened = true;
        Logger.info("openCamera X");
    }

    /**
     * Sends a repeating request to the camera to start capture
     * 反复给摄像机发送请求，启动capture
     */
    private void startRepeatingRequest() {
        // Unlike startPreviewRequest, this passes no capture callback. The repeating request it
        // installs therefore stops triggering onCaptureStarted, which ends the refresh loop.
        try {
            if (captureSession != null && cameraDevice != null) {
                captureSession.setRepeatingRequest(requestBuilder.build(),
                        null, cameraHandler);
            }
        } catch (CameraAccessException e) {
            Logger.info("repeatCameraCaptureSessions:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so the builder is not mutated and rebuilt concurrently by two refreshes.
     */
    private synchronized void refreshRepeatingRequest() {
        applyCaptureRequest();
        startRepeatingRequest();
    }

    private void readIsoRange() {
        isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        Logger.info("ISORange: " + DeviceInfo3.getModel() + " " + isoRange.toString() + " " + iso);
    }

    /**
     * Turns off autofocus and auto-exposure so the fixed ISO, exposure time and focus distance
     * take effect. It also sets the lowest AE compensation and a frame duration of 1,000,000,000 /
     * 25 = 40,000,000 ns, matching the 40 ms interval that processLatestImage expects.
     */
    private void applyCaptureRequest() {
        Logger.info("getPreIosValue setCaptureRequest " + iso);
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CameraMetadata.CONTROL_AF_MODE_OFF);

        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
        requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);

        requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);

        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);

        Range<Integer> aeCompensationRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (aeCompensationRange != null) {
            int aeCompensation =  aeCompensationRange.getLower();
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeCompensation);
        }

        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION,
                1000000000L / 25);
        if (DeviceInfo3.getModel().equals("HONOR_OXF-AN10")) {
            targetFps = 24;
        }

        // A fixed-range target, 25–25 by default or 24–24 for the listed model.
        Range<Integer> fpsRange = new Range<>(targetFps, targetFps);
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange);

        // These last reads only log the minimum and maximum frame durations for the chosen size;
        // they change nothing in the request.
        long duration = map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, outputSize);
        Logger.debug("duration :" + outputSize.getWidth() + "*" + outputSize.getHeight() + " optMinFrameDuration：" + duration);
        long avail = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
        Logger.debug("duration :  maxDuration:" + avail);
    }

    /**
     * Starts the background threads and their {@link Handler}s.
     */
    private void startBackgroundThreads() {

        // EventBus registration is guarded so repeated resume calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Logger.trace("startBackgroundThread");
        // Each thread is created only if absent. cameraThread carries camera callbacks and frame
        // delivery, and processThread runs the detect tasks, so native detection does not hold up
        // frame intake.
        if (cameraThread == null) {
            cameraThread = new HandlerThread("Camera Background");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        if (processThread == null) {
            processThread = new HandlerThread("Camera Background");
            processThread.start();
            processHandler = new Handler(processThread.getLooper());
        }
    }

    /**
     * Stops the background threads and their {@link Handler}s.
     */
    private void stopBackgroundThreads() {
        // quitSafely lets already-queued messages run before join returns. If join is interrupted,
        // the thread and handler fields stay non-null.
        EventBus.getDefault().unregister(this);

        Logger.info("stopBackgroundThread");
        if (cameraThread != null) {
            cameraThread.quitSafely();
            try {
                cameraThread.join();
                cameraThread = null;
                cameraHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (processThread != null) {
            processThread.quitSafely();
            try {
                processThread.join();
                processThread = null;
                processHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除抓拍缓存目录中的文件，记录其摘要，并累计已抓拍的总大小
     */
    private void cleanCaptureCache() {
        // Runs on a ThreadPoolManager worker. Each file's digest and size are taken before the
        // file is deleted and logged. The running total is persisted, so the 10 MiB limit
        // accumulates across sessions and is rechecked here.
        String cacheRoot = JniUtil.getCaptureCachePath();
        List<String> fileNameList = FileUtil.listFileNames(cacheRoot);
        Logger.debug("ImgBase64 fileNameList size:" + fileNameList.size());
        long totalSize = (Long) PreferenceUtil.getValue(context, "CAPTURE_SIZE", 0L);

        for (String name : fileNameList) {
            String filePath = cacheRoot + "/" + name;
            String md5 = FileDigest.computeDigest(filePath);
            long fileSize = FileUtil.getFileSize(filePath);
            totalSize += fileSize;
            Logger.info("ImgBase64 name:" + name + " delete :" + FileUtil.deleteFile(filePath));
            if (md5 == null) {
                // A null digest is logged with the SDK level text instead.
                md5 = "SDK_INT is old : " + Build.VERSION.SDK_INT;
            }
            RunLogManager.logWarn(1, name + ":\\n" + md5);
        }
        if (totalSize < 10485760L) {
            sizeLimitReached = false;
        } else {
            sizeLimitReached = true;
        }
        PreferenceUtil.putValue(context, "CAPTURE_SIZE", totalSize);

    }

    /**
     * Installs the repeating request with captureCallback. Its first onCaptureStarted applies the
     * manual settings through refreshRepeatingRequest, so a new ISO set before this call reaches
     * the request only after that refresh.
     */
    private void startPreviewRequest() {
        if (cameraDevice == null) {
            return;
        }
        try {
            if (captureSession != null) {
                captureSession.setRepeatingRequest(requestBuilder.build(),
                        captureCallback, cameraHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动后台线程并注册相机参数监听；
     * 没有预览视图且相机尚未打开时打开相机
     */
    public void resume() {
        // Decided before any state changes. Threads start and the ISO listener is registered even
        // when stopped, but the camera is opened only when no preview view is set and it is not
        // already open.
        boolean shouldOpenCamera = previewView == null && !cameraOpened;
        Logger.info("onResume:" + shouldOpenCamera);
        startBackgroundThreads();
        JniUtil.addCameraParamsChangeListener(cameraParamsListener);
        if (stopped) {
            return;
        }
        if (!shouldOpenCamera) {
            doNothing();
        } else {
            openCameraDevice();
        }
    }

    /**
     * Clamps maxIso and minIso into the sensor range, then moves iso toward the native suggestion.
     * Example: min 80 and max 800 on a 100–3200 sensor become 100 and 800. A suggestion of 500
     * sets iso to 500, while 50 sets it to 100 only if iso is above 100. The request restarts only
     * when iso actually changes.
     */
    private CameraParamsListener cameraParamsListener = new CameraParamsListener() {
        @Override
        public void onCameraParamsChanged(CameraParams cameraParams) {
            // Keeps the smaller of maxIso and the sensor upper bound; the next line keeps the
            // larger of minIso and the lower bound.
            maxIso = maxIso < isoRange.getUpper() ? maxIso : isoRange.getUpper();
            minIso = minIso > isoRange.getLower() ? minIso : isoRange.getLower();
            Logger.info("mMinISO mMaxISO" + minIso + "   " + maxIso);
            Logger.info("CameraParams cur_ios_value" + cameraParams.getCurIosValue());

            if (cameraParams.getCurIosValue() < maxIso && cameraParams.getCurIosValue() > minIso) {
                iso = (int) cameraParams.getCurIosValue();
                startPreviewRequest();
            } else if (cameraParams.getCurIosValue() >= maxIso) {
                if (iso < maxIso) {
                    iso = maxIso;
                    startPreviewRequest();
                }
            } else if (cameraParams.getCurIosValue() <= minIso) {
                if (iso > minIso) {
                    iso = minIso;
                    startPreviewRequest();
                }
            }
        }
    };

    /**
     * Recursively takes buffered images one at a time until acquireNextImage returns null or
     * throws IllegalStateException. Each image gets an IMU sample, advances baseUtc, is pushed to
     * the native queue, closed, and matched by one posted detectCacheTask. Frames on this path
     * skip the interval filter.
     */
    private void drainImageReader(ImageReader imageReader) {
        if (stopped) {
            return;
        }
        Image image = null;
        try {

            image = imageReader.acquireNextImage();
        } catch (IllegalStateException ex) {
        }
        if (image != null) {
            long timestamp = image.getTimestamp();
            queueFeatureForTime(timestamp);

            // Nanoseconds to milliseconds: a 40,000,000 ns gap gives 40.
            long mFrameDurationMs = frameDurationMs = (timestamp - lastTimestamp) / 1000 / 1000;

            baseUtc += mFrameDurationMs;

            lastTimestamp = timestamp;
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            Image.Plane planeY = planes[0];
            ByteBuffer bufferY = planeY.getBuffer();
            ByteBuffer bufferU = planes[1].getBuffer();
            ByteBuffer bufferV = null;
            // U/V 不是交错存放时，单独取V平面
            if (bufferY.remaining() / bufferU.remaining() != 2) {
                bufferV = planes[2].getBuffer();
                Logger.debug("vBuf:" + bufferV);
            }
            int pushResult = JniUtil.pushImgQueue(width, height, baseUtc, bufferY, bufferU, bufferV,planeY.getRowStride());

            image.close();
            // Each posted task lowers pendingRequests once when it runs.
            processHandler.post(detectCacheTask);
            Logger.debug("pushAllDataInQueue after push:" + pendingRequests.get() + " is ok?:" + pushResult);
            drainImageReader(imageReader);
        }

    }

    /**
     * Only onCaptureStarted acts; the other overrides just log.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            Logger.debug("frame duration resetCameraParams onCaptureCompleted...");
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Logger.debug("frame duration resetCameraParams onCaptureFailed...");
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
            Logger.debug("frame duration resetCameraParams onCaptureProgressed...");
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            Logger.debug("frame duration resetCameraParams onCaptureStarted@");
            // Applies the manual settings and swaps in the callback-less request, so this fires
            // once per startPreviewRequest.
            refreshRepeatingRequest();
        }
    };
    private final CameraCaptureSession.StateCallback sessionCallback
            = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The camera is already closed
            if (null == cameraDevice) {
                return;
            }
            Logger.debug(" onConfigured..");
            // When the session is ready, we start displaying the preview.
            captureSession = session;
            // Skipped on one model; applyCaptureRequest later sets AF off unconditionally once
            // capture starts.
            if (!DeviceInfo3.getModel().contains("vivo_V1963A")) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            }
            startPreviewRequest();
        }


        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // Only logged. captureSession stays null, so startPreviewRequest does nothing
            // afterwards.
            Logger.debug("onConfigureFailed@@");

        }
    };

    /**
     * Builds the output list with the preview surface first (if any) and the reader surface last.
     * Each is also added as a target so the repeating request feeds both. requestBuilder is
     * created fresh in startCapture, so targets do not pile up.
     */
    private void createCaptureSession() {
        try {
            //成功后回调sessionCallback
            if (imageReader != null) {
                Surface cameraSurface = imageReader.getSurface();
                List<Surface> outputs = new ArrayList<>();
                if (previewView != null) {
                    Logger.info("add TextureView in surface~");
                    SurfaceTexture texture = previewView.getSurfaceTexture();
                    // The preview buffer is sized to the detector output so both streams share one
                    // resolution.
                    texture.setDefaultBufferSize(outputSize.getWidth(), outputSize.getHeight());
                    Surface previewSurface = new Surface(texture);
                    outputs.add(previewSurface);
                    requestBuilder.addTarget(previewSurface);
                }

                outputs.add(cameraSurface);
                requestBuilder.addTarget(cameraSurface);

                cameraDevice.createCaptureSession(outputs, sessionCallback, cameraHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调试抓拍开启时递减剩余帧数；
     * 减到0时关闭调试抓拍并复位计数，未达缓存上限时安排清理抓拍缓存
     */
    private void countDebugFrame() {
        if (debugFrameCount > 0 && (verboseLog || debugCapture)) {
            debugFrameCount--;
            Logger.debug("ImgBase64 current sDebugFrameCounts:" + debugFrameCount);
            if (debugFrameCount == 0) {
                detectTimeout = false;
                verboseLog = false;
                debugCapture = false;
                debugFrameCount = 32;
                if (!sizeLimitReached) {
                    needCleanCache = true;
                }


            }
        }
    }

    /**
     * Runs on processThread for each image queued by processLatestImage. It tells native code
     * whether to save captures, sets the log level (3 while verbose), polls one IMU sample and one
     * image, and runs detection. It then checks the timeout and hands a copy of the results, or
     * null, to the callback.
     */
    private Runnable detectImageTask = new Runnable() {
        @Override
        public void run() {
            JniUtil.isCapture(debugCapture && !sizeLimitReached);
            if (verboseLog) {
                Logger.debug("ImgBase64 mLogLevel:" + verboseLog);
            }
            RunLogManager.getInstance().setLogLevel(verboseLog ? 3 : CameraSettings.getInstance().getLogLevel());

            countDebugFrame();

            CameraParams cameraParams = new CameraParams();
            cameraParams.setPreIosValue(iso);
            float[] features = featureQueue.poll();
            List<BaseQuicmoInfo> allList = null;
            Image image = imageQueue.poll();
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                int width = image.getWidth();
                int height = image.getHeight();
                // This is baseUtc in milliseconds, not the sensor time, because processLatestImage
                // overwrote it with setTimestamp.
                long ts = image.getTimestamp();

                Image.Plane planeY = planes[0];
                ByteBuffer bufferY = planeY.getBuffer();
                ByteBuffer bufferU = planes[1].getBuffer();
                ByteBuffer bufferV = null;
                if (bufferY.remaining() / bufferU.remaining() != 2) {
                    bufferV = planes[2].getBuffer();
                    Logger.debug("vBuf:" + bufferV);
                }
                Logger.debug("run detect ms 2:" + ts);
                allList = JniUtil.detectQuicmo(features, bufferY, bufferU,
                        bufferV, ts, width, height, planeY.getRowStride(), planeY.getPixelStride(), cameraParams, frameCount);
                image.close();
                // Decremented only when an image was found, balancing the increment made for that
                // frame.
                pendingRequests.decrementAndGet();
            }

            if (needCleanCache) {
                needCleanCache = false;
                // Hashing and deleting files is moved to a pool thread so detection is not
                // delayed.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        cleanCaptureCache();
                    }
                });
            }
            checkDetectTimeout(allList);

            if (detectCallback != null) {
                CopyOnWriteArrayList<BaseQuicmoInfo> result = null;
                if (allList != null) {
                    result = new CopyOnWriteArrayList<>(allList);
                }
                detectCallback.onDetectResult(result);
            }
        }
    };

    /**
     * Called on cameraHandler from onOpened. The reader must exist before the session because the
     * session's outputs include the reader surface.
     */
    private void startCapture() {
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            createImageReader();
            createCaptureSession();
        } catch (CameraAccessException e) {
            Logger.info("CameraAccessException："+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of detectImageTask for the drain path: the native detector reads the frame from
     * its own queue filled by pushImgQueue. pendingRequests is lowered unconditionally before
     * detection.
     */
    private Runnable detectCacheTask = new Runnable() {
        @Override
        public void run() {
            JniUtil.isCapture(debugCapture && !sizeLimitReached);
            if (verboseLog) {
                Logger.debug("ImgBase64 mLogLevel:" + verboseLog);
            }
            RunLogManager.getInstance().setLogLevel(verboseLog ? 3 : CameraSettings.getInstance().getLogLevel());

            countDebugFrame();

            CameraParams cameraParams = new CameraParams();
            cameraParams.setPreIosValue(iso);
            float[] features = featureQueue.poll();
            pendingRequests.decrementAndGet();
            List<BaseQuicmoInfo> allList = JniUtil.detectQuicmo(features, ImageFormat.YUV_420_888, frameCount,
                    cameraParams);
            if (needCleanCache) {

                needCleanCache = false;
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        cleanCaptureCache();
                    }
                });
            }
            checkDetectTimeout(allList);

            if (detectCallback != null) {
                CopyOnWriteArrayList<BaseQuicmoInfo> result = null;
                if (allList != null) {
                    result = new CopyOnWriteArrayList<>(allList);
                }
                detectCallback.onDetectResult(result);
            }
        }
    };

    /**
     * Queues the IMU sample nearest to the frame's sensor time. When none is found nothing is
     * queued, and the next detect task polls whatever sample is at the head, or null.
     */
    private void queueFeatureForTime(long timestamp) {
        float[] features = CameraSettings.getInstance().findNearestImuSample(timestamp);
        if (features != null) {
            featureQueue.add(features);
        }
    }

    /**
     * On the first frame baseUtc is seeded from wall time plus the server offset in seconds ×
     * 1000. The fast path is taken only when the native queue is empty and fewer than 4 requests
     * are pending, counting this frame. Otherwise all buffered frames are drained into the native
     * queue.
     */
    private void processLatestImage(ImageReader imageReader) {
        if (baseUtc == 0) {
            baseUtc = System.currentTimeMillis() + (QuicmoSdk.getInstance().getSessionManager().serverTimeOffset * 1000L);
        }
        pendingRequests.incrementAndGet();
        boolean queueEmpty = isQueueEmpty();
        // Equivalent to queueEmpty && pending < 4: with the queue empty and pending at 2 it is
        // true, while pending at 4 forces the drain path.
        noQueueBuffer = !(!queueEmpty || pendingRequests.get() >= 4);
        Logger.debug(" noQueueBuf : "+noQueueBuffer + " mRequstDecetNums : "+pendingRequests.get() +" queueEmpty : "+queueEmpty);
        if (noQueueBuffer && !stopped) {

            Image image = null;
            try {
                // acquireLatestImage closes older buffered frames and keeps only the newest.
                image = imageReader.acquireLatestImage();
            } catch (IllegalStateException ex) {
            }
            if (image == null) {
                pendingRequests.decrementAndGet();
                return;
            }

            long timestamp = image.getTimestamp();

            // The first frame measures a 0 ms interval against itself.
            if (lastTimestamp == 0) {
                lastTimestamp = timestamp;
            }

            //add imu data
            queueFeatureForTime(timestamp);

            frameDurationMs = (timestamp - lastTimestamp) / 1000 / 1000;
            Logger.debug("base_utc:" + baseUtc);
            baseUtc += frameDurationMs;
            lastTimestamp = timestamp;
            Logger.info("frame duration:" + frameDurationMs + " ms noQueueBuf:" + noQueueBuffer);

            // 帧间隔偏离40ms超过6ms的帧丢弃，累计25次时上报设备不支持
            if (Math.abs(frameDurationMs - 40) > 6) {

                abnormalFrameCount++;
                if (abnormalFrameCount == 25) {
                    RunLogManager.logWarn(3, DeviceInfo3.getModel()
                            + " output size:" + outputSize.toString()
                            + "frame duration : " + frameDurationMs);
                    EventMessage eventMessage = new EventMessage(
                            SdkException.StatusCode.NO_SUPPORT_DEVICE.ordinal());
                    EventBus.getDefault().post(eventMessage);
                }
                pendingRequests.decrementAndGet();
                image.close();
                return;
            }
            // Replaces the sensor time with the millisecond baseUtc that detectImageTask later
            // passes to native code.
            image.setTimestamp(baseUtc);
            imageQueue.add(image);
            processHandler.post(detectImageTask);
        } else {
            // On the drain path, only every 32nd frame count is logged.
            if (frameCount % 32 == 0) {
                RunLogManager.logWarn(3, "detect by cache current frame size：" + frameCount);
            }
            drainImageReader(imageReader);
        }

    }

    /**
     * Tracks each inner index from its first sighting. An index still reporting quicmo 0, never
     * nonzero, for at least 6000 ms since then turns on verbose logging and debug capture for 32
     * frames. Example: first seen at t=1000 and still 0 at t=7000 triggers it. A nonzero value
     * marks the index detected and excludes it.
     */
    private void checkDetectTimeout(List<BaseQuicmoInfo> allList) {
        if (allList != null && !timeoutTriggered) {
            for (BaseQuicmoInfo quicmoInfo : allList) {
                int logicIdx = quicmoInfo.getInnerIndex();

                if (firstSeenTimes.get(logicIdx) == null) {
                    firstSeenTimes.put(logicIdx, System.currentTimeMillis());
                } else {
                    Boolean isDetect = detectedFlags.get(logicIdx);
                    if (isDetect == null) {
                        // The detected flag is created only on an index's second sighting, so a
                        // single sighting never triggers the timeout.
                        detectedFlags.put(logicIdx, false);
                        isDetect = false;
                    }

                    if (quicmoInfo.getQuicmo() == 0 && !isDetect) {
                        Long firstSeenTime = firstSeenTimes.get(logicIdx);

                        if (System.currentTimeMillis() - firstSeenTime >= detectTimeoutMs) {

                            detectTimeout = true;
                            timeoutTriggered = true;
                            debugFrameCount = 32;
                            verboseLog = true;
                            debugCapture = true;

                            Logger.warn("ImgBase64 detected timeout ...");
                        }
                    } else if (!isDetect) {
                        detectedFlags.put(logicIdx, true);
                    }
                }
            }
        }
    }
    private void doNothing() {
        // 相机已打开或已设置预览视图时无需处理
    }





    @Override
    public void onConfigChanged(CameraSettings.CameraConfigListener.ConfigEventType configEventType) {
        Logger.info("ASYN_EVENT notice:");
        // This assigns rather than compares: configEnabled becomes whether the event is
        // CAMERA_CONFIG, so any other event type clears it. Access errors here are only printed,
        // unlike init, which rethrows them.
        if (configEnabled = configEventType.equals(CameraSettings.CameraConfigListener.ConfigEventType.CAMERA_CONFIG)) {
            try {
                applyCameraConfig();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }


    }

}
