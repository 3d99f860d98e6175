package com.calmerel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmerel.base.global.AppContext;

/**
 * App-wide key-value store in SharedPreferences. A write is seen by the next read at once, from
 * any thread.
 */
public class SPutils {
    private static final String FILE = "sputils";

    private static SharedPreferences sp() {
        return AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Booleans are kept as booleans, null removes the key, anything else is kept as its text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }
}
