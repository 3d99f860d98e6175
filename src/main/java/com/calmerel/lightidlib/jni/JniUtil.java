/*
 * Static bridge between Java and the native lightIDSDK library: many public methods forward to a
 * private native method, a few add Java-side steps. Loading the class runs the static block, which
 * loads the library, creates the capture cache directory and hands its path to native code, and
 * sets local detection from the build config, so the first use of JniUtil pays that cost and needs
 * a usable context. Native code reports back through the static callbacks, which forward to one
 * listener slot each. The frame detection wrapper brackets the native call with the volatile
 * sCompleteDetect flag, and loadConfig refreshes CameraSettings after a successful TYPE-phase
 * load.
 */
package com.calmerel.lightidlib.jni;

import com.calmerel.lightidlib.BuildConfig;
import com.calmerel.lightidlib.camera.CameraParamsListener;
import com.calmerel.lightidlib.camera.CameraSettings;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.network.grpc.ServerListListener;
import com.calmerel.lightidlib.config.ApiService;
import com.calmerel.lightidlib.util.FileUtil;
import com.calmerel.lightidlib.util.Logger;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Jni接口，调用网络+算法接口
 */
public class JniUtil
{
    //是否已完成一次识别
    public static volatile boolean sCompleteDetect;

    //是否开始写入ROI图像数据
    public static boolean sStartWriteRoiImg;

    /**
     * Single slot, not a list: addCameraParamsChangeListener replaces any earlier listener and
     * cameraParamsCallBack does nothing while it is null.
     */
    private static CameraParamsListener mCameraParamsListener;

    /**
     * Single slot read by algLogsUpdateCallBack; release clears it, while the camera listener is
     * left in place.
     */
    private static ServerListListener mAlgLogListener;

    // 加载算法库并初始化缓存路径
    static
    {
        // Must run before the next two lines, since both end in native calls that need the library
        // loaded.
        System.loadLibrary("lightIDSDK");
        // Creates the cache directory under the storage dir of QuicmoManager.getContext(), so that
        // context has to be usable when JniUtil is first touched.
        setCaptureCachePath("WH_CAPTURE");
        detectByLocal(BuildConfig.DETECT_BY_LOCAL);
        // Starts false; each detection wrapper sets it false before and true after its native
        // call.
        sCompleteDetect = false;
    }

    //native接口调用本地算法
    private static native void _detectByLocal(boolean enabled);

    private static native List<BaseQuicmoInfo> _detectQuicmo(float[] angle, ByteBuffer yuv_y_plane, ByteBuffer yuv_uv_plane, ByteBuffer yuv_v_plane, long timetamp, int width, int height, int bytesPerRow, int bytesPerPixel, CameraParams cameraParams, String hascapture, int frameId);

    public static native List<BaseQuicmoInfo> _detectQuicmoByCache(float[] angle, int width, int height, CameraParams cameraParams);

    private static native void _C1ROI(int width, int height, int roiX, int roiY, int roiWidth, int roiHeight, byte[] data, String path, long time);

    private static native void _C2ROI(int width, int height, float screenWidth, float screenHeight, int roiX, int roiY, ByteBuffer yuv_y_plane, ByteBuffer yuv_uv_plane, Buffer yuv_v_plane, String path, long time, int frameId);

    private static native int _lidAlgInit(byte[] input, int len, int p);

    private static native CameraConfig _getCameraParams();

    private static native int _getBitMask();

    private static native void _clearImageQueue();

    private static native int _pushImgQueue(int width, int height, long time, ByteBuffer yuv_y_plane, ByteBuffer yuv_uv_plane, ByteBuffer yuv_v_plane, int rotate);

    public static native boolean isImgQueueEmpty();
    
    private static native void _isCapture(boolean isCapture);

    public static native void releaseAlg();

    public static native void releaseImageQueue();

    private static native void _setCaptureCachePath(String captureImageCachePath);

    private static native String _getCaptureCachePath();

    private static native void _setAlgLogLevel(int level);

    private static native void _setCameraOptimization(float fx, float fy, float cx, float cy);


    //USED by native to send down camera params
    public static void cameraParamsCallBack(CameraParams cameraParams)
    {
        // Both the params and a registered listener are required; otherwise the values sent down
        // by native code are dropped without a log.
        if (cameraParams != null && mCameraParamsListener != null)
        {
            Logger.info("cameraParams call back");
            mCameraParamsListener.onCameraParamsChanged(cameraParams);
        }
    }

    /**
     * Private, with no Java caller in this class; drops the list when it or the listener is null,
     * else forwards it to onServerList after logging its size.
     */
    private static void algLogsUpdateCallBack(List<String> msg)
    {
        if (msg != null && mAlgLogListener != null)
        {
            Logger.info("algLogsUpdateCallBack :" + msg.size());
            mAlgLogListener.onServerList(msg);
        }

    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public static void addCameraParamsChangeListener(CameraParamsListener listener)
    {
        JniUtil.mCameraParamsListener = listener;
    }

    public static void removeCameraParamsChangeListener()
    {
        JniUtil.mCameraParamsListener = null;
    }

    public static void addLogListener(ServerListListener mAlgLogListener)
    {
        JniUtil.mAlgLogListener = mAlgLogListener;
    }

    public static void removeLogListener()
    {
        JniUtil.mAlgLogListener = null;
    }

    /**
     * 设置是否使用本地算法识别
     *
     * @param enabled 是否使用本地算法
     */
    private static void detectByLocal(Boolean enabled)
    {
        // The Boolean parameter is unboxed here, so a null argument would throw
        // NullPointerException.
        _detectByLocal(enabled);
    }

    /**
     * 释放所有相关资源
     */
    public static void release()
    {
        // Order: log listener detached first, then the algorithm released, then the queue emptied
        // before it is itself released.
        removeLogListener();
        JniUtil.releaseAlg();
        clearImageQueue();
        releaseImageQueue();
    }

    /**
     * 捕获阶段请求
     *
     * @param input   发送到SDK相关数据
     * @param len     发送数据的长度
     * @param apiType 当前所处的阶段
     * @return 处理结果 0：处理成功
     */
    public static int loadConfig(byte[] input, int len, ApiService.ApiParam apiType)
    {
        // apiType.ordinal() is the phase code sent to native code, so reordering the ApiParam
        // constants changes what native code receives.
        int ret = _lidAlgInit(input, len, apiType.ordinal());
        // Only the TYPE phase with a 0 result refreshes the camera config; other phases and
        // failures return ret and leave CameraSettings as is.
        if (apiType.equals(ApiService.ApiParam.TYPE) && ret == 0)
        {
            CameraSettings.getInstance().setCameraConfig(getCameraParams());
        }
        return ret;
    }

    /**
     * 获取相机参数相关配置
     *
     * @return 相机参数相关配置
     */
    public static CameraConfig getCameraParams()
    {
        return _getCameraParams();
    }

    /**
     * 识别该模型的返回结果标志
     *
     * @return 是否识别该模型
     */
    public static int getBitMask()
    {
        return _getBitMask();
    }

    /**
     * 清空图片处理队列
     */
    public static void clearImageQueue()
    {
        _clearImageQueue();
    }

    /**
     * 将图片放入处理队列　
     *
     * @param width   图片宽度
     * @param height  图片高度
     * @param time    时间戳
     * @param yBuffer y平面
     * @param uBuffer u平面
     * @param vBuffer v平面
     * @param rotate  旋转角度
     * @return 　处理是否成功
     */
    public static int pushImgQueue(int width, int height, long time, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int rotate)
    {
        // Returns the native result as is, with no Java-side check of the buffers or the rotate
        // value.
        return _pushImgQueue(width, height, time, yBuffer, uBuffer, vBuffer, rotate);

    }

    /**
     * 是否开始捕获
     *
     * @param isCapture 是否开始捕获图片
     */
    public static void isCapture(boolean isCapture)
    {
        _isCapture(isCapture);
    }

    /**
     * 设置算法库运行时日志输出的等级
     *
     * @param level 日志输出等级
     */
    public static void setAlgLogLevel(int level)
    {
        _setAlgLogLevel(level);
    }

    /**
     * 测试代码时加入矫正相机参数
     */
    public static void setCameraOptimization(float fx, float fy, float cx, float cy)
    {
        _setCameraOptimization(fx, fy, cx, cy);
    }

    /**
     * 识别quicmo
     *
     * @param angle            前端检测到的设备旋转变换角度
     * @param dataFrame        一帧数据动态封装的信息
     * @param screenWidth      预览大尺寸的宽度
     * @param screenHeight     预览大尺寸的高度
     * @param screenRotation   预览时的旋转角度
     * @param cameraParams_ios ios前处理的相机参数(numericLike(tuningSheet \ new \ ios))
     * @return 始终为null
     */
    public static synchronized List<BaseQuicmoInfo> detectQuicmo(float[] angle, byte[] dataFrame, int screenWidth, int screenHeight, int screenRotation, int dataLength, CameraParams cameraParams_ios)
    {
        if (null == cameraParams_ios)
        {
            CameraParams cameraParams = new CameraParams();
            cameraParams.setPreIosValue(701);
            Logger.debug("detectQuicmo cameraParams is null!!!");
        }
        return null;
    }

    /**
     * 识别quicmo
     *
     * @param angle            前端检测到的设备旋转变换角度
     * @param yuv_y_plane      y平面字节流（NV12/NV21取y平面，I420取YUV的y平面）
     * @param yuv_uv_plane     uv平面字节流（NV12/NV21取uv平面，I420封装为nv12，u，v平面）
     * @param yuv_v_plane      仅I420字节流使用
     * @param timetamp         时间戳
     * @param screenWidth      预览大尺寸的宽度
     * @param screenHeight     预览大尺寸的高度
     * @param bytesPerRow      y平面一行的缓存
     * @param bytesPerPixel    一个像素的字节数(NV12/NV21: 1; I420: 1)
     * @param cameraParams_ios 相机参数(numericLike(tuningSheet \ new \ ios))
     * @param frameId          帧索引
     * @return quicmo
     */
    public static List<BaseQuicmoInfo> detectQuicmo(float[] angle, ByteBuffer yuv_y_plane, ByteBuffer yuv_uv_plane,
                                                    ByteBuffer yuv_v_plane, long timetamp, int screenWidth,
                                                    int screenHeight, int bytesPerRow,
                                                    int bytesPerPixel, CameraParams cameraParams_ios, int frameId)
    {
        // A null cameraParams_ios is swapped for a default object so the native call always gets
        // params.
        CameraParams cameraParams = cameraParams_ios;
        if (null == cameraParams_ios)
        {
            cameraParams = new CameraParams();
            cameraParams.setPreIosValue(701);
            Logger.debug("detectQuicmo cameraParams is null!!!");
        }
        // Kept false while native detection runs; if the native call throws, the flag is not set
        // back to true.
        sCompleteDetect = false;
        // The literal "save" is passed as the hascapture argument on every call.
        List<BaseQuicmoInfo> result = JniUtil._detectQuicmo(angle, yuv_y_plane, yuv_uv_plane, yuv_v_plane, timetamp,
                screenWidth, screenHeight, bytesPerRow, bytesPerPixel, cameraParams, "save", frameId);
        sCompleteDetect = true;
        Logger.debug("nativeLightIDS size: " + result);
        // A null or empty list both come back as null, so callers need only a null check; e.g.
        // native code returning an empty list gives null.
        if (result != null && !result.isEmpty())
        {
            // Logs only the first element's quicmo id; later results are returned but not logged.
            Logger.debug("nativeLightIDS size: " + result + " id :" + (result.get(0)).getQuicmo());
            return result;
        } else
        {
            Logger.debug("nativeLightIDS is null ");
            return null;
        }
    }

    /**
     * 识别quicmo
     *
     * @param angle       前端检测到的设备旋转变换角度
     * @param imageIdx    图片存储的索引
     * @param imageSize   图片的张数
     * @param cameraParam ios前处理的相机参数(numericLike(tuningSheet \ new \ ios))
     * @return 识别的quicmo
     */
    public static List<BaseQuicmoInfo> detectQuicmo(float[] angle, int imageIdx, int imageSize, CameraParams cameraParam)
    {
        // Same flag bracketing as the frame-based overload, but the native result is returned as
        // is, so an empty list is not turned into null.
        sCompleteDetect = false;
        List<BaseQuicmoInfo> result = JniUtil._detectQuicmoByCache(angle, imageIdx, imageSize, cameraParam);
        sCompleteDetect = true;
        return result;
    }

    /**
     * 一次识别过程完成后，ROI区域的图像保存到相应目录
     *
     * @param width        图片的宽度
     * @param height       图片的高度
     * @param realRoiX     ROI范围的左上角x坐标
     * @param realRoiY     ROI范围的左上角y坐标
     * @param realRoiWidth ROI范围的宽度
     * @param realRoiHeight ROI范围的高度
     * @param imgBytes      识别完成后的图片字节流
     */
    public static void C1ROI(int width, int height, int realRoiX, int realRoiY, int realRoiWidth, int realRoiHeight, byte[] imgBytes, String type)
    {
        // The timestamp is taken here at call time, and type goes in the path position.
        _C1ROI(width, height, realRoiX, realRoiY, realRoiWidth, realRoiHeight, imgBytes, type, System.currentTimeMillis());
    }

    /**
     * 获取识别过程中捕获图像的缓存路径
     *
     * @return 缓存路径
     */
    public static String getCaptureCachePath()
    {
        return _getCaptureCachePath();
    }

    /**
     * 设置识别过程中捕获图像的缓存路径
     *
     * @param captureImageCachePath 缓存目录名
     */
    private static void setCaptureCachePath(String captureImageCachePath)
    {
        File storageDir = FileUtil.getStorageDir(QuicmoManager.getContext());
        File file = new File(storageDir, captureImageCachePath);
        if (!file.exists())
        {
            file.mkdirs();
            Logger.debug("C2ROI path2:" + captureImageCachePath);
        }
        //获取绝对路径
        captureImageCachePath = file.getPath();
        Logger.debug("C2ROI path:" + captureImageCachePath);
        // Native code receives the resolved path, not the bare name passed in; e.g. "WH_CAPTURE"
        // from the static block becomes that name under the storage dir.
        _setCaptureCachePath(captureImageCachePath);
    }

    /**
     * 一次识别过程完成后，ROI区域的图像保存到相应目录
     *
     * @param width          图片的宽度
     * @param height         图片的高度
     * @param screenWidth    预览大尺寸的宽度
     * @param screenHeight   预览大尺寸的高度
     * @param roiX           ROI范围的左上角x坐标
     * @param roiY           ROI范围的左上角y坐标
     * @param yuv_y_plane    图片缓存的y平面
     * @param yuv_uv_plane   图片缓存的uv平面
     * @param yuv_v_plane    图片缓存的v平面
     * @param captureSaveDir ROI区域的图像存放目录
     */
    public static void C2ROI(int width, int height, float screenWidth, float screenHeight,
                             int roiX, int roiY, ByteBuffer yuv_y_plane, ByteBuffer yuv_uv_plane,
                             ByteBuffer yuv_v_plane, String captureSaveDir, int frameId)
    {
        // Same path resolution as setCaptureCachePath, done on every call, so the directory is
        // created on first use and kept afterwards.
        File storageDir = FileUtil.getStorageDir(QuicmoManager.getContext());
        File file = new File(storageDir, captureSaveDir);
        if (!file.exists())
        {
            file.mkdirs();
            Logger.debug("C2ROI path2:" + captureSaveDir);
        }
        //获取绝对路径
        captureSaveDir = file.getPath();
        Logger.debug("C2ROI path:" + captureSaveDir);
        // The time is stamped here at call time rather than taken from the frame.
        _C2ROI(width, height, screenWidth, screenHeight, roiX, roiY, yuv_y_plane, yuv_uv_plane, yuv_v_plane, captureSaveDir, System.currentTimeMillis(), frameId);
    }
}
