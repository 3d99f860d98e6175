package com.calmerel.sucailib.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calmerel.base.base.LazyFragment;

import java.util.List;

/**
 * Pages over the callers' own title and fragment lists, read live: callers add or remove tabs in
 * place and call notifyDataSetChanged; removed fragments leave the pager.
 */
public class SubFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<String> titles;
    private final List<? extends LazyFragment> fragments;

    public SubFragmentAdapter(FragmentManager fm, List<String> titles, List<? extends LazyFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
