/*
 * FragmentPagerAdapter that serves pre-built LazyFragment pages with a title for each. The page
 * count comes from the titles array.
 */
package com.calmerel.sucailib.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calmerel.base.base.LazyFragment;

import java.util.List;

public class CommonViewPagerAdapter extends FragmentPagerAdapter {
    String[] mTitles;

    List<LazyFragment> fragmentList;

    public CommonViewPagerAdapter(FragmentManager manager, List<LazyFragment> fragmentList, String... titles) {
        super(manager);
        this.mTitles = titles;
        this.fragmentList = fragmentList;

    }

    @Override
    public LazyFragment getItem(int position) {
        return fragmentList.get(position);
    }


    @Override
    public int getCount() {
        // The count follows the titles, so fragmentList needs at least as many entries as titles.
        // Otherwise getItem fails for the extra positions.
        return mTitles.length;
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    // Pages are kept; nothing is destroyed
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
