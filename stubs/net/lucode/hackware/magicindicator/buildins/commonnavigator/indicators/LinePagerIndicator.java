// Stand-in for MagicIndicator 1.7.0's LinePagerIndicator (not served): a rounded line at the bottom
// under the current title, as wide as the title (MODE_MATCH_EDGE) or of a set width (MODE_EXACTLY),
// sliding between titles as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Draws a rounded bar at the bottom whose ends move linearly from the current title's edges to the
 * next title's as the offset runs from 0 to 1, and on the last title it stays put. The library's
 * MODE_WRAP_CONTENT, 1, has no case here, so it acts as MODE_MATCH_EDGE.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    private int[] lefts = new int[0], rights = new int[0];

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    /** The line takes the first colour. */
    public void setColors(Integer... colors) {
        if (colors.length > 0) paint.setColor(colors[0]);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void onPositionDataProvide(int[] lefts, int[] rights) {
        this.lefts = lefts;
        this.rights = rights;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (position < 0 || position >= lefts.length) return;
        int next = Math.min(position + 1, lefts.length - 1);
        float left = edge(position, true) + (edge(next, true) - edge(position, true)) * positionOffset;
        float right = edge(position, false) + (edge(next, false) - edge(position, false)) * positionOffset;
        line.set(left, getHeight() - lineHeight, right, getHeight());
        invalidate();
    }

    private float edge(int i, boolean left) {
        if (mode == MODE_EXACTLY) {
            float centre = (lefts[i] + rights[i]) / 2f;
            return left ? centre - lineWidth / 2 : centre + lineWidth / 2;
        }
        return left ? lefts[i] : rights[i];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
