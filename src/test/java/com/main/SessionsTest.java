/*
 * Checks the Sessions screen. It fetches sessions and their speakers from the server, stores them
 * and lists four rows, showing a day header only on a row that starts a new day. A row tap and its
 * view button both start SessionDetailsActivity with the same extras. Offline, the stored rows
 * still show next to a toast. An attend broadcast reloads the list once while the screen lives and
 * not after it is destroyed. listed waits for the adapter's four rows and is used in every test.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.R;
import com.model.SpeakersModel;
import com.testsupport.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionsTest extends AppTest {

    private static ListView listed(Sessions activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter fills after setup returns, so this waits until all four sessions are there;
        // any other count never satisfies it.
        waitFor(() -> list.getAdapter().getCount() == 4);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionsAreFetchedWithTheirSpeakersStoredAndListedUnderTheirDays() {
        Sessions activity = Robolectric.buildActivity(Sessions.class).setup().get();
        ListView list = listed(activity);

        // A null marks a row whose header is hidden because its session falls on the same day as
        // the row before.
        String[] headers = {"Sunday, 21th of August, 2016", null, "Monday, 22th of August, 2016",
                "Tuesday, 23th of August, 2016"};
        for (int i = 0; i < headers.length; i++) {
            // A null convertView makes getView build a fresh row, so each check sees only that
            // position's binding.
            View row = list.getAdapter().getView(i, null, list);
            View header = row.findViewById(R.id.headerView);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) {
                assertEquals(headers[i], text(row, R.id.headerView));
            }
        }
        // Stored an hour on, in 12-hour time; a session that takes no registrations has no button.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Arbitration in Practice", text(second, R.id.title));
        assertEquals("Starts: 2016/08/21, 2:00 PM", text(second, R.id.start_time));
        assertEquals("Ends: 2016/08/21, 3:30 PM", text(second, R.id.end_time));
        assertEquals("ATTEND", text(second, R.id.attendButton));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.attendButton).getVisibility());

        List<String> speakers = new ArrayList<>();
        // Reads the speakers back from the database by session id, which shows they were stored
        // with the session and in this order.
        for (SpeakersModel s : new DatabaseHelper(activity).fetchSessionSpeaker("se-02")) {
            speakers.add(s.getName());
        }
        assertEquals("[Chidi Okeke, Funke Adeyemi]", speakers.toString());
    }

    @Test
    public void aRowOrItsViewButtonOpensTheDetailsWithTheSessionAndItsSpeakers() {
        Sessions activity = Robolectric.buildActivity(Sessions.class).setup().get();
        ListView list = listed(activity);

        list.getAdapter().getView(1, null, list).findViewById(R.id.viewButton).performClick();
        Intent byButton = nextStarted(activity);
        shadowOf(list).performItemClick(1);
        Intent intent = nextStarted(activity);
        // Equal bundle strings show that both paths put the same extras into the intent.
        assertEquals(intent.getExtras().toString(), byButton.getExtras().toString());

        // The details screen is built from the row click's intent alone.
        SessionDetailsActivity details = Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();
        assertEquals("Arbitration in Practice", ((TextView) details.findViewById(R.id.session_title)).getText().toString());
        assertEquals("2016/08/21, 2:00 PM", ((TextView) details.findViewById(R.id.session_start_time)).getText().toString());
        assertEquals("Hall B", ((TextView) details.findViewById(R.id.session_venue)).getText().toString());
        LinearLayout speakers = (LinearLayout) details.findViewById(R.id.motherContainer);
        assertEquals(2, speakers.getChildCount());
        assertEquals("Chidi Okeke", text(speakers.getChildAt(0), R.id.name).trim());
        assertEquals("Okeke & Co", text(speakers.getChildAt(0), R.id.organization));
        // With speakers present, the empty-state text stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.empty_state_text).getVisibility());
    }

    @Test
    public void offlineTheStoredSessionsAreListedAndTheRefreshIsReportedFailed() {
        // The first, online run stores the sessions; without it the offline run has nothing to
        // list.
        listed(Robolectric.buildActivity(Sessions.class).setup().get());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Sessions offline = Robolectric.buildActivity(Sessions.class).setup().get();
        assertEquals("Could not refresh. Please check your internet connection.",
                text(ShadowToast.getLatestToast().getView(), R.id.message));
        // The offline activity still reaches four rows, read from the database.
        listed(offline);
    }

    /**
     * Counts the adapter's change notifications, which the observer in the attend test increments.
     */
    private int reloads;

    private static void sendAttend() throws InterruptedException {
        // Sent on the app's LocalBroadcastManager with the action the Sessions screen listens for.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.evrario.session.attend"));
        // The always-true wait lets pending main-looper work run; the sleep gives a started reload
        // time, and waitForTasks lets it finish before counting.
        waitFor(() -> true);
        Thread.sleep(300);
        waitForTasks();
    }

    @Test
    public void anAttendBroadcastReloadsTheListOnceAndNotAfterTheScreenIsGone() throws Exception {
        ActivityController<Sessions> controller = Robolectric.buildActivity(Sessions.class).setup();
        listed(controller.get()).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads++;
            }
        });
        // Lets the initial load settle first, so the count starts from the broadcast alone.
        waitForTasks();
        // After a pause and resume, one broadcast still gives one reload, not two.
        controller.pause().resume();
        sendAttend();
        assertEquals(1, reloads);

        // Once the screen is destroyed the broadcast must not reload it, so the count stays at
        // one.
        controller.pause().stop().destroy();
        sendAttend();
        assertEquals(1, reloads);
    }

    @After
    public void finishTasks() {
        // Waits for background work after each test so it does not run into the next.
        waitForTasks();
    }
}
