/*
 * Stores and reads values in one private SharedPreferences file per app package. putValue writes
 * the five primitive-like types natively and anything else as Gson JSON; getValue picks its getter
 * from the default's runtime type and parses JSON back into the default's class; getObject parses
 * JSON into an explicit class. Writes use apply.
 */
package com.calmerel.lightidlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences存储值
 */
public class PreferenceUtil {

    private static String getPreferenceName(Context context) {
        // E.g. package com.example.app gives the file com.example.app_wh_preferences.
        return context.getPackageName() + "_wh_preferences";
    }

    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(getPreferenceName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            // Checked in order; any other type, such as Double, a list or null, goes to the Gson
            // branch and is stored as a JSON string.
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else {
                String json = new Gson().toJson(object);
                editor.putString(key, json);
            }
        } catch (Exception e) {
        }

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The runtime type of defaultObject picks the getter, so it must match the type the key was
     * stored with. SharedPreferences throws ClassCastException on a mismatch. With a null default
     * the stored string is returned as it is, and null when the key is absent or empty.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(getPreferenceName(context), Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            //获取对象
            String objectJson = sp.getString(key, "");
            if (!"".equals(objectJson) && objectJson.length() > 0) {
                Gson gson = new Gson();
                // The default's runtime class is the parse target; e.g. putValue of 1.5d stores
                // "1.5", and getValue with default 0.0d parses it back to 1.5.
                return defaultObject == null ? objectJson : gson.fromJson(objectJson, defaultObject.getClass());
            }
        }
        // Also reached when a JSON key is absent or stored as an empty string.
        return defaultObject;
    }

    public static Object getObject(Context context, String key, Class<?> classOfT) {
        SharedPreferences sp = context.getSharedPreferences(getPreferenceName(context), Context.MODE_PRIVATE);
        String objectJson = sp.getString(key, "");
        if (!"".equals(objectJson) && objectJson.length() > 0) {
            Gson gson = new Gson();
            // The stored string must be JSON that fits classOfT, else Gson throws.
            return gson.fromJson(objectJson, classOfT);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getPreferenceName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }
}
