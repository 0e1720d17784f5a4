/*
 * Tests the notifications screen that NavTab opens when started with the extra "frag" set to
 * "notifications". Messages stored through DatabaseHelper before the activity is built are listed
 * with date and message in the order they were inserted, and they reach the list only on the main
 * thread. With no stored messages, the empty state shows and the list is hidden.
 */
package com.zalnevan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.main.NotificationModel;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;

public class NotificationsFragmentTest extends AppTest {

    private static NavTab messages() {
        // The extra selects the notifications screen at start, with no drawer action.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavTab.class).putExtra("frag", "notifications");
        NavTab navTab = Robolectric.buildActivity(NavTab.class, intent).setup().get();
        // Waits only for the list view to exist; its rows may arrive later.
        waitFor(() -> navTab.findViewById(R.id.list) != null);
        return navTab;
    }

    @Test
    public void listsTheStoredMessagesAsStored() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Date and message pairs; the rows must show them in this order.
        String[][] stored = {{"2016-08-21", "Opening ceremony moved to Hall A"}, {"2016-08-22", "Buses leave at 8"}};
        for (String[] s : stored) {
            NotificationModel n = new NotificationModel();
            n.setDate(s[0]);
            n.setMessage(s[1]);
            db.insertNotif(n);
        }

        NavTab navTab = messages();
        ListView list = (ListView) navTab.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < stored.length; i++) {
            // Rows are built straight from the adapter, so the check does not depend on layout.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(stored[i][0], ((TextView) row.findViewById(R.id.notification_date)).getText().toString());
            assertEquals(stored[i][1], ((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        }
    }

    @Test
    public void theLoadedMessagesReachTheListOnlyOnTheMainThread() throws Exception {
        NotificationModel n = new NotificationModel();
        n.setDate("2016-08-22");
        n.setMessage("Buses leave at 8");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertNotif(n);
        // One stored message, so one row is expected.
        assertRowsArriveOnTheMainThread(() -> (ListView) messages().findViewById(R.id.list), 1);
    }

    @Test
    public void noMessagesShowsTheEmptyState() {
        NavTab navTab = messages();
        waitFor(() -> navTab.findViewById(R.id.empty_state_container).getVisibility() == View.VISIBLE);
        // When empty, the list is hidden rather than shown with no rows.
        assertEquals(View.GONE, navTab.findViewById(R.id.list).getVisibility());
    }
}
