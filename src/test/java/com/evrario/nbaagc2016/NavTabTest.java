/*
 * Drives NavTab: each drawer item, the "frag" extra, recreation from saved state and the dashboard
 * tiles. Each case is checked against the fragment in R.id.content_frame and the action bar title.
 * open() builds a fully set-up activity, with the extra only when one is given. assertShows reads
 * both results. After a drawer action the test calls executePendingTransactions, because a
 * committed fragment replace is applied later; without it the old fragment would still be found.
 */
package com.evrario.nbaagc2016;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.main.ConferencePapers;
import com.main.NBAConnect;
import com.main.NBADailyActivity;
import com.main.Sessions;
import com.testsupport.AppTest;
import com.zalnevan.AllSessionsFragment;
import com.zalnevan.ConferenceFragment;
import com.zalnevan.FeedsFragment;
import com.zalnevan.ForumFragment;
import com.zalnevan.MainFragment;
import com.zalnevan.NBAConnectFragment;
import com.zalnevan.NBADailyFragment;
import com.zalnevan.NotificationsFragment;
import com.zalnevan.SpeakersFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class NavTabTest extends AppTest {

    private static NavTab open(String frag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavTab.class);
        // With no extra the activity starts on the dashboard, as the first test checks.
        if (frag != null) {
            intent.putExtra("frag", frag);
        }
        NavTab activity = Robolectric.buildActivity(NavTab.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static void assertShows(NavTab activity, Class<?> screen, String title) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(screen, shown.getClass());
        // Titles are compared exactly, including the trailing space of "Notifications ".
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void eachDrawerItemReplacesTheContentWithItsScreenAndTitle() {
        NavTab activity = open(null);
        assertShows(activity, MainFragment.class, "Dashboard");

        // items, screens and titles are parallel arrays read with the same index. The last item
        // returns to the dashboard, so every replacement is made from another screen.
        int[] items = {R.id.nav_session, R.id.nav_conferences, R.id.nav_speakers, R.id.nav_notification,
                R.id.nav_forum, R.id.nav_feeds, R.id.nav_nbaconnect, R.id.nav_daily, R.id.nav_dashboard};
        Class<?>[] screens = {AllSessionsFragment.class, ConferenceFragment.class, SpeakersFragment.class,
                NotificationsFragment.class, ForumFragment.class, FeedsFragment.class, NBAConnectFragment.class,
                NBADailyFragment.class, MainFragment.class};
        String[] titles = {"Sessions", "Conference Papers", "Speakers", "Notifications ", "Forum", "Social Feeds",
                "NBA Connect", "NBA Daily", "Dashboard"};
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            // Runs the item's action as a tap on the drawer entry would.
            nav.getMenu().performIdentifierAction(items[i], 0);
            activity.getSupportFragmentManager().executePendingTransactions();
            assertShows(activity, screens[i], titles[i]);
        }
    }

    @Test
    public void theFragExtraOpensMessagesOrNbaDailyAndAnyOtherValueTheDashboard() {
        // The "notifications" extra shows the same fragment as the drawer item, but under the
        // title "Messages" instead of "Notifications ".
        assertShows(open("notifications"), NotificationsFragment.class, "Messages");
        assertShows(open("news_letter"), NBADailyFragment.class, "NBA Daily");
        // Any other value falls back to the dashboard rather than failing.
        assertShows(open("unknown"), MainFragment.class, "Dashboard");
    }

    @Test
    public void aRotationKeepsTheChosenScreenAndTheDrawerWorking() {
        ActivityController<NavTab> rotated = Robolectric.buildActivity(NavTab.class).setup();
        ((NavigationView) rotated.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notification, 0);
        Bundle state = new Bundle();
        // Saving the state and then destroying the first instance mirrors a rotation; the second
        // instance is set up from that bundle.
        rotated.saveInstanceState(state).pause().stop().destroy();
        NavTab activity = Robolectric.buildActivity(NavTab.class).setup(state).get();
        waitFor(() -> true);
        // The restored title is the drawer's, so the title survives recreation as well as the
        // fragment.
        assertShows(activity, NotificationsFragment.class, "Notifications ");

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_daily, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // After recreation the drawer still replaces the restored fragment.
        assertShows(activity, NBADailyFragment.class, "NBA Daily");
    }

    @Test
    public void theDashboardTilesOpenTheirScreens() {
        NavTab activity = open(null);
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        Class<?>[] screens = {Sessions.class, ConferencePapers.class, NBAConnect.class, NBADailyActivity.class};
        // The counts must match, so every tile is clicked and none lacks a screen.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each tile's view is taken from the adapter and clicked at its own position. The
            // class of the activity that was started is then compared by name.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @After
    public void finishTasks() {
        waitForTasks();
    }
}
