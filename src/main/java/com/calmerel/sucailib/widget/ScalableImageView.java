package com.calmerel.sucailib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The map with the scanned light's position (left, top, in map pixels) marked; pinch to zoom
 * (1x to 5x) and drag to move.
 */
@SuppressLint("ViewConstructor")
public class ScalableImageView extends View {
    private final float left, top;
    private final Matrix matrix = new Matrix();
    private final Paint grid = new Paint();
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grid spacing in pixels, 40 dp at the screen's density. The dot's radius is also derived from
     * it.
     */
    private final float step;
    private float scale = 1f;
    private final ScaleGestureDetector scaler;
    private final GestureDetector mover;

    public ScalableImageView(Context context, float left, float top) {
        super(context);
        this.left = left;
        this.top = top;
        step = 40 * context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xEE, 0xF2, 0xF7));
        grid.setColor(Color.rgb(0xB0, 0xBE, 0xCF));
        marker.setColor(Color.RED);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the target zoom, then turns it into the factor still allowed: at scale 4
                // with a gesture factor of 1.5 the target 6 becomes 5, so f = 5 / 4 = 1.25. At
                // either limit f is 1 and the matrix stays as it is.
                float f = Math.max(1f, Math.min(5f, scale * d.getScaleFactor())) / scale;
                scale *= f;
                // postScale about the focus keeps the point between the fingers fixed on screen.
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                invalidate();
                return true;
            }
        });
        mover = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance from the current touch point back to the previous
                // one, so negating them moves the content with the finger.
                matrix.postTranslate(-dx, -dy);
                invalidate();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event, so a pinch and a drag can act in one gesture. Returning
        // true keeps the rest of the gesture coming to this view.
        scaler.onTouchEvent(event);
        mover.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        for (float x = 0; x <= getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), grid);
        for (float y = 0; y <= getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, grid);
        // The radius is divided by scale so that, after the matrix scales it back up, the dot
        // keeps a 10 dp radius at every zoom.
        canvas.drawCircle(left, top, step / 4 / scale, marker);
        canvas.restore();
    }
}
