/*
 * Checks the app's first launch: MainActivity stores the server's branches in the local database,
 * sets user_set_up to yes in the preferences, then starts AdvertActivity.
 */
package com.main;

import android.content.Intent;

import com.database.DatabaseHelper;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void firstRunStoresTheBranchesThenOpensTheAdvert() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(activity);
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", prefs().getString("user_set_up", "no"));
        // The local table holds exactly one row more than the server's branch list.
        assertEquals(server.records("branches").size() + 1, new DatabaseHelper(activity).fetchBranches().size());
    }
}
