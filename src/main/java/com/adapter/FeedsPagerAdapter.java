package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnevan.FacebookFragment;
import com.zalnevan.LiveFragment;
import com.zalnevan.TwitterFragment;

/**
 * A new fragment is built each time the pager asks for one. The state adapter saves and restores
 * fragment state itself.
 */
public class FeedsPagerAdapter extends FragmentStatePagerAdapter {
    //integer to count number of tabs
    int mNumOfTabs;

    //Constructor to the class
    public FeedsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        Fragment fragment;
        // Only positions 0 to 2 have a fragment. Any other position returns null, so the tab count
        // passed in must not exceed 3.
        switch (position) {
            case 0:
                fragment = new LiveFragment();
                break;
            case 1:
                fragment = new TwitterFragment();
                break;
            case 2:
                fragment = new FacebookFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
