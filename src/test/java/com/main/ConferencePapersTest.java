/*
 * Checks the conference papers list when the paper service can't be used: first with the server
 * setting on a closed port, then with no active network. storePaper() saves one paper row and
 * creates an empty file of the same name under the papers storage path. That row is listed as
 * READ, and clicking it starts ReaderActivity with the file's name and path. deletePaper() removes
 * the file after each test, so it can't carry over into the next test.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.evrario.nbaagc2016.R;
import com.model.ConferenceModel;
import com.reader.ReaderActivity;
import com.testsupport.AppTest;
import com.utility.NBAConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConferencePapersTest extends AppTest {

    private final File paper = new File(NBAConstants.PAPERS_STORAGEPATH + "stored.pdf");

    @After
    public void deletePaper() {
        paper.delete();
    }

    private void storePaper() throws Exception {
        ConferenceModel stored = new ConferenceModel();
        stored.setId("pa-09");
        stored.setTitle("Stored Paper");
        // The name at the end of this URL is the name of the file created below.
        stored.setPaperUrl("http://conference.example/papers/stored.pdf");
        stored.setSpeakers("Ola (SAN)");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertPapers(stored);
        // createNewFile throws IOException when the parent directory is missing, so the
        // directories are made first.
        paper.getParentFile().mkdirs();
        paper.createNewFile();
    }

    @Test
    public void whenTheServerCannotBeReachedItIsToldAndAStoredPaperOpensWithTheWayBack() throws Exception {
        storePaper();
        // Nothing listens on port 1.
        System.setProperty("nba.server", "http://127.0.0.1:1");

        // The fetch fails, yet the activity shows the connection toast and still lists the stored
        // paper.
        ConferencePapers papers = Robolectric.buildActivity(ConferencePapers.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("Please check your internet connection. \n You need internet to proceed.", toast.getText().toString());
        ListView list = (ListView) papers.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("READ", ((TextView) list.getChildAt(0).findViewById(R.id.download_text)).getText().toString());

        // Clicking the READ row starts the reader.
        shadowOf(list).performItemClick(0);
        Intent reader = nextStarted(papers);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("stored.pdf", reader.getStringExtra("fileName"));
        assertEquals(paper.getPath(), reader.getStringExtra("filePath"));
        assertEquals("conf_papers", reader.getStringExtra("calling_activity"));
    }

    @Test
    public void offlineTheStoredPapersAreListedFromTheMainThreadAndOneOpens() throws Exception {
        storePaper();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity takes its offline path without calling the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ConferencePapers> controller = Robolectric.buildActivity(ConferencePapers.class);
        // The rows are expected on the main thread while the activity is only created, before
        // start and resume.
        assertRowsArriveOnTheMainThread(() -> (ListView) controller.create().get().findViewById(R.id.list), 1);
        controller.start().resume().visible();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals(ReaderActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
    }
}
