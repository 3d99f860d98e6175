package com.calmerel.sucailib.util;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Starts a share by asking for storage access; the activity shares from its
 * onRequestPermissionsResult.
 */
public class IndicatorLineUtil {
    public static final int REQUEST_SHARE = 1002;

    public void onClickShare(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE);
    }
}
