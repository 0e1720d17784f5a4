package com.testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.database.DatabaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server, with the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        // Frames wait for the clock, so endless progress animations can't keep the looper busy.
        ShadowChoreographer.setPaused(true);
        server = ConferenceServer.start(0);
        System.setProperty("nba.server", server.origin());
    }

    /** A fresh database: DatabaseAdapter's static instance would keep the last test's application and tables. */
    @Before
    public void freshDatabase() throws Exception {
        Field instance = DatabaseAdapter.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        System.clearProperty("nba.server");
        server.stop();
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, while background work
     * and the server go on. Frames must run: a pending layout holds back the looper's other posts.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The app's preferences ("nba_prefs"). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("nba_prefs", Context.MODE_PRIVATE);
    }

    /** Waits until the AsyncTasks started so far have finished and delivered their results. */
    public static void waitForTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Opens a list while holding back the AsyncTasks it starts, runs them on another thread while
     * the main looper waits, and checks that the adapter's rows did not change behind the list
     * view's back; then waits for the rows.
     */
    public static void assertRowsArriveOnTheMainThread(Supplier<ListView> open, int rows) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ListView list = open.get();
        Thread load = new Thread(() -> held.forEach(Runnable::run));
        load.start();
        load.join();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitFor(() -> list.getCount() == rows);
    }
}
