/*
 * A single shared instance routes each PictureSelector load request to Glide. Plain loads go
 * straight into the view, and folder and grid thumbnails load at fixed pixel sizes, cropped to
 * fill. The preview goes through a custom target that reports the start and end of loading to the
 * callback.
 */
package com.calmerel.sucailib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading, done by Glide.
 */
public class GlideEngine implements ImageEngine {
    /**
     * Created on the first call to createGlideEngine and kept for the life of the process.
     */
    private static GlideEngine instance;

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                // Checked again under the lock so that concurrent first callers share one engine.
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    private GlideEngine() {
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** The preview: shown in imageView (the long-image view stays hidden). */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Every preview is shown in the plain ImageView, so the long-image view is hidden and the
        // image view is made visible before loading starts.
        if (longImageView != null) longImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        if (callback != null) callback.onShowLoading();
        Glide.with(context).load(url).into(new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The loading indicator is hidden on failure as well, so it does not stay up after
                // an error.
                if (callback != null) callback.onHideLoading();
            }

            @Override
            protected void setResource(@Nullable Drawable resource) {
                super.setResource(resource);
                // Only a non-null resource ends the loading indicator; a null one clears the view
                // but leaves the indicator up until an image or a failure arrives.
                if (resource != null && callback != null) callback.onHideLoading();
            }
        });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Folder entries load as a 180 x 180 pixel request, center-cropped to fill.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid cells load at 200 x 200 pixels, center-cropped to fill the cell.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
