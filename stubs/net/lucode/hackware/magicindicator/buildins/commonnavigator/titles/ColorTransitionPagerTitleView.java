// Stand-in for MagicIndicator 1.7.0's ColorTransitionPagerTitleView (not served): a title whose colour
// blends from the normal to the selected colour as it becomes selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelectionChanged(float selected) {
        setTextColor((Integer) EVALUATOR.evaluate(selected, mNormalColor, mSelectedColor));
    }
}
