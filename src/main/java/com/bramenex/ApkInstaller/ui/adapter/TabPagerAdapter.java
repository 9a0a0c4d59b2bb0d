/*
 * Supplies the main tabs. Position 0 is the local package list and positions 1 to 7 are featured
 * pages, while titles sets how many tabs there are and what they are called. A SparseArray tracks
 * the fragment attached at each position, so getFragment can reach a live page. instantiateItem
 * records a page whether the FragmentManager made it new or restored it, and destroyItem drops it
 * again.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bramenex.ApkInstaller.ui.fragment.FeaturedFragment;
import com.bramenex.ApkInstaller.ui.fragment.LocalApkFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private SparseArray<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LocalApkFragment();
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Each of these positions gets a FeaturedFragment made from that same position.
                return FeaturedFragment.newInstance(position);
            default:
                throw new IllegalStateException("Index out of range");
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public TabPagerAdapter(FragmentManager fm, List titles) {
        super(fm);
        this.titles = titles;
        fragments = new SparseArray<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the existing fragment when the FragmentManager already holds one for this
        // position, and getItem is not called in that case; recording the result here covers both
        // paths.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    /**
     * Returns null for a position that has not been instantiated yet or has already been
     * destroyed.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
