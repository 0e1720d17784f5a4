/*
 * Tests that the Live, Twitter and Facebook tabs of Social Feeds and the Forum screen, each opened
 * from NavTab's drawer, load a page under server.origin() + "/feed/". With no network, each one
 * loads a fixed offline HTML text as data instead of any URL. openEachPage reaches each page with
 * drawer and shown and returns their WebViews in the same order as the page names in the first
 * test.
 */
package com.zalnevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedsFragmentTest extends AppTest {

    /**
     * Compared whole against the data each page loads offline, so any change to the app's offline
     * text must be copied here exactly.
     */
    private static final String OFFLINE = "<html><body>Seems you are not connected to the internet. You"
            + " need to be online to watch this space</body></html>";

    private NavTab nav;

    @Test
    public void eachFeedTabAndTheForumLoadTheirPageThroughTheServerSetting() {
        // The order must match the order of the WebViews openEachPage returns.
        String[] pages = {"live", "twitter", "facebook", "forum"};
        List<WebView> views = openEachPage();
        for (int i = 0; i < pages.length; i++) {
            // For example, the second view, Twitter, must have last loaded server.origin() +
            // "/feed/twitter.html".
            assertEquals(server.origin() + "/feed/" + pages[i] + ".html", shadowOf(views.get(i)).getLastLoadedUrl());
        }
    }

    @Test
    public void offlineEachShowsTheOfflineText() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the activity is built, so every page is already offline when
        // it loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (WebView view : openEachPage()) {
            // No URL was loaded at all, only the offline data.
            assertNull(shadowOf(view).getLastLoadedUrl());
            assertEquals(OFFLINE, shadowOf(view).getLastLoadData().data);
        }
    }

    /** Opens Social Feeds and each of its tabs, then the Forum, from the drawer; returns their WebViews in that order. */
    private List<WebView> openEachPage() {
        nav = Robolectric.buildActivity(NavTab.class).setup().get();
        List<WebView> views = new ArrayList<>();
        // The tab pages are child fragments of FeedsFragment and are searched in its child
        // manager; Forum sits in the activity's own manager.
        Fragment feeds = drawer(R.id.nav_feeds, FeedsFragment.class);
        TabLayout tabs = (TabLayout) feeds.getView().findViewById(R.id.tab_layout);
        Class<?>[] pages = {LiveFragment.class, TwitterFragment.class, FacebookFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(new String[]{"Live", "Twitter", "Facebook"}[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            views.add(shown(feeds.getChildFragmentManager(), pages[i]));
        }
        drawer(R.id.nav_forum, ForumFragment.class);
        views.add(shown(nav.getSupportFragmentManager(), ForumFragment.class));
        return views;
    }

    private Fragment drawer(int item, Class<?> screen) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        FragmentManager fm = nav.getSupportFragmentManager();
        // Waits until the content frame holds the requested screen class and that fragment's view
        // has been created.
        waitFor(() -> screen.isInstance(fm.findFragmentById(R.id.content_frame))
                && fm.findFragmentById(R.id.content_frame).getView() != null);
        return fm.findFragmentById(R.id.content_frame);
    }

    private static WebView shown(FragmentManager fm, Class<?> page) {
        // A one-element array lets the lambda hand back the match, since captured locals must be
        // effectively final.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : fm.getFragments()) {
                // Requires the exact class, not a subclass, and a created view; if several
                // fragments match, the last one in the list is used.
                if (f.getClass() == page && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (WebView) found[0].getView();
    }
}
