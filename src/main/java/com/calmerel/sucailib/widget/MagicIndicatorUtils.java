/*
 * Wires a MagicIndicator tab strip to a ViewPager: one title per string, tapping a title switches
 * the pager page, and ViewPagerHelper.bind keeps the selected title and underline in step with the
 * pager. The navigator gets its title views and underline through adapter callbacks. These
 * callbacks read the caller's list, Context and pager directly through the captured references
 * rather than copies.
 */
package com.calmerel.sucailib.widget;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.calmerel.base.utils.TDevice;
import com.calmerel.sucailib.R;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 工具类：关于MagicIndicator
 */
public class MagicIndicatorUtils {

    /**
     * isAdjust goes straight to setAdjustMode; the navigator must be set on the indicator before
     * bind so the helper has a navigator to drive.
     */
    public static void setUpMagicIndicator(boolean isAdjust, Context ctx, List<String> titles, MagicIndicator magicIndicator, ViewPager mViewPager) {
        CommonNavigator commonNavigator = new CommonNavigator(ctx);
        if (isAdjust) {
            commonNavigator.setAdjustMode(isAdjust);
        } else {
            commonNavigator.setAdjustMode(isAdjust);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero tabs, so getTitleView is never asked to read from it.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The colour-transition title blends from the normal colour to the selected one as
                // the pager scrolls toward its page.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setTextSize(16);
                // The two-argument Resources.getColor needs API 23 or higher; the null theme
                // resolves the plain colour resource.
                colorTransitionPagerTitleView.setNormalColor(ctx.getResources().getColor(R.color.black, null));
                colorTransitionPagerTitleView.setSelectedColor(ctx.getResources().getColor(R.color.red_pressed, null));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured per title, so each title opens its own page.
                        mViewPager.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ctx.getResources().getColor(R.color.red_pressed, null));
                // MODE_EXACTLY makes the underline a fixed 30 dp long, set below, instead of
                // following the title width; its ends are rounded with a 3 dp radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(TDevice.dp2px(3.0f));
                indicator.setLineWidth(DensityUtil.dp2px(30.0f));
                return indicator;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }
}
