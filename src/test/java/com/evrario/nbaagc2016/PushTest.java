/*
 * Hands push messages straight to MyFirebaseMessagingService.onMessageReceived. It checks what
 * each tag stores through DatabaseHelper and which screen its notification opens. push() turns
 * alternating keys and values into the message data, requires exactly one posted notification and
 * returns the intent saved in that notification's PendingIntent. The last test checks that the
 * device token is kept in preferences and posted to the server only once.
 */
package com.evrario.nbaagc2016;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.database.DatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.main.NBADailyActivity;
import com.main.NotificationModel;
import com.model.NBADaily;
import com.testsupport.AppTest;
import com.zalnevan.NotificationsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** Delivers a push message with the given data, as the messaging service would, and returns the intent its notification opens. */
    private static Intent push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate, so an odd number of arguments would read past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A freshly created service gets the message directly, with no delivery through the
        // messaging system.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one, so a test may push only once and every tag must post a notification.
        assertEquals(1, posted.size());
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    private static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newsLetterIsStoredAndOpensNBADaily() {
        Intent opens = push("tag", "news_letter", "title", "NBA Daily, Day 1", "url", "http://conference.example/files/daily-1.pdf");
        NBADaily stored = db().fetchNBADaily().get(0);
        assertEquals("NBA Daily, Day 1", stored.getTitle());
        assertEquals("http://conference.example/files/daily-1.pdf", stored.getUrl());
        // A newsletter opens NBADailyActivity directly, not NavTab.
        assertEquals(NBADailyActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(stored.getUrl(), opens.getStringExtra("url"));
    }

    @Test
    public void notificationIsStoredAndOpensMessages() {
        Intent opens = push("tag", "notifications", "title", "Buses leave at 8", "message", "From the main gate", "date", "2016-08-22");
        NotificationModel stored = db().fetchNotifs().get(0);
        assertEquals("2016-08-22", stored.getDate());
        assertEquals("From the main gate", stored.getMessage());

        // NavTab is started with the notification's own intent, so its extra is what picks the
        // screen and the title.
        NavTab navTab = Robolectric.buildActivity(NavTab.class, opens).setup().get();
        waitFor(() -> true);
        assertEquals("Messages", navTab.getSupportActionBar().getTitle().toString());
        Fragment shown = navTab.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof NotificationsFragment);
    }

    @Test
    public void otherTagOpensNavTabAndStoresNothing() {
        Intent opens = push("tag", "reminder", "title", "Dinner", "message", "At 7");
        assertEquals(NavTab.class.getName(), opens.getComponent().getClassName());
        // With no "frag" extra, NavTab opens on its dashboard.
        assertFalse(opens.hasExtra("frag"));
        assertTrue(db().fetchNotifs().isEmpty());
        // An unknown tag adds a row to neither table.
        assertTrue(db().fetchNBADaily().isEmpty());
    }

    @Test
    public void tokenIsStoredAndSentToTheServerOnce() throws Exception {
        NavTab navTab = Robolectric.buildActivity(NavTab.class).setup().get();
        NavigationView nav = (NavigationView) navTab.findViewById(R.id.nav_view);
        // Selecting the notifications item is what starts sending the token in this test.
        navTab.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notification));
        // The flag is kept as the string "true", not as a boolean preference.
        waitFor(() -> "true".equals(prefs().getString("fcm_token_saved", "")));
        String token = prefs().getString("fcm_token", "");
        assertFalse(token.isEmpty());
        // The token the server recorded is the same one kept in preferences.
        assertEquals(token, server.records("tokens").get(0).getString("token"));

        navTab.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notification));
        // The pause gives a second POST, if the second selection made one, time to reach the
        // server log before the lines are counted.
        Thread.sleep(500);
        waitFor(() -> true);
        int sent = 0;
        for (String line : server.log()) {
            if (line.startsWith("POST /mobile/api/tokens")) {
                sent++;
            }
        }
        assertEquals(1, sent);
    }
}
