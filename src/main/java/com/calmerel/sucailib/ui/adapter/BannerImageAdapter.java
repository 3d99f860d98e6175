/*
 * Banner adapter whose data items are image source strings. Each page is an ImageView inflated
 * from banner_image, and binding loads the string into it through GlideLoadUtils using the view's
 * own context.
 */
package com.calmerel.sucailib.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.utils.glidepuxin.GlideLoadUtils;
import com.calmerel.sucailib.R;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<String, BannerImageAdapter.ImageHolder> {

    public BannerImageAdapter(List<String> data) {
        super(data);
    }

    //创建ViewHolder
    //inflate出来的布局对应onBindView方法中的holder参数
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The banner_image layout's root must be an ImageView, because both this cast and the
        // holder's cast assume it.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        //图片加载自己实现
        GlideLoadUtils.getInstance().load(holder.imageView.getContext(), data, holder.imageView);
    }


    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            imageView = (ImageView) view;
        }
    }
}
