/*
 * Banner adapter for guide pages. Each page is inflated from item_guide, and its iv_img view shows
 * the drawable resource held in BannerBean.imageRes.
 */
package com.calmerel.sucailib.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.ui.model.BannerBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class GuideAdapter extends BannerAdapter<BannerBean, GuideAdapter.ImageHolder> {

    public GuideAdapter(List<BannerBean> data) {
        super(data);
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, BannerBean data, int position, int size) {
        // imageRes must be a valid drawable resource id, because it is passed straight to
        // setImageResource.
        holder.imageView.setImageResource(data.imageRes);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_img);
        }
    }
}
