/*
 * Exercises session attendance against the per-test server from three entry points: the drawer's
 * session list in NavTab, the details menu reached from Sessions, and SessionManager called
 * directly. Each test checks the server's attendance records, the scheduled flag in the local
 * database read through DatabaseHelper, and the toasts or dialogs shown. The registration code
 * either comes from preferences under reg_code or is asked for in a dialog, which then stores it.
 * finishTasks waits for background tasks after every test, before AppTest stops the server.
 */
package com.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.main.SessionDetailsActivity;
import com.main.Sessions;
import com.main.SessionsModel;
import com.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionManagerTest extends AppTest {

    private static ListView listed(Activity activity) {
        // Polls until the activity has its list view and the adapter holds four sessions, so
        // positions below refer to loaded rows.
        waitFor(() -> activity.findViewById(R.id.list) != null
                && ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount() == 4);
        return (ListView) activity.findViewById(R.id.list);
    }

    private static String attendLabel(ListView list, int position) {
        // Inflates a fresh row for the position, so the label reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.attendButton)).getText().toString();
    }

    /**
     * Returns the scheduled flag as stored, where the tests expect "1" for scheduled and "0"
     * otherwise. It is null if the session is not in the database.
     */
    private static String scheduled(Context context, String sessionId) {
        for (SessionsModel s : new DatabaseHelper(context).fetchSessions()) {
            if (s.getId().equals(sessionId)) {
                return s.getScheduled();
            }
        }
        return null;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static String menuTitle(SessionDetailsActivity details) {
        MenuItem item = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.attend_session);
        // Null while the menu lacks the item, so callers poll until the title matches.
        return item == null ? null : item.getTitle().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either step may be null: no dialog yet, or a dialog with no message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private List<JSONObject> attendance() {
        return server.records("attendance");
    }

    @Test
    public void attendingFromTheDrawersListWithoutAStoredCodeAsksForItAndRecordsTheAttendance() throws Exception {
        NavTab activity = Robolectric.buildActivity(NavTab.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_session, 0);
        ListView list = listed(activity);

        // The attend button's listener comes from the adapter's getView, so clicking a freshly
        // inflated row reaches it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.attendButton).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("input_reg_code") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("input_reg_code");
        EditText code = (EditText) dialog.getDialog().findViewById(R.id.reg_code);
        View carryOn = dialog.getDialog().findViewById(R.id.continue_to_attend);
        carryOn.performClick();
        // Continuing with an empty field sets an error on it and sends nothing.
        assertEquals("This field is required", code.getError().toString());

        code.setText("NBA16-0001");
        carryOn.performClick();
        waitFor(() -> attendance().size() == 1);
        // The server records the user id rg-02 for the entered code, not the code itself.
        assertEquals("rg-02", attendance().get(0).getString("userId"));
        assertEquals("se-02", attendance().get(0).getString("session"));
        // The code is kept in preferences so later attends need no dialog.
        assertEquals("NBA16-0001", prefs().getString("reg_code", ""));
        waitFor(() -> attendLabel(list, 1).equals("SCHEDULED"));
        assertEquals("Your interest has been registered", toast());
        // The toast must be made with the activity as its context.
        assertSame(activity, ShadowToast.getLatestToast().getView().getContext());
    }

    @Test
    public void theDetailsMenuAttendsWithTheStoredCodeAndUnattendAsksFirst() throws Exception {
        prefs().edit().putString("reg_code", "NBA16-0001").commit();
        Sessions sessions = Robolectric.buildActivity(Sessions.class).setup().get();
        ListView list = listed(sessions);
        // Tapping position 2 starts the details screen for session se-03, whose intent is used to
        // build it below.
        shadowOf(list).performItemClick(2);
        SessionDetailsActivity details = Robolectric.buildActivity(SessionDetailsActivity.class, nextStarted(sessions))
                .setup().get();
        waitFor(() -> "Attend Session".equals(menuTitle(details)));

        shadowOf(details).clickMenuItem(R.id.attend_session);
        waitFor(() -> attendance().size() == 1);
        assertEquals("se-03", attendance().get(0).getString("session"));
        waitFor(() -> "Unattend Session".equals(menuTitle(details)));
        // A successful attend also sets the local flag to "1".
        assertEquals("1", scheduled(details, "se-03"));

        shadowOf(details).clickMenuItem(R.id.attend_session);
        assertEquals("Are you sure you want to cancel your schedule for this session?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Waiting for tasks makes sure any request a negative answer might send would already show
        // on the server.
        waitForTasks();
        assertEquals(1, attendance().size());
        shadowOf(details).clickMenuItem(R.id.attend_session);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> attendance().isEmpty());
        waitFor(() -> "Attend Session".equals(menuTitle(details)));
        assertEquals("0", scheduled(details, "se-03"));
        assertEquals("Your schedule has been cancelled.", toast());
    }

    @Test
    public void theServersRefusalIsShownAndTheSessionStaysAsItWas() {
        prefs().edit().putString("reg_code", "NBA16-0001").commit();
        Sessions sessions = Robolectric.buildActivity(Sessions.class).setup().get();
        listed(sessions);
        // Attended elsewhere: the server knows it, this phone does not.
        new HttpPostRequest(server.origin() + "/mobile/api/sessions/se-02/attend", "{\"userId\":\"rg-02\"}").process();

        new SessionManager(sessions).attendSession("se-02");
        // The server's refusal appears as a dialog message, and the local flag stays "0".
        waitFor(() -> "You have already registered for this session".equals(dialogMessage()));
        assertEquals("0", scheduled(sessions, "se-02"));

        // se-04 has no attendance on the server. After the confirmation, the refusal is shown and
        // the flag stays "0".
        new SessionManager(sessions).unAttendSession("se-04");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "You are not registered for this session".equals(dialogMessage()));
        assertEquals("0", scheduled(sessions, "se-04"));
    }

    @Test
    public void withTheServerUnreachableAttendingAndUnattendingChangeNothing() {
        prefs().edit().putString("reg_code", "NBA16-0001").commit();
        Sessions sessions = Robolectric.buildActivity(Sessions.class).setup().get();
        listed(sessions);
        // se-03 is marked scheduled locally, so a failed unattend can be seen to leave it at "1".
        new DatabaseHelper(sessions).updateSchedule("se-03", "1");
        server.stop();

        new SessionManager(sessions).attendSession("se-02");
        waitForTasks();
        assertEquals("0", scheduled(sessions, "se-02"));
        // A failed request shows no toast at all, neither success nor refusal.
        assertNull(ShadowToast.getLatestToast());

        new SessionManager(sessions).unAttendSession("se-03");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForTasks();
        assertEquals("1", scheduled(sessions, "se-03"));
        assertNull(ShadowToast.getLatestToast());
        // Stopping the server leaves its records readable, and no attendance was stored.
        assertTrue(attendance().isEmpty());
    }

    @After
    public void finishTasks() {
        // JUnit runs this before AppTest's stopServer, so no task is still talking to the server
        // when it stops.
        waitForTasks();
    }
}
