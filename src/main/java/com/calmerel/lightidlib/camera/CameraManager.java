/*
 * Picks one camera pipeline, either CameraDetector or LegacyCameraCycle, forwards lifecycle calls
 * to it, and turns the detection results it reports into QuicmoInfo lists. Each list goes to the
 * attached QuicmoCallBack together with a status code. That status code is shared by the detect
 * callback, init, initCamera and EventBus messages. Camera2 is used only on Lollipop or later and
 * only when the first camera reports at least LIMITED hardware level. An init() that arrives
 * before initCamera is remembered and replayed once the pipeline exists. When a valid positioning
 * area has its pose lost for more than a second, verbose frame logging is switched on in
 * CameraDetector.
 */
package com.calmerel.lightidlib.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.LruCache;
import android.util.Size;
import android.view.TextureView;

import com.calmerel.lightidlib.BuildConfig;
import com.calmerel.lightidlib.engine.QuicmoInfo;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.engine.ThreadMode;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.eventbus.Subscribe;
import com.calmerel.lightidlib.interfaces.QuicmoCallBack;
import com.calmerel.lightidlib.jni.BaseQuicmoInfo;
import com.calmerel.lightidlib.jni.QuicmoDecoder;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * <p>
 * Description： camera manager
 */
public class CameraManager implements CameraController {

    /**
     * Shared instance; release sets it back to null, so the next getInstance builds a fresh
     * manager that registers with the EventBus again.
     */
    private static CameraManager mInstance;
    private Context mContext;
    /**
     * Set when init() runs before initCamera has built a pipeline; initCamera replays init once
     * and clears it.
     */
    private boolean needInit = false;
    private boolean mIsHardLevelSupported;

    public boolean isUsedCamera2() {
        return mIsUsingCamera2;
    }

    private boolean mIsUsingCamera2;
    private QuicmoDecoder mDecoder;
    private CameraCycleLife mCameraCycleLife;
    private QuicmoCallBack mEngineCallBack;
    /**
     * Cleared and refilled on every detect callback, and that same list object is passed to the
     * callback, so a receiver holding it sees it replaced on the next frame.
     */
    volatile List<QuicmoInfo> mQuicMoInfoList = new CopyOnWriteArrayList<>();

    /**
     * Ordinal of SdkException.StatusCode, written by the detect callback, init, a failed deferred
     * init and onGetMessage on the EventBus background thread.
     */
    private volatile int mCurrStatusCode = SdkException.StatusCode.CORRECT.ordinal();
    private Size mOutputImgSize;
    /**
     * Maps a result's inner index to the millisecond time its pose was first seen lost; at most
     * 100 entries, with the least recently used evicted.
     */
    private volatile LruCache<Integer, Long> mQuicmoReversePosCache = new LruCache<>(100);
    private LightDetectCallback<List<Object>> mLightDetectInterface = new LightDetectCallback<List<Object>>() {
        @Override
        public void onOutputSizeChanged(final Size size, int previewOrientation) {
            // Each QuicmoInfo built afterwards takes this size; the orientation argument is
            // ignored.
            mOutputImgSize = size;
        }

        @Override
        public void onDetectResult(@Nullable List<BaseQuicmoInfo> detectResults) {

            // While settings report the camera not ready, the frame is dropped: the status becomes
            // CONFIG_FILE_ERROR, the callback gets a null list, and mQuicMoInfoList keeps the
            // previous frame's entries.
            if (!CameraSettings.getInstance().isCameraReady()){
                mCurrStatusCode = SdkException.StatusCode.CONFIG_FILE_ERROR.ordinal();
                if(mEngineCallBack != null) {
                    mEngineCallBack.result(mCurrStatusCode,null);
                }
                return;
            }

            mQuicMoInfoList.clear();
            if (null != detectResults && !detectResults.isEmpty()) {
                for (BaseQuicmoInfo quicmoInfo : detectResults) {
                    // A null decode result falls back to wrapping the raw detection; isDetected is
                    // taken from the raw result's buffer either way.
                    BaseQuicmoInfo decodeQuicmo = decodeFrameBufPackage(quicmoInfo);
                    QuicmoInfo resultInfo = (null == decodeQuicmo) ?
                            new QuicmoInfo(quicmoInfo, mOutputImgSize) : new QuicmoInfo(decodeQuicmo, mOutputImgSize);
                    resultInfo.isDetected = quicmoInfo.getBuf() != null;
                    mQuicMoInfoList.add(resultInfo);
                }
            } else {
                Logger.info("not found quicmo ...");
            }

            if (null != mEngineCallBack) {
                // The stored status becomes CORRECT only if the loop finishes without a quicmo of
                // 0. Example: results with quicmo 5 then 0 set tmpCode to CORRECT, then break with
                // isNearFar false, leaving the status unchanged. An empty list skips the loop and
                // writes back the same value.
                boolean isNearFar = true;
                int tmpCode = mCurrStatusCode;
                for (QuicmoInfo quicmoInfo : mQuicMoInfoList) {
                    if (0 == quicmoInfo.getQuicmo()) {
                        isNearFar = false;
                        tmpCode = mCurrStatusCode;
                        break;
                    }

                    tmpCode = SdkException.StatusCode.CORRECT.ordinal();
                    int index = quicmoInfo.getInnerIndex();
                    Long pos = mQuicmoReversePosCache.get(index);
                    // Pose-loss timing runs only for a valid positioning area; for an invalid area
                    // any cache entry is left untouched.
                    if (quicmoInfo.isPositioningAreaValid()) {
                        if (!quicmoInfo.isPoseStatus) {
                            if (pos == null) {
                                mQuicmoReversePosCache.put(index, System.currentTimeMillis());
                            } else {
                                // Example: pose first lost at 10000 ms and still lost at 11001 ms
                                // gives 1001 > 1000, which enables five verbose frames;
                                // detectTimeout stops this from repeating while it stays set.
                                if (System.currentTimeMillis() - pos > 1000) {
                                    //使能详细打印对应图片帧
                                    if (!CameraDetector.detectTimeout) {
                                        CameraDetector.verboseLog = true;
                                        CameraDetector.debugFrameCount = 5;
                                        CameraDetector.detectTimeout = true;
                                        Logger.warn("ImgBase64 positioningAreaValid timeout ...");
                                    }
                                }
                            }
                        } else {
                            // The pose is back: a later loss is timed afresh.
                            mQuicmoReversePosCache.remove(index);
                        }
                    }
                }

                if (isNearFar) {
                    mCurrStatusCode = tmpCode;
                }
                // The list is delivered even when empty.
                mEngineCallBack.result(mCurrStatusCode, mQuicMoInfoList);

            }
        }
    };

    private CameraManager(Context context) {
        mContext = context;
        // Registration lets onGetMessage receive status messages; release unregisters.
        EventBus.getDefault().register(this);

        // Camera2 exists from Lollipop on; before it the level flag stays false.
        if (DeviceInfo3.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            try {
                android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {
                    // Only the first camera id in the list is inspected.
                    CameraCharacteristics cs = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);
                    mIsHardLevelSupported = isHardwareLevelSupported(cs,
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
                }
            } catch (CameraAccessException e) {
                // On an access failure the level flag stays false, so the legacy pipeline is
                // chosen.
                e.printStackTrace();
            }
        }

        mIsUsingCamera2 = DeviceInfo3.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) && mIsHardLevelSupported;
    }

    private void collectDeviceInfo() {
    }

    /**
     * The decoder is fetched lazily. The BuildConfig flag picks detect or resolveLocalResult.
     */
    private BaseQuicmoInfo decodeFrameBufPackage(BaseQuicmoInfo quicmoInfo) {
        if (null == mDecoder) {
            mDecoder = QuicmoDecoder.getInstance();
        }

        return !BuildConfig.USE_ALT_DECODER ? mDecoder.detect(quicmoInfo) : mDecoder.resolveLocalResult(quicmoInfo);
    }

    /**
     * Logs the device's level when logging is on, then reports whether it meets requiredLevel.
     */
    static boolean isHardwareLevelSupported(CameraCharacteristics c, int requiredLevel) {
        int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (Logger.isEnabled()) {
            switch (deviceLevel) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    Logger.info("Camera has FULL Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    Logger.info("Camera has LIMITED Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    Logger.info("Camera has LEGACY Camera2 support");
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                    Logger.info("Camera has Level 3 Camera2 support");
                    break;
                default:
                    Logger.info("Camera has unknown Camera2 support: " + deviceLevel);
                    break;
            }
        }

        // The level constants are not ordered by capability: LEGACY is 2, above LIMITED 0 and FULL
        // 1, so a LEGACY device only matches an exact LEGACY request. Example: LIMITED required on
        // a FULL device gives 0 <= 1, true; on a LEGACY device it gives 0 == 2, false.
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            return requiredLevel == deviceLevel;
        }

        return requiredLevel <= deviceLevel;
    }


    /**
     * The context is used only on the first call; later calls return the existing manager whatever
     * context they pass.
     */
    public static CameraManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CameraManager(context);
        }

        return mInstance;
    }

    @Override
    public void attach(QuicmoCallBack callBack) {
        // Only one callback is held; attaching replaces the previous one.
        mEngineCallBack = callBack;
    }

    @Override
    public void detach() {
        mEngineCallBack = null;
    }

    @Override
    public QuicmoManager.STATUS getStatus() {
        // Null until initCamera has built a pipeline.
        if (mCameraCycleLife != null) {
            return mCameraCycleLife.getStatus();
        }

        return null;
    }

    @Override
    public void init() throws SdkException {

        Logger.info("initCamera init ");
        // The status resets to CORRECT only when a pipeline exists; otherwise the request is
        // deferred to initCamera.
        if (mCameraCycleLife != null) {
            mCurrStatusCode = SdkException.StatusCode.CORRECT.ordinal();
            mCameraCycleLife.init();
        } else {
            needInit = true;
        }

    }


    /**
     * CameraDetector is built only when Camera2 is usable and enableAI is true; both other
     * branches build LegacyCameraCycle, and any previous pipeline object is replaced.
     */
    public void initCamera(boolean enableAI) {
        if (mIsUsingCamera2 && enableAI) {
            mCameraCycleLife = new CameraDetector(mContext, mLightDetectInterface);
        } else if (mIsUsingCamera2){
            collectDeviceInfo();
            mCameraCycleLife = new LegacyCameraCycle(mContext, mLightDetectInterface);
        } else {
            mCameraCycleLife = new LegacyCameraCycle(mContext, mLightDetectInterface);
        }

        // Replays a deferred init(). An SdkException becomes the status code and goes to the
        // callback, as no frame will.
        if (needInit) {
            needInit = false;
            try {
                this.init();
            } catch (SdkException e) {
                e.printStackTrace();
                // The exception message must be a StatusCode constant name, otherwise valueOf
                // throws IllegalArgumentException.
                mCurrStatusCode = SdkException.StatusCode.valueOf(e.getMessage()).ordinal();
                if (mEngineCallBack != null) {
                    mEngineCallBack.result(mCurrStatusCode, null);
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetMessage(EventMessage msg) {
        // msg.statusCode is used as a StatusCode ordinal; a later frame whose results all have
        // nonzero quicmo overwrites it with CORRECT.
        Logger.warn("onGetMessage:" + SdkException.StatusCode.values()[msg.statusCode].name());
        mCurrStatusCode = msg.statusCode;
    }


    @Override
    public void release() {
        // Stops the pipeline and swallows its SdkException, then drops the singleton and the
        // decoder; a later getInstance starts with no pipeline.
        EventBus.getDefault().unregister(this);

        try {
            stopAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        mInstance = null;

        if (mDecoder != null) {
            mDecoder = null;
        }
    }

    @Override
    public void setPreview(TextureView textureView) {
        if (mCameraCycleLife != null) {
            mCameraCycleLife.setPreview(textureView);
        }
    }

    @Override
    public void stopAll() throws SdkException {
        if (mCameraCycleLife != null) {
            mCameraCycleLife.stopAll();
        }
    }
}
