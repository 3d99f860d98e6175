package com.calmerel.base.utils;

import android.content.Context;

import java.io.File;

/**
 * App-specific download directories (external when mounted, else internal); each path ends with a
 * separator and the directory exists.
 */
public class PathUtil {

    public static String getDownloadModelPath(Context context) {
        return dir(context, "model");
    }

    public static String getDownloadVideoPath(Context context) {
        return dir(context, "video");
    }

    private static String dir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
