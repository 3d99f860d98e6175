// Stand-in for hongyang's FlowLayout 1.1.2, com.zhy.view.flowlayout.TagAdapter (not served): the
// tags' data, the view of each tag, and which tags are selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    final Set<Integer> selected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Makes exactly these positions the selected ones. */
    public void setSelectedList(int... poses) {
        selected.clear();
        for (int p : poses) selected.add(p);
        notifyDataChanged();
    }

    /** Makes exactly these positions the selected ones. */
    public void setSelectedList(Set<Integer> set) {
        selected.clear();
        if (set != null) selected.addAll(set);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (layout != null) layout.rebuild();
    }

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }
}
