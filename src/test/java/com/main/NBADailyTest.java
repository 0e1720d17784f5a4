/*
 * Exercises the newsletter screen, NBADailyActivity, from push to reading. A push tagged
 * news_letter raises a notification whose intent opens the list. Tapping a row asks before
 * downloading through DownloadManager at the server's origin, and a file already on disk opens in
 * ReaderActivity instead. A cancelled download is reported and the row is reset. Stored rows are
 * also checked in NavTab's drawer and in the activity. The helpers share the daily and list
 * fields, so open must run before label, progress, downloads or confirmDownload.
 */
package com.main;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.MyFirebaseMessagingService;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.google.firebase.messaging.RemoteMessage;
import com.model.NBADaily;
import com.reader.ReaderActivity;
import com.testsupport.AppTest;
import com.utility.MyAlertDialog;
import com.utility.NBAConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NBADailyTest extends AppTest {

    /**
     * Set by open and read by every helper below.
     */
    private NBADailyActivity daily;
    private ListView list;

    /**
     * Runs after each test so the next test's tap on the same newsletter asks to download again
     * instead of finding the file.
     */
    @After
    public void deleteDownloads() {
        new File(NBAConstants.NEWS_LETTER_STORAGEPATH + "day1.pdf").delete();
    }

    @Test
    public void aPushedNewsletterIsListedDownloadedThroughTheServerAndRead() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("tag", "news_letter");
        data.put("title", "Day One");
        data.put("url", "http://conference.example/newsletters/day1.pdf");
        // The service is created by Robolectric and handed the data map directly, as if the push
        // had just arrived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent; its shadow returns the wrapped
        // Intent, which is then used to open the activity.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Day One", opens.getStringExtra("titleView"));

        // open waits for exactly one row, so the push stored a single newsletter.
        open(opens);
        assertEquals("Day One", ((TextView) list.getChildAt(0).findViewById(R.id.nba_daily_title)).getText().toString());

        ShadowDownloadManager.ShadowRequest request = confirmDownload();
        // The pushed url names another host, yet the request goes to the server's origin with the
        // same path.
        assertEquals(server.origin() + "/newsletters/day1.pdf", request.getUri().toString());
        assertEquals(NBAConstants.NEWS_LETTER_STORAGEPATH + "day1.pdf", request.getDestination().getPath());
        // Marking the request successful and idling the main looper for 500 ms lets the activity
        // handle the completion and relabel the row.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("READ", label().getText().toString());

        // The phone's DownloadManager writes the file; a newsletter that is there opens in the reader.
        new File(NBAConstants.NEWS_LETTER_STORAGEPATH + "day1.pdf").createNewFile();
        shadowOf(list).performItemClick(0);
        Intent reader = nextStarted(daily);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("day1.pdf", reader.getStringExtra("fileName"));
        assertEquals(NBAConstants.NEWS_LETTER_STORAGEPATH + "day1.pdf", reader.getStringExtra("filePath"));
        // The tap on the existing file started no second download; the only request is the one
        // confirmed earlier.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void aCancelledDownloadIsToldAndOffersTheDownloadAgain() {
        // Stored straight in the database, so the list shows one row without any push.
        NBADaily stored = new NBADaily();
        stored.setTitle("Day One");
        stored.setUrl("http://conference.example/newsletters/day1.pdf");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertNBADaily(stored);
        open(new Intent());

        ((DownloadManager) daily.getSystemService(Context.DOWNLOAD_SERVICE)).remove(confirmDownload().getId());
        // Removing the download through DownloadManager acts as the user cancelling it; idling
        // lets the activity react before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("Download was cancelled", toast.getText().toString());
        assertEquals("DOWNLOAD", label().getText().toString());
        assertEquals(View.VISIBLE, label().getVisibility());
        assertEquals(View.GONE, progress().getVisibility());
    }

    @Test
    public void theStoredNewslettersReachTheDrawersListAndTheActivitysOnlyOnTheMainThread() throws Exception {
        NBADaily stored = new NBADaily();
        stored.setTitle("Day One");
        stored.setUrl("http://conference.example/newsletters/day1.pdf");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertNBADaily(stored);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavTab.class).putExtra("frag", "news_letter");
        // In NavTab the list appears only after the drawer's fragment has inflated, so the lambda
        // waits for it before returning; one row is expected.
        assertRowsArriveOnTheMainThread(() -> {
            NavTab nav = Robolectric.buildActivity(NavTab.class, intent).setup().get();
            waitFor(() -> nav.findViewById(R.id.contact_list) != null);
            return (ListView) nav.findViewById(R.id.contact_list);
        }, 1);
        // Here the activity is only created, not started or resumed, before its list is handed
        // over.
        assertRowsArriveOnTheMainThread(() -> (ListView) Robolectric.buildActivity(NBADailyActivity.class)
                .create().get().findViewById(R.id.contact_list), 1);
    }

    // ---------------------------------------------------------------- helpers

    private void open(Intent intent) {
        // The rows arrive after setup returns, so the wait holds until the list is visible with
        // exactly one child; two stored newsletters would never satisfy it.
        daily = Robolectric.buildActivity(NBADailyActivity.class, intent).setup().get();
        list = (ListView) daily.findViewById(R.id.contact_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
    }

    private TextView label() {
        // Reads views from the first child, so the row must already be laid out by open.
        return (TextView) list.getChildAt(0).findViewById(R.id.download_text);
    }

    private View progress() {
        return list.getChildAt(0).findViewById(R.id.download_progress_view);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) daily.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps the newsletter, checks the question, says Yes and returns the download it started. */
    private ShadowDownloadManager.ShadowRequest confirmDownload() {
        shadowOf(list).performItemClick(0);
        MyAlertDialog ask = (MyAlertDialog) ShadowDialog.getLatestDialog();
        // The question shows the file name from the end of the url in upper case.
        assertEquals("Do you want to download DAY1.PDF?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is recorded some time after the Yes click, so this waits for it.
        waitFor(() -> downloads().getRequestCount() == 1);
        // The request's id comes back through a query because the shadow looks requests up by id;
        // with one request the first row is that request.
        Cursor c = ((DownloadManager) daily.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();
        return shadowOf(downloads().getRequest(id));
    }
}
