/*
 * Shows short or long toasts from any thread, always with the application Context.
 */
package com.calmerel.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calmerel.base.global.AppContext;

/**
 * Toasts from any thread: off the main thread the toast is posted to the main looper.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        // A null Context falls back to AppContext; otherwise the application Context is used.
        Context ctx = context != null ? context.getApplicationContext() : AppContext.getContext();
        // On the main thread the toast is shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
        } else {
            // Off the main thread a new main-looper Handler posts the toast, so it appears after
            // the current main-thread work finishes.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, msg, duration).show());
        }
    }
}
