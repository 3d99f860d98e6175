// Stand-in for LProgressView's com.liys.view.LineProView (JitPack only, not served): a horizontal
// progress line drawn with Android's Canvas, progress 0..100.
package com.liys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;

    public LineProView(Context context) {
        this(context, null);
    }

    public LineProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.LTGRAY);
        bar.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), h, r, r, track);
        canvas.drawRoundRect(0, 0, (float) (getWidth() * progress / 100), h, r, r, bar);
    }
}
