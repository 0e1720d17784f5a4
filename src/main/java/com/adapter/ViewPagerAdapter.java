/*
 * Supplies the two session tabs, all sessions then the user's own, creating a new fragment each
 * time the pager asks for a page.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnevan.AllSessionsFragment;
import com.zalnevan.MySessionsFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // Only positions 0 and 1 yield a fragment; any other gives null, so the tab count passed
        // in should not exceed two.
        switch (position) {
            case 0:
                fragment = new AllSessionsFragment();
                break;
            case 1:
                fragment = new MySessionsFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
