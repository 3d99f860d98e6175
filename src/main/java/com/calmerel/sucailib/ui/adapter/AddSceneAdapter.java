/*
 * RecyclerView adapter for a grid of chosen scene materials that ends in a placeholder "add" tile.
 * Tapping the placeholder opens LibraryChooseActivity for a result with request code 1000. Each
 * real tile has a delete icon that removes it. The list always keeps the placeholder as its last
 * element, and getImages strips it off.
 */
package com.calmerel.sucailib.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.base.BaseActivity;
import com.calmerel.base.utils.TDevice;
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.constant.ShareData;
import com.calmerel.sucailib.ui.activity.LibraryChooseActivity;
import com.calmerel.sucailib.ui.model.AddSceneItem;

import java.util.ArrayList;
import java.util.List;

public class AddSceneAdapter extends RecyclerView.Adapter<AddSceneAdapter.SelectedPicViewHolder> {

    private BaseActivity activity;
    private List<AddSceneItem> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Placeholder item with a blank material id. The click handler uses that blank id to recognise
     * the add tile.
     */
    AddSceneItem empty;

    public AddSceneAdapter(BaseActivity activity, List<AddSceneItem> images) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        empty = new AddSceneItem();
        empty.setMaterialId("");
        setImages(images);
    }

    /**
     * Appends to the current items rather than replacing them. The placeholder is removed first
     * (found via AddSceneItem's equals) and re-added, so it stays last whatever was added.
     */
    public void setImages(List<AddSceneItem> images) {
        if (mData.contains(empty)) {
            mData.remove(empty);
        }
        mData.addAll(images);
        mData.add(empty);
        notifyDataSetChanged();
    }

    public List<AddSceneItem> getImages() {
        // Relies on the placeholder being last. Returning a new list keeps callers' edits from
        // changing the adapter's data.
        return new ArrayList<>(mData.subList(0, mData.size() - 1));//最后一条为empty，无效
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.item_add_scene, parent, false);
        return new SelectedPicViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private ImageView delIcon;
        private TextView title;

        //        文字背景
        private RelativeLayout itemLayout;


        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            delIcon = itemView.findViewById(R.id.iv_del);
            img = itemView.findViewById(R.id.iv_img);
            title = itemView.findViewById(com.liys.view.R.id.title);
            // Three tiles per row across the screen width minus 64dp, with a 104:120
            // width-to-height ratio. For example, a 1080px screen at density 3 gives (1080 - 192)
            // / 3 = 296 wide and 296 * 120 / 104 = 341 high with integer division.
            int widthPer = (int) (TDevice.getScreenWidth() - TDevice.dp2px(64)) / 3;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
            params.width = widthPer;
            params.height = (widthPer * 120) / 104;
            itemLayout.setLayoutParams(params);
        }

        public void bind(final int position) {
            final AddSceneItem item = mData.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the placeholder reacts to a tile tap; real items ignore it.
                    if (item.getMaterialId().isEmpty()) {
                        Intent intent = new Intent(activity, LibraryChooseActivity.class);
                        activity.startActivityForResult(intent, 1000);
                    }
                }
            });

            delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured at bind time. notifyDataSetChanged rebinds
                    // every row, so later taps use fresh positions.
                    mData.remove(position);
                    notifyDataSetChanged();
                }
            });

            // The last row is always the placeholder. Hiding its delete icon keeps it from being
            // removed. setImageResource(0) clears any image left from a recycled real tile.
            if (position == getItemCount() - 1) {
                img.setBackgroundResource(R.drawable.bg_item_add);
                img.setImageResource(0);
                delIcon.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            } else {
                img.setBackgroundResource(R.drawable.blue_image_item_bg);
                delIcon.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                title.setText(item.getMaterialName());
                // AR models and composite videos show fixed local icons; every other type loads
                // its thumbnail through Glide.
                if (item.getMaterialType().equals(ShareData.TYPE_ARMODEL)) {
                    GlideLoadUtils.getInstance().load(activity, R.drawable.ic_index_model_sel, img);
                } else if (item.getMaterialType().equals(ShareData.TYPE_VIDEO_GREEN)) {
                    GlideLoadUtils.getInstance().load(activity, R.drawable.ic_index_tvideo_sel, img);
                } else {
                    GlideLoadUtils.getInstance().load(activity, item.getMaterialThumbnail(), img);
                }
            }
        }
    }
}
