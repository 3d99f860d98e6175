// Stand-in for BubbleSeekBar 3.x-lite's com.xw.repo.BubbleSeekBar (not served): Android's SeekBar
// over 0..100 with evenly spaced section marks (two sections by default), snapping to the nearest
// mark on release, the section texts drawn under the bar, and the library's listener callbacks.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    /**
     * Fixed at two sections whatever the layout says, whereas the library reads its section count,
     * like its min and max, from its bsb_ XML attributes, which this stub ignores.
     */
    private final int sectionCount = 2;
    private final SparseArray<String> sectionTexts = new SparseArray<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) (textPaint.getTextSize() * 1.5f));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps on every release, whereas the library moves to the nearest mark only when
                // auto-adjusting to section marks is turned on; with max 100 and two sections the
                // step is 50, so 30 goes to 50 and 20 to 0.
                int step = getMax() / sectionCount;
                int snapped = Math.round((float) getProgress() / step) * step;
                setProgress(snapped);
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, snapped, snapped);
                    listener.getProgressOnFinally(BubbleSeekBar.this, snapped, snapped, true);
                }
            }
        });
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        SparseArray<String> texts = customSectionTextArray.onCustomize(sectionCount, sectionTexts);
        if (texts != sectionTexts) {
            sectionTexts.clear();
            for (int i = 0; i < texts.size(); i++) sectionTexts.put(texts.keyAt(i), texts.valueAt(i));
        }
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - textPaint.getTextSize() * 0.4f;
        for (int i = 0; i <= sectionCount; i++) {
            String text = sectionTexts.get(i);
            if (text != null) canvas.drawText(text, getPaddingLeft() + width * i / sectionCount, y, textPaint);
        }
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
