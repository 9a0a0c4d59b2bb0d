/*
 * Supplies the three detail pages (overview, permissions and components), and each page is built
 * with the same two arguments: the package path and whether it comes from an archive. The page
 * count and titles come from titles, so any position past 2 makes getItem throw.
 */
package com.bramenex.ApkInstaller.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.bramenex.ApkInstaller.ui.fragment.ComponentFragment;
import com.bramenex.ApkInstaller.ui.fragment.OverviewFragment;
import com.bramenex.ApkInstaller.ui.fragment.PermissionFragment;

import java.util.List;

public class DetailPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private String packagePath;
    private boolean fromArchive;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new OverviewFragment();
                break;
            case 1:
                fragment = new PermissionFragment();
                break;
            case 2:
                fragment = new ComponentFragment();
                break;
            default:
                throw new IllegalStateException("Index out of range");
        }
        // Each page gets a fresh Bundle carrying packagePath under "ke" and fromArchive under
        // "hs".
        Bundle bundle = new Bundle();
        bundle.putString("ke", packagePath);
        bundle.putBoolean("hs", fromArchive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public DetailPagerAdapter(FragmentManager fm, List<String> titles, String packagePath, boolean fromArchive) {
        super(fm);
        this.titles = titles;
        this.packagePath = packagePath;
        this.fromArchive = fromArchive;
    }
}
