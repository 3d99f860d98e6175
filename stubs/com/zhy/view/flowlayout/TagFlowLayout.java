// Stand-in for hongyang's FlowLayout 1.1.2, com.zhy.view.flowlayout.TagFlowLayout (not served): a
// FlowLayout filled from a TagAdapter; a tap toggles the tag's selection (shown as the view's
// selected state), reports the selected set, then reports the tap.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds every tag view from the adapter and toggles a tag's selection on each tap with no
 * limit, unlike the library, whose max_select attribute can cap the count or keep one choice;
 * selectors keyed on state_checked, as the library's wrapping TagView uses, do not react here.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        onTagClickListener = l;
    }

    public void setOnSelectListener(OnSelectListener l) {
        onSelectListener = l;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(this, i, adapter.getItem(i));
            view.setSelected(adapter.selected.contains(i));
            view.setOnClickListener(v -> {
                if (!adapter.selected.remove(position)) adapter.selected.add(position);
                v.setSelected(adapter.selected.contains(position));
                if (onSelectListener != null) onSelectListener.onSelected(new HashSet<>(adapter.selected));
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            });
            addView(view);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
