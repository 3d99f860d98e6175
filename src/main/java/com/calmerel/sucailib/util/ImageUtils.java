package com.calmerel.sucailib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Image helpers: the network check at start, video thumbnails and picture compression.
 */
public class ImageUtils {

    /** Tells the user when there is no network; returns whether there is one. */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /** A frame of the video at path scaled to width x height, or null if none can be read. */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return frame == null ? null
                : ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Compresses the pictures; the listener hears onSuccess once per file. */
    public static void compressPic(Context context, List<File> files, OnCompressListener listener) {
        Luban.with(context).load(files).setCompressListener(listener).launch();
    }
}
