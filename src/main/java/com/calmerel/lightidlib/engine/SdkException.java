package com.calmerel.lightidlib.engine;

/**
 * SdkException sdk自定义异常类
 */

public class SdkException extends Exception {
    /**
     * Package-private. QuicmoManager reads it directly to build its return codes.
     */
    int mErrorCode;

    /**
     * errorCode must be a valid StatusCode ordinal. An out-of-range value throws
     * ArrayIndexOutOfBoundsException during construction.
     */
    public SdkException(int errorCode) {
        super(StatusCode.values()[errorCode].name());
        mErrorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + "";
    }

    /**
     * 内部返回错误码
     */
    public enum StatusCode {
        /**
         * 系统正常
         */
        CORRECT,
        /**
         * init lack cpu support
         */
        INIT_ERROR_NOT_SUPPORT,
        /**
         * permissions lack
         */
        PERMISSION_LACK,
        /**
         * SDK not init
         */
        INIT_LACK,
        /**
         * single decode result graphics quality is not enough
         */
        IMAGE_LOW_QUALITY,
        /**
         * 相机不存在
         */
        NO_CAMERA,
        /**
         * no supported Camera or init sdk Error
         */
        NO_SUPPORT_DEVICE,
        /**
         * camera access exception
         */
        CAMERA_ACCESS_EXCEPTION,
        /**
         * 网络异常
         */
        INTERNET_ANOMALY,

        LACK_INTERNET_PERMISSION,

        LACK_ACCESS_WIFI_STATE_PERMISSION,

        LACK_CAMERA_PERMISSION,

        LACK_EXTERNAL_STORAGE_PERMISSION,

        LACK_READ_PHONE_STATE_PERMISSION,

        LACK_ACCESS_NETWORK_STATE_PERMISSION,
        /**
         * 解码服务器异常
         */
        SERVER_ANOMALY,

        /**
         * token had expired
         */
        TOKEN_EXPIRED,

        /**
         * Codes are ordinals, so new entries go after this one to keep existing numbers unchanged.
         */
        CONFIG_FILE_ERROR
    }

}
