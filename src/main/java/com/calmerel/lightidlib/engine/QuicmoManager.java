/*
 * Static facade over the QuicmoSdk singleton that turns SdkException failures into int codes: 0
 * means success, and any other value is an index into SdkException.StatusCode. initQuicmo must run
 * first, since it stores the Application that getContext hands to other classes, such as
 * RetrofitClient for its cache directory. releaseQuicmo releases the SDK and clears that
 * reference. The property, status and camera calls pass straight through without catching
 * anything.
 */
package com.calmerel.lightidlib.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.TextureView;

import com.calmerel.lightidlib.camera.QuicmoSdk;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.interfaces.QuicmoCallBack;

/**
 * QuicmoManager 封装SDK公共接口
 *
 */

public class QuicmoManager {

    /**
     * Static, so it outlives any single Activity and is shared by every caller of getContext.
     */
    private static Application appContext;

    public static Context getContext() {
        return appContext;
    }

    /**
     * init sdk
     * 使用sdk前先初始化
     *
     * @param app Application
     */
    public static int initQuicmo(Application app) {
        // Stored before QuicmoSdk.init, so the context stays set even when init fails.
        appContext = app;

        try {
            QuicmoSdk.getInstance().init(app);
        } catch (SdkException e) {
            Logger.e("init error:\n" + e.getMessage());
            e.printStackTrace();
            // E.g. a failure raised with code 3 returns 3, which is INIT_LACK in
            // SdkException.StatusCode.
            return e.mErrorCode;
        }
        return 0;
    }

    /**
     * 开始识别
     */
    public static int start(Context context, QuicmoCallBack callBack) {
        try {
            QuicmoSdk.getInstance().start(context, callBack);
        } catch (SdkException e) {
            Logger.e("" + e.getMessage());
            e.printStackTrace();
            return e.mErrorCode;
        }
        return 0;
    }

    /**
     * 停止识别
     */
    public static int stop() {

        try {
            QuicmoSdk.getInstance().stop();
        } catch (SdkException e) {
            e.printStackTrace();
            Logger.e("stop error" + e.getMessage());
            return e.mErrorCode;
        }
        return 0;
    }


    /**
     * release memory
     */
    public static int releaseQuicmo() {
        // Always returns 0; after this, getContext yields null until initQuicmo runs again.
        QuicmoSdk.getInstance().release();
        appContext = null;
        return 0;
    }

    public static STATUS getStatus() {
        return QuicmoSdk.getInstance().getStatus();
    }


    /**
     * get config
     */
    public static String getProperty(String strKey) {
        return QuicmoSdk.getInstance().getProperty(strKey);
    }

    /**
     * set config
     */
    public static void setProperty(String strKey, String strValue) {
        QuicmoSdk.getInstance().setProperty(strKey, strValue);
    }

    /**
     * clear cache
     * 清除缓存文件
     */
    public static int clearCacheData(Context context) {
        try {
            QuicmoSdk.getInstance().resetConfig(context);
        } catch (SdkException e) {
            Logger.e("" + e.getMessage());
            e.printStackTrace();
            return e.mErrorCode;
        }
        return 0;
    }


    /**
     * @deprecated use {@link PermissionsChecker}
     */
    @Deprecated
    public static String[] checkLackPermissions(Context context) {
        // Always returns an empty array; PermissionsChecker.lacksPermissions gives the real
        // answer.
        return new String[0];
    }


    /**
     * 相机启动优化
     */
    public static void setCameraOptions(int fx, int fy, int cx, int cy) {
        // Passes the four intrinsics in fx, fy, cx, cy order, the same fields that
        // CameraIntrinsics holds.
        QuicmoSdk.getInstance().setCameraOptimization(fx, fy, cx, cy);
    }

    /**
     * @deprecated 已废弃，见{@link QuicmoManager#start(Context, QuicmoCallBack)}
     */
    @Deprecated
    public static void setPreview(Activity activity, TextureView textureView, QuicmoCallBack callBack) {
        // Has an effect only when Logger.isDebug() is true; otherwise the call does nothing.
        if (Logger.isDebug()) {
            QuicmoSdk.getInstance().startPreview(activity, textureView, callBack);
        }
    }


    public enum STATUS {
        STATUS_READY, STATUS_PREVIEWING, STATUS_DETECTING, STATUS_FINISH
    }
}
