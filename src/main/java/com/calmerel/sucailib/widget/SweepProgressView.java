/*
 * Draws the largest circle that fits in the view, centred, as a translucent dark disc. Over it
 * goes an orange wedge whose angle follows the stored progress. setProgress clamps the value and
 * redraws.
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
 * A disc swept clockwise from the top in proportion to the progress (0 to 100).
 */
public class SweepProgressView extends View {
    private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweep = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SweepProgressView(Context context) {
        this(context, null);
    }

    public SweepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setColor(Color.argb(0x66, 0, 0, 0));
        sweep.setColor(Color.rgb(0xF0, 0x8C, 0x00));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 draws no wedge and 150 draws a full disc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        oval.set(0, 0, size, size);
        // Centres the square on the longer side: a 200 by 100 view gets a 100 px circle moved 50
        // px right.
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawOval(oval, back);
        // The arc starts at -90 degrees, twelve o'clock, and useCenter true closes it to the
        // centre as a wedge. Progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, sweep);
    }
}
