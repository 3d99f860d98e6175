/*
 * Turns an RxPermissions request for the two external storage permissions into a success or
 * failure callback.
 */
package com.calmerel.base.utils;

import android.Manifest;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionUtil {

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure();
    }

    /** Asks for reading and writing external storage; success only when both are granted. */
    public static void externalStorage(RequestPermission callback, RxPermissions rxPermissions) {
        // Requesting both together yields a single boolean, which is true only when every listed
        // permission is granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        callback.onRequestPermissionSuccess();
                    } else {
                        // Runs when either permission is denied.
                        callback.onRequestPermissionFailure();
                    }
                });
    }
}
