/*
 * Reads device and app facts from Build, the display metrics and the package manager, and offers
 * network and keyboard helpers. Methods with no Context parameter read AppContext, so
 * AppContext.init must have run before they are called; the network checks use the caller's
 * Context.
 */
package com.calmerel.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calmerel.base.global.AppContext;

/**
 * Device facts and helpers; the Context-free ones read AppContext. Safe off the main thread.
 */
public class TDevice {

    /** dp times the screen density, not rounded. */
    public static float dp2px(float dp) {
        // Example: 16 dp at density 2.75 gives 44.0 px; rounding or casting is left to the caller.
        return dp * AppContext.getContext().getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        // Width in pixels of the current display metrics, so it follows the current orientation.
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersionName() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package name the package manager cannot find.
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPhoneOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isWifiNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the network type is checked, not whether it is connected; no active network gives
        // false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when there is no active network or when it is not connected.
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token; hiding has no effect while the view is not attached to a
        // window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when there is no ConnectivityManager or no active network, and both callers
        // treat null as false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
