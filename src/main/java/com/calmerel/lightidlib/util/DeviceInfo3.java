package com.calmerel.lightidlib.util;

import android.os.Build;

/**
 * Static wrappers over android.os.Build fields.
 */
public class DeviceInfo3 {

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     *
     * @return 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

}
