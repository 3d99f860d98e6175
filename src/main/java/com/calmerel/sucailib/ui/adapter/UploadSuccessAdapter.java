/*
 * Shows a grid of MaterialPhoto thumbnails in a RecyclerView and reports taps on them. setImages
 * copies the caller's list and refreshes the whole grid. Each view holder sizes its cell from the
 * screen width once, when it is created. On each bind it picks a badge from the photo's HtmlInfo,
 * loads the image with rounded corners, and records the position. A tap passes that recorded
 * position to the optional OnRVClickListener.
 */
package com.calmerel.sucailib.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.base.BaseActivity;
import com.calmerel.base.utils.TDevice;
import com.calmerel.base.utils.glidepuxin.GlideLoadUtils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.ui.model.MaterialPhoto;

import java.util.ArrayList;
import java.util.List;

public class UploadSuccessAdapter extends RecyclerView.Adapter<UploadSuccessAdapter.SelectedPicViewHolder> {

    private OnRVClickListener listener;
    /**
     * Private copy made by setImages. getItemCount reads it directly, so the constructor must fill
     * it before the adapter is attached.
     */
    private List<MaterialPhoto> mData;
    private BaseActivity mContext;
    private LayoutInflater mInflater;

    public void setOnItemClickListener (OnRVClickListener listener){
        this.listener=listener;

    }
    public void setImages(List<MaterialPhoto>images){
        // Copying means later edits to the caller's list do not appear until setImages is called
        // again. A null argument throws a NullPointerException here.
        this.mData=new ArrayList<>(images);
        notifyDataSetChanged();
    }

    public UploadSuccessAdapter(BaseActivity context,List<MaterialPhoto>images){
        this.mContext=context;
        mInflater= LayoutInflater.from(context);
        setImages(images);
    }
    @NonNull
    @Override
    public SelectedPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast needs the root of item_gallery_image_node to be a RelativeLayout, or a
        // ClassCastException is thrown.
        RelativeLayout root = (RelativeLayout) mInflater.inflate(R.layout.item_gallery_image_node, parent, false);
        return new SelectedPicViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
        private RelativeLayout itemLayout;
        private ImageView iv_img;
        private ImageView sub_type;
        private int clickPosition;
        public SelectedPicViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout=itemView.findViewById(R.id.itemLayout);
            iv_img=itemView.findViewById(R.id.iv_img);
            sub_type=itemView.findViewById(R.id.littleType);
            // three items per row, with a 104:120 width to height ratio
            int width = (int) (TDevice.getScreenWidth() - TDevice.dp2px(32f) - TDevice.dp2px(30f)) / 3;
            // The cast works only while itemLayout's parent is a RelativeLayout. Example: on a
            // 1080px screen at density 3, the margins are 96px and 90px, so width = (1080 - 96 -
            // 90) / 3 = 298.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
            layoutParams.width = width;
            // Multiplying before dividing keeps integer precision: 298 * 120 = 35760, and 35760 /
            // 104 = 343.
            layoutParams.height = width*120/104;
            itemLayout.setLayoutParams(layoutParams);
        }

        public void bind(int position){
            // Setting the listener again on every bind is harmless, because the same holder is
            // always the target.
            itemView.setOnClickListener(this);
            MaterialPhoto photo=mData.get(position);
            // No HtmlInfo hides the badge. "image_text" shows the banner badge, and any other type
            // shows the video badge. htmlType must be non-null whenever HtmlInfo is present.
            if (photo.getHtmlInfo()==null){
               sub_type.setVisibility(View.GONE);
            }else{
               sub_type.setVisibility(View.VISIBLE);
                if (photo.getHtmlInfo().getHtmlType().equals("image_text")){
                    sub_type.setImageResource(R.drawable.ar_type_banner);
                }else{
                    sub_type.setImageResource(R.drawable.ar_type_video);
                }
            }

            GlideLoadUtils.getInstance().loadDefault4Corners(mContext,photo.getPhotoUrl(),iv_img,10f);
            // Recycled holders overwrite this on each bind, so a click always reports the position
            // last bound to this row.
            this.clickPosition=position;
        }

        @Override
        public void onClick(View view) {
            // Clicks made before a listener is set are ignored.
            if (listener!=null)
            listener.onItemClick(view,clickPosition);
        }
    }

    public interface OnRVClickListener{
        void onItemClick(View view,int position);
    }
}
