/*
 * Holds the string keys under which the lid list, its update time and the camera intrinsics are
 * stored.
 */
package com.calmerel.lightidlib.configuration;

public class StorageKeys {

    /**
     * LID列表更新时间的存储键
     */
    public static String listUpdateTimeKey = "LID_LIST_UPDATE_TIME";

    /**
     * LID列表的存储键
     */
    public static String lidListKey = "LID_LIST";

    /**
     * 相机内参的存储键
     */
    public static String cameraIntrinsicsKey = "CAMERA_INTRINSICS";
}
