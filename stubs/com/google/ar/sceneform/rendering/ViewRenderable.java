// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.ViewRenderable (not served by any
// registry): an Android view shown on a node. The view is inflated into a host layout that is kept,
// invisible, in the window; its size in metres comes from the sizer (by default 250 dp per metre), and
// touches that reach the node are passed to the view at the matching point, so it takes clicks.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum VerticalAlignment { BOTTOM, CENTER }

    public enum HorizontalAlignment { CENTER }

    private static final float DP_PER_METER = 250f;
    private final FrameLayout host;
    private final View view;
    private final ViewSizer sizer;
    private final boolean doubleSided;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment;

    private ViewRenderable(Builder b, FrameLayout host, View view) {
        super(new ArrayList<>(Collections.singletonList(new Material())));
        this.host = host;
        this.view = view;
        this.sizer = b.sizer;
        this.doubleSided = b.doubleSided;
        this.verticalAlignment = b.verticalAlignment;
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return view;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    /** The view's rectangle in metres, centred on x, resting on y = 0 (BOTTOM) or centred on it; flat in z. */
    @Override
    public Box getCollisionShape() {
        layoutHost();
        Vector3 size;
        if (sizer != null) {
            size = sizer.getSize(view);
        } else {
            float density = view.getResources().getDisplayMetrics().density;
            size = new Vector3(view.getWidth() / density / DP_PER_METER, view.getHeight() / density / DP_PER_METER, 0f);
        }
        float centerY = verticalAlignment == VerticalAlignment.BOTTOM ? size.y / 2 : 0f;
        return new Box(size, new Vector3(0f, centerY, 0f));
    }

    /**
     * Passes a touch that reached the node at {@code localPoint} (node space) to the view, at the
     * matching pixel; the host is first put, invisible, into {@code window}.
     */
    public boolean dispatchTouchEvent(MotionEvent event, Vector3 localPoint, ViewGroup window) {
        if (host.getParent() == null) {
            host.setVisibility(View.INVISIBLE);
            window.addView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Box box = getCollisionShape();
        Vector3 size = box.getSize(), center = box.getCenter();
        float u = size.x == 0 ? 0.5f : (localPoint.x - center.x) / size.x + 0.5f;
        float v = size.y == 0 ? 0.5f : 0.5f - (localPoint.y - center.y) / size.y;
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(u * host.getWidth(), v * host.getHeight());
        boolean handled = host.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }

    private void layoutHost() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        host.measure(unspecified, unspecified);
        host.layout(host.getLeft(), host.getTop(), host.getLeft() + host.getMeasuredWidth(), host.getTop() + host.getMeasuredHeight());
    }

    public static class Builder {
        private Context context;
        private View view;
        private int layoutResId;
        private ViewSizer sizer;
        private boolean doubleSided;
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setView(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
            return this;
        }

        public Builder setSizer(ViewSizer sizer) {
            this.sizer = sizer;
            return this;
        }

        /** Whether the view shows from behind as well; kept with the renderable. */
        public Builder setDoubleSide(boolean doubleSided) {
            this.doubleSided = doubleSided;
            return this;
        }

        /** Completes with the renderable once the view is inflated into its host. */
        public CompletableFuture<ViewRenderable> build() {
            return Loader.onMainLooper(() -> {
                FrameLayout host = new FrameLayout(context);
                View v = view != null ? view : LayoutInflater.from(context).inflate(layoutResId, host, false);
                host.addView(v);
                return new ViewRenderable(this, host, v);
            });
        }
    }
}
