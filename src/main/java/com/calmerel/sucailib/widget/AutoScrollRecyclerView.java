/*
 * Makes a RecyclerView scroll itself vertically at a steady pace with no user input. startScroll
 * arms a Handler that scrolls the list by 4 pixels and posts its next step 70 ms later. Because
 * only a weak reference to the view is kept, the loop ends once the view has been collected. All
 * touch input is refused.
 */
package com.calmerel.sucailib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoScrollRecyclerView extends RecyclerView {
    /**
     * Delay in ms between scroll steps; at 4 px a step that is about 4 * 1000 / 70 ≈ 57 px per
     * second.
     */
    private static final int DURATION = 70;
    private boolean isScrolling;
    private NoLeakHandler mHandler;

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void startScroll() {
        // isScrolling makes repeat calls no-ops, so only one chain of step messages runs at a
        // time.
        if (!this.isScrolling) {
            if (this.mHandler == null) {
                this.mHandler = new NoLeakHandler(this);
                this.mHandler.sendEmptyMessageDelayed(0, DURATION);
            } else {
                // Pending messages are cleared before posting, so the handler never holds two
                // chains that would double the speed.
                this.mHandler.removeCallbacksAndMessages(null);
                this.mHandler.sendEmptyMessageDelayed(0, DURATION);
            }
            this.isScrolling = true;
        }
    }

    // Touch input is swallowed; the list only scrolls on its own.
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Holds the view weakly so a queued message does not keep it in memory; once get() returns
     * null no new message is posted and the loop stops.
     */
    private static class NoLeakHandler extends Handler {
        private WeakReference<AutoScrollRecyclerView> cache;

        public NoLeakHandler(AutoScrollRecyclerView scrollRecyclerView) {
            this.cache = new WeakReference<>(scrollRecyclerView);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoScrollRecyclerView recyclerView = this.cache.get();
            if (recyclerView != null) {
                recyclerView.scrollBy(0, 4);
                sendEmptyMessageDelayed(0, DURATION);
            }
        }
    }
}
