/*
 * Robolectric tests for the exit screen against a local PromoServer that serves PromoServer.APPS.
 * Before each test, setup points Const_Activity.adServerBase at the server and empties the shared
 * AdData list, because that list outlives activities and would otherwise skip the fetch. open
 * waits until the screen's AsyncTask fetch has finished before the grid is inspected. The tests
 * cover the grid and the kept list, store opening and click counting on a tap, the missing grid
 * when the server fails or returns no apps, and the Yes, No and Back controls.
 */
package com.privavex.chatstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewExitTest {
    private PromoServer server;

    @Before
    public void pointAtPromoServer() throws Exception {
        server = new PromoServer(PromoServer.APPS);
        // Must be set before the activity is created so that its fetch reaches this server.
        Const_Activity.adServerBase = server.base();
        // Clearing the static list forces every test to fetch. Without it, a test would see the
        // apps a previous test loaded.
        Start_Activity.AdData.setAdList(new ArrayList<Start_Activity.AdData>());
    }

    @After
    public void stopPromoServer() {
        server.stop();
    }

    /** Opens the exit screen and lets its fetch finish. */
    private static AdViewExit open() throws Exception {
        AdViewExit exit = Robolectric.setupActivity(AdViewExit.class);
        CountDownLatch fetched = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // a fetch queued during setup has finished. The wait is capped at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Runs the fetch's result callback, which is posted to the main looper, so the grid is
        // filled when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    @Test
    public void showsPromotedAppsAndKeepsTheList() throws Exception {
        RecyclerView grid = (RecyclerView) open().findViewById(R.id.ad_exit_recycle_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.appicon);
        // Icons load asynchronously. The loop polls up to 200 rounds, each advancing the looper by
        // 50 ms and sleeping 10 ms of real time, about 2 seconds of real time in all.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(icon.getDrawable() != null);
        assertEquals("Photo Frames", ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText().toString());

        // With the server stopped, a second screen can only show 3 apps by reusing the kept AdData
        // list rather than fetching.
        server.stop();
        grid = (RecyclerView) open().findViewById(R.id.ad_exit_recycle_view);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappedAppIsCountedAndOpenedInTheStore() throws Exception {
        AdViewExit exit = open();
        ((RecyclerView) exit.findViewById(R.id.ad_exit_recycle_view)).getChildAt(1).performClick();
        // With no resolver set up yet, a click on the second app starts the market-scheme store
        // intent directly.
        assertEquals("market://details?id=com.example.voicerecorder", shadowOf(exit).getNextStartedActivity().getDataString());
        // The click count reaches the server off the main thread, so this polls up to about 2
        // seconds until it is recorded.
        for (int i = 0; i < 200 && server.downloadCounts.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Map<String, String> count = new HashMap<String, String>();
        count.put("frompackagename", "com.privavex.chatstyle");
        count.put("clickedpackagename", "com.example.voicerecorder");
        // The server records every field as a string, so adtype is compared as the text 2.
        count.put("adtype", "2");
        assertEquals(count, server.downloadCounts.get(0));

        String web = "http://play.google.com/store/apps/details?id=com.example.flashlight";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // A browser is registered only for the web store page, and checkActivities makes
        // unresolved intents fail. The third tap therefore shows that the screen falls back to the
        // http page when the market intent cannot start.
        shadowOf(exit.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((RecyclerView) exit.findViewById(R.id.ad_exit_recycle_view)).getChildAt(2).performClick();
        assertEquals(web, shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void noGridWhenServerIsDownOrHasNoApps() throws Exception {
        server.stop();
        // When the fetch fails, no adapter is set at all, rather than an empty one.
        assertNull(((RecyclerView) open().findViewById(R.id.ad_exit_recycle_view)).getAdapter());

        Path noApps = Files.createTempFile("apps", ".json");
        Files.write(noApps, "[]".getBytes());
        server = new PromoServer(noApps);
        Const_Activity.adServerBase = server.base();
        AdViewExit exit = open();
        // An empty JSON array gives successCode 0 and, likewise, no adapter.
        assertEquals(0, exit.successCode);
        assertNull(((RecyclerView) exit.findViewById(R.id.ad_exit_recycle_view)).getAdapter());
    }

    @Test
    public void yesClosesNoReturnsAndBackStays() throws Exception {
        AdViewExit exit = open();
        exit.onBackPressed();
        // Back on the exit screen does nothing that finishes it.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnno).performClick();
        Intent start = shadowOf(exit).getNextStartedActivity();
        assertEquals(Start_Activity.class.getName(), start.getComponent().getClassName());
        // No returns to the existing start screen by clearing the activities above it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        exit.findViewById(R.id.btnyes).performClick();
        // Yes sends ACTION_CLOSE as the first broadcast and then finishes the screen.
        assertEquals("ACTION_CLOSE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(exit.isFinishing());
    }
}
