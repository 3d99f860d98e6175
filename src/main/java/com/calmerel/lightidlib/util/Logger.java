/*
 * Routes SDK messages to android.util.Log under one tag, with aliases per level: verbose, trace
 * and detail log at VERBOSE; d, debug and log at DEBUG; then info, warn and e. isDebug reports the
 * build flag, and isEnabled reports whether INFO is loggable for the tag. No write method checks
 * either one.
 */
package com.calmerel.lightidlib.util;

import android.util.Log;

import com.calmerel.lightidlib.BuildConfig;

/**
 * SDK log facade over android.util.Log, one tag for the whole SDK.
 */
public class Logger {
    private static final String TAG = "lightidlib";

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void detail(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
