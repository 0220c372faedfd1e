/*
 * Supplies a two-page pager: position 0 gets a new SpeedTestMaterialFragment and any other
 * position a new SpeedResultMaterialFragment, with titles taken from the matching tab strings
 * through the stored context.
 */
package com.garrora.speedtest;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private Context context;

    public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for that page yet.
        return position==0 ? new SpeedTestMaterialFragment() : new SpeedResultMaterialFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position==0 ? context.getString(R.string.tab_test) : context.getString(R.string.tab_results);
    }
}
