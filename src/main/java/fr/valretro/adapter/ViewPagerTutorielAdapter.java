/*
 * FragmentPagerAdapter over a fixed list of tutorial fragments. Page n is the fragment at index n,
 * and the page count is the size of the list.
 */
package fr.valretro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One tutorial page per fragment, in list order.
 */
public class ViewPagerTutorielAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ViewPagerTutorielAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is stored as given, not copied, so later changes by the caller show up in
        // getItem and getCount.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
