package com.calmerel.base.utils.glidepuxin;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Image loading through Glide: plain, with all four corners rounded, or cropped to a circle. The
 * model is a URL, a local file path or a drawable id.
 */
public class GlideLoadUtils {
    private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

    public static GlideLoadUtils getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public void load(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    /** radius in dp. */
    public void loadDefault4Corners(Context context, String url, ImageView view, float radius) {
        Glide.with(context).load(url).transform(new CenterCrop(), corners(context, radius)).into(view);
    }

    public void loadDefault4Corners(Context context, int resId, ImageView view, float radius) {
        Glide.with(context).load(resId).transform(new CenterCrop(), corners(context, radius)).into(view);
    }

    public void loadCircle(Context context, String url, ImageView view) {
        Glide.with(context).load(url).circleCrop().into(view);
    }

    private static RoundedCorners corners(Context context, float radiusDp) {
        return new RoundedCorners(Math.max(1, (int) (radiusDp * context.getResources().getDisplayMetrics().density)));
    }
}
