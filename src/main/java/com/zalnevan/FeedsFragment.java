/*
 * Builds the social-feeds screen. Three labelled tabs are added to the TabLayout, and a ViewPager
 * gets a FeedsPagerAdapter sized by the tab count. Two listeners keep tabs and pages in step: a
 * swipe moves the tab indicator, and a tap on a tab moves the pager. Tabs and pages are matched
 * only by position, so the labels here must stay in the order the adapter builds its pages.
 */
package com.zalnevan;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.FeedsPagerAdapter;
import com.evrario.nbaagc2016.R;

/**
 * Social feeds: the Live, Twitter and Facebook pages in tabs, in the order FeedsPagerAdapter
 * builds them.
 */
public class FeedsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feeds, container, false);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // A fourth tab would also raise the adapter's page count to four, because the count passed
        // below is read from the TabLayout.
        tabLayout.addTab(tabLayout.newTab().setText("Live"));
        tabLayout.addTab(tabLayout.newTab().setText("Twitter"));
        tabLayout.addTab(tabLayout.newTab().setText("Facebook"));

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages live inside this fragment, so they belong to its child fragment manager.
        viewPager.setAdapter(new FeedsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // Without this, swiping would change the page while the selected tab stayed where it was.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }
}
