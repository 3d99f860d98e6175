package com.calmerel.lightidlib.device;

import android.content.Context;

import com.calmerel.lightidlib.util.PreferenceUtil;

import java.util.UUID;

/**
 * The SDK's own device id: a random UUID made once and kept in the SDK preferences.
 */
public class DeviceIdHelper {
    private static final String DEVICE_UUID_KEY = "DEVICE_UUID";

    /**
     * Makes and stores the id when none is stored yet.
     */
    public static synchronized void init(Context context) {
        if (getDeviceId(context).isEmpty()) {
            PreferenceUtil.putValue(context, DEVICE_UUID_KEY, UUID.randomUUID().toString());
        }
    }

    /**
     * @return the stored id, "" when none is stored
     */
    public static String getDeviceId(Context context) {
        return (String) PreferenceUtil.getValue(context, DEVICE_UUID_KEY, "");
    }

    /**
     * @return the stored id, made first when none is stored
     */
    public static String getUuid(Context context) {
        init(context);
        return getDeviceId(context);
    }

    public static String getDeviceUuid(Context context) {
        return getUuid(context);
    }
}
