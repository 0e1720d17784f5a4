/*
 * Tests the speakers list opened from NavTab's drawer: it is fetched, saved through DatabaseHelper
 * and shown with name and organisation. Reopened offline, it still fills from the stored speakers
 * while a toast reports that the refresh failed. speakers() expects exactly three rows, so both
 * tests depend on the server's speaker data giving three. finishTasks runs after each test.
 */
package com.zalnevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.testsupport.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class SpeakersFragmentTest extends AppTest {

    private static ListView speakers(NavTab activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_speakers, 0);
        // Runs the pending fragment transaction at once, so the lookup below finds the new
        // screen's list rather than an old one or none.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void speakersAreFetchedStoredAndListedWithNameAndOrganisation() {
        NavTab activity = Robolectric.buildActivity(NavTab.class).setup().get();
        ListView list = speakers(activity);

        View first = list.getAdapter().getView(0, null, list);
        // The expected name has two spaces before SAN and is compared exactly as written.
        assertEquals("Amina Bello  SAN", text(first, R.id.name));
        assertEquals("Faculty of Law, University of Abuja", text(first, R.id.organization));
        assertEquals(3, new DatabaseHelper(activity).fetchSpeakers().size());
    }

    @Test
    public void offlineTheStoredSpeakersAreListedAndTheRefreshIsReportedFailed() {
        NavTab activity = Robolectric.buildActivity(NavTab.class).setup().get();
        // The first, online open fills the database.
        speakers(activity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ListView before = (ListView) activity.findViewById(R.id.list);
        // The second open builds a new list view, and it still reaches three rows from the stored
        // speakers.
        ListView list = speakers(activity);
        assertNotSame(before, list);
        // The toast uses a custom view, so its text is read from the R.id.message view.
        assertEquals("Could not refresh. Please check your internet connection.",
                text(ShadowToast.getLatestToast().getView(), R.id.message));
    }

    @After
    public void finishTasks() {
        // Called after each test, because both tests open screens that may still have background
        // work running.
        waitForTasks();
    }
}
