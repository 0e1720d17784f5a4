package com.telsanor.group;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.evrario.nbaagc2016.R;
import com.utility.NBAActivity;

/**
 * Dashboard of a group account: the Pending and Completed tabs over one ViewPager. Both pages read
 * the group id from the "user_details_group_id" preference that Login stored.
 */
public class Group extends NBAActivity {

    ViewPager pager;
    ViewPagerAdapter adapter;
    TabLayout tabs;

    /**
     * ViewPagerAdapter takes its page count from these titles: position 0 is Pending, 1 Completed.
     */
    CharSequence Titles[] = {"Pending", "Completed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }
}
