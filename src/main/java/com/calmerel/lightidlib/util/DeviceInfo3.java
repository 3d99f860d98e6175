/*
 * Static readers of device and app facts: model, brand and OS release from Build, telephony ids,
 * manifest meta-data, ANDROID_ID and an SDK level check. The telephony and meta-data readers turn
 * a missing service, a null value or a lookup failure into an empty string instead of throwing.
 */
package com.calmerel.lightidlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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

    /**
     * @return the IMEI, or "" when it cannot be read (no permission, or API 29+)
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // getSystemService can return null, which is treated like a missing id.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * @return the IMSI, or "" when it cannot be read
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the application meta-data string under key, or "" when there is none
     */
    public static String getValue(Context context, String key) {
        try {
            // GET_META_DATA is what makes metaData filled; without it metaData is null and this
            // returns an empty string.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string meta-data such as an integer comes back through toString, e.g. 5 becomes
            // "5".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the device identifier (ANDROID_ID)
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isSdkAtLeast(int version) {
        // E.g. on an SDK 29 device isSdkAtLeast(29) is true and isSdkAtLeast(30) is false.
        return Build.VERSION.SDK_INT >= version;
    }
}
