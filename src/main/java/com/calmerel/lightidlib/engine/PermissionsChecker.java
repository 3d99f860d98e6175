/*
 * Checks the app's runtime permission state against a fixed list of seven permissions and records
 * which of them are missing. lacksPermissions() must run before getPermissions() means anything,
 * since only that method refills the list. getPermissions() returns the live internal list, so a
 * later check changes what an earlier caller holds.
 */
package com.calmerel.lightidlib.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionsChecker
 * 检查权限类
 */

public class PermissionsChecker {
    private final Context mContext;
    private List<String> requiredPermissions;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE
    };


    public PermissionsChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to an Activity.
        mContext = context.getApplicationContext();
        requiredPermissions = new ArrayList<>();
    }

    public List<String> getPermissions() {
        return requiredPermissions;
    }

    // 判断是否缺少某个权限
    public boolean lackPermission(String permission) {
        // True only for PERMISSION_DENIED; a granted permission gives false.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    // 判断是否缺少权限，缺少的权限记录在requiredPermissions中
    public boolean lacksPermissions() {
        // Clearing first drops results from an earlier call; missing permissions are added in
        // array order, e.g. if only CAMERA and READ_PHONE_STATE are denied, the list becomes
        // [CAMERA, READ_PHONE_STATE] and the method returns true.
        requiredPermissions.clear();
        for (String permission : PERMISSIONS) {
            if (lackPermission(permission)) {
                requiredPermissions.add(permission);
            }
        }
        return !requiredPermissions.isEmpty();
    }
}
