package com.calmerel.base.global;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand (SPutils, TDevice, toasts, the
 * HTTP layer). The Application sets it first thing at start.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
