// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (not served): a FrameLayout around one
// content view. Pulling the content down while it is scrolled to the top moves it down; letting go
// past the trigger distance holds it there and calls the OnRefreshListener until finishRefresh().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int triggerDistance = DensityUtil.dp2px(64);
    private OnRefreshListener refreshListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        noMoreData = false;
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        // Only the flag is set; no footer shows it, unlike SmartRefreshLayout, which shows a
        // no-more-data footer.
        noMoreData = true;
        return this;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop() {
        View content = getContent();
        return content != null && !content.canScrollVertically(-1) && !canChildScrollUp(content);
    }

    private static boolean canChildScrollUp(View view) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && (child.canScrollVertically(-1) || canChildScrollUp(child))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationY() >= triggerDistance && refreshListener != null) {
                    refreshing = true;
                    // The content is held down over empty space; SmartRefreshLayout draws its
                    // refresh header there.
                    content.setTranslationY(triggerDistance);
                    refreshListener.onRefresh(this);
                } else {
                    content.animate().translationY(0).setDuration(200).start();
                }
                return true;
        }
        return false;
    }
}
