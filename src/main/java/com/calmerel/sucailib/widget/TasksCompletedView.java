/*
 * Draws a light grey ring, then a blue arc on the same oval whose sweep follows the clamped
 * progress, with the percentage as text in the middle. setProgress stores the value and
 * invalidates. onDraw recomputes the oval from the current size on every pass.
 */
package com.calmerel.sucailib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows the percentage inside.
 */
public class TasksCompletedView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public TasksCompletedView(Context context) {
        this(context, null);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(4 * density);
        track.setColor(Color.LTGRAY);
        // The ring copies the track's style and stroke width, and only its colour changes, so the
        // arc lies exactly over the track.
        ring.set(track);
        ring.setColor(Color.rgb(0x1F, 0x6F, 0xEB));
        text.setColor(Color.DKGRAY);
        text.setTextSize(14 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke straddles the oval's edge by half its width, so insetting by a whole width
        // keeps the ring inside the square.
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // For a 100 by 100 view at density 2 the stroke is 8 px, and the oval spans 8 to 92 on
        // both axes.
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawOval(oval, track);
        // useCenter false draws an open arc with the ring's stroke, not a wedge. It starts at
        // twelve o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ring);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs' middle sits on the oval's centre.
        canvas.drawText(progress + "%", oval.centerX(), oval.centerY() - (text.ascent() + text.descent()) / 2, text);
    }
}
