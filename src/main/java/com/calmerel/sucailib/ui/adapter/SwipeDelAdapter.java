/*
 * RecyclerView adapter that lists plain strings, one item_library_manage row per entry with the
 * text shown in its name view. The adapter shows nothing until notifyDataSetChanged(list) supplies
 * data.
 */
package com.calmerel.sucailib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;

import java.util.List;

public class SwipeDelAdapter extends RecyclerView.Adapter<SwipeDelAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mDataList;

    public SwipeDelAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. Later changes to that list appear
     * after the next refresh.
     */
    public void notifyDataSetChanged(List<String> list) {
        mDataList = list;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_library_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.name);
        }

        public void setData(String data) {
            tvTitle.setText(data);
        }
    }
}
