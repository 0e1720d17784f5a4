/*
 * Robolectric tests of the Conference Papers screen opened from NavTab's drawer. They cover the
 * paper list fetched from the server and saved through DatabaseHelper, the confirm-then-download
 * flow through DownloadManager, and how a row swaps its label and progress view on success or
 * failure. They also cover opening a downloaded file in ReaderActivity and what happens offline.
 * Each test starts with openPapers or showPapers, which rebuild NavTab and overwrite the nav and
 * list fields that label, progress, downloads and confirmDownload read, so those helpers only work
 * after one of them.
 */
package com.zalnevan;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ayz4sci.androidfactory.DownloadProgressView;
import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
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

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConferenceFragmentTest extends AppTest {

    /**
     * The NavTab built by the latest showPapers call; each call replaces it, so helpers always act
     * on the newest activity.
     */
    private NavTab nav;
    private ListView list;

    /**
     * Runs after every test, so a later test does not find the arbitration.pdf file that the first
     * and third tests create.
     */
    @After
    public void deleteDownload() {
        new File(NBAConstants.PAPERS_STORAGEPATH + "arbitration.pdf").delete();
    }

    @Test
    public void papersAreFetchedStoredAndListedThenATapDownloadsOrReads() throws Exception {
        // Waits for exactly two rows; the stored count below then shows the fetched papers were
        // also saved to the database.
        openPapers(2);
        assertEquals(2, new DatabaseHelper(nav).fetchPapers().size());
        assertEquals("Arbitration and the Courts", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("DOWNLOAD", label(0).getText().toString());

        // The question upper-cases the file name, so arbitration.pdf is asked about as
        // ARBITRATION.PDF.
        ShadowDownloadManager.ShadowRequest request = confirmDownload(0, "Do you want to download ARBITRATION.PDF?");
        // The download URL is server.origin() + "/papers/" + file name, and the file goes to the
        // papers storage path under the same name.
        assertEquals(server.origin() + "/papers/arbitration.pdf", request.getUri().toString());
        assertEquals(NBAConstants.PAPERS_STORAGEPATH + "arbitration.pdf", request.getDestination().getPath());
        // While the download is queued, the row hides its label and shows the progress view.
        assertEquals(View.GONE, label(0).getVisibility());
        assertEquals(View.VISIBLE, progress(0).getVisibility());

        // Setting the status on the shadow request changes nothing by itself; the row only updates
        // after 500 ms of main looper time has run.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("READ", label(0).getText().toString());
        assertEquals(View.VISIBLE, label(0).getVisibility());

        // The phone's DownloadManager writes the file; a paper that is there opens in the reader.
        new File(NBAConstants.PAPERS_STORAGEPATH + "arbitration.pdf").createNewFile();
        // With the file present, tapping the same row starts ReaderActivity instead of asking
        // again, passing the file name and full path as extras.
        shadowOf(list).performItemClick(0);
        Intent reader = nextStarted(nav);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("arbitration.pdf", reader.getStringExtra("fileName"));
        assertEquals(NBAConstants.PAPERS_STORAGEPATH + "arbitration.pdf", reader.getStringExtra("filePath"));
        // The count is still one, so the second tap queued no new download.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void aFailedDownloadShowsTheLabelAgainAndHidesTheProgress() {
        openPapers(2);
        // Position 1 is the second row, whose file is evidence.pdf.
        confirmDownload(1, "Do you want to download EVIDENCE.PDF?").setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After a failure the row is back in its starting state: label visible and reading
        // DOWNLOAD, progress hidden.
        assertEquals(View.VISIBLE, label(1).getVisibility());
        assertEquals("DOWNLOAD", label(1).getText().toString());
        assertEquals(View.GONE, progress(1).getVisibility());
    }

    @Test
    public void offlineNothingIsFetchedOrDownloadedAndTheStoredPapersShow() throws Exception {
        // Online when the list opens, offline when the download is confirmed.
        openPapers(2);
        // The tap only shows the question; the network is cut between showing and confirming, so
        // the connection check tested is the one made at confirmation.
        shadowOf(list).performItemClick(0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow models having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a newer dialog replaces the question; that newer dialog is the connection
        // warning checked below.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals("Check your internet connection",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, downloads().getRequestCount());

        // Offline when the list opens: the stored papers, no fetch, and a downloaded one opens.
        openPapers(2);
        // Only one request to /papers is logged, the one from the online open, so the offline open
        // fetched nothing.
        assertEquals(1, server.log().stream().filter(line -> line.contains("/papers")).count());
        // Makes sure the papers directory exists, because createNewFile throws IOException when
        // the parent directory is missing.
        new File(NBAConstants.PAPERS_STORAGEPATH).mkdirs();
        new File(NBAConstants.PAPERS_STORAGEPATH + "arbitration.pdf").createNewFile();
        shadowOf(list).performItemClick(0);
        // A downloaded paper still opens in the reader while offline.
        assertEquals(ReaderActivity.class.getName(), nextStarted(nav).getComponent().getClassName());
    }

    @Test
    public void storedPapersReachTheListOnlyOnTheMainThread() throws Exception {
        // The first open stores the papers; the supplier then rebuilds the screen with showPapers,
        // which does not wait for rows, and expects two.
        openPapers(2);
        assertRowsArriveOnTheMainThread(() -> {
            showPapers();
            return list;
        }, 2);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens Conference Papers from the drawer and waits for its rows. */
    private void openPapers(int rows) {
        showPapers();
        // Both the list's visibility and its exact row count must match before the test goes on.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == rows);
    }

    private void showPapers() {
        nav = Robolectric.buildActivity(NavTab.class).setup().get();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_conferences, 0);
        // The screen's view appears only after the menu action has been processed, so the list is
        // looked up once it exists.
        waitFor(() -> nav.findViewById(R.id.list) != null);
        list = (ListView) nav.findViewById(R.id.list);
    }

    private TextView label(int position) {
        // getChildAt counts laid-out children, which matches adapter positions here because both
        // rows are on screen.
        return (TextView) list.getChildAt(position).findViewById(R.id.download_text);
    }

    private DownloadProgressView progress(int position) {
        return (DownloadProgressView) list.getChildAt(position).findViewById(R.id.download_progress_view);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps the row, checks the question, says Yes and returns the download it started. */
    private ShadowDownloadManager.ShadowRequest confirmDownload(int position, String question) {
        // Expects this to be the only download of the test: it waits for a request count of
        // exactly one and takes the first row of an unfiltered query as that download's ID.
        shadowOf(list).performItemClick(position);
        MyAlertDialog ask = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> downloads().getRequestCount() == 1);
        Cursor c = ((DownloadManager) nav.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();
        return shadowOf(downloads().getRequest(id));
    }
}
