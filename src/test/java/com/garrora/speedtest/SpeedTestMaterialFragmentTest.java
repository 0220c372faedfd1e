/*
 * Runs real downloads against the local mirror and checks what the test screen shows and stores. A
 * timed run ends by itself and stores one row, bytes read during a main-thread stall still count,
 * and no network means no start. Stop ends a run, a run with nothing measured stores nothing, and
 * the stored type follows which networks are connected. typeStoredAfterStop is the shared start,
 * wait and stop step, returning the newest row's type or null.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestMaterialFragmentTest {

    @Test
    public void startMeasuresEndsByItselfAndStoresOneResult() throws Exception {
        // Stored as the string "3" under the settings key before launch, so the first run is
        // capped at 3 s; commit() writes it before returning.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsActivity.KEY_MAXTIME, "3").commit();
        final MainActivity activity = TestApp.launch();

        TestApp.startButton(activity).performClick();
        assertTrue(TestApp.running(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // The 8 s cap leaves room above the 3 s limit for the run to end on its own.
        assertTrue(TestApp.runUntil(() -> !TestApp.running(activity), 8));

        // speed() reads the number before the first space, for example 2.00 from "2.00 Mbit/s".
        assertTrue(speed(activity, R.id.fragment_tv_avg) > 0);
        assertTrue(speed(activity, R.id.fragment_tv_max) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        Cursor results = TestApp.storedResults();
        assertEquals(1, results.getCount());
        results.moveToFirst();
        // With no network changed, the row is typed MOBILE.
        assertEquals("MOBILE", results.getString(results.getColumnIndex(SpeedResultsOpenHelper.COL_TYPE)));
        assertTrue(results.getDouble(results.getColumnIndex(SpeedResultsOpenHelper.COL_AVG)) > 0);
        assertTrue(results.getDouble(results.getColumnIndex(SpeedResultsOpenHelper.COL_MAX)) > 0);
    }

    @Test
    public void bytesReadWhileTheScreenIsBusyStillCount() throws Exception {
        MainActivity activity = TestApp.launch();
        TestApp.startButton(activity).performClick();
        // The screen handles no updates for 2.5 s, then catches up with all of them at once.
        Thread.sleep(2500);
        // Processes in one go every main-looper message queued during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.runUntil(() -> false, 1.5);
        // This second click is the Stop press that ends the run and stores its row.
        TestApp.startButton(activity).performClick();

        Cursor results = TestApp.storedResults();
        // Reaches the only stored row, whose average is then checked against 500 kB/s, below the
        // combined rate of the three streams.
        results.moveToFirst();
        // The mirror sends 3 x 256 kB/s.
        assertTrue(results.getDouble(results.getColumnIndex(SpeedResultsOpenHelper.COL_AVG)) > 500);
    }

    @Test
    public void withoutNetworkNothingStarts() throws Exception {
        MainActivity activity = TestApp.launch();
        // With no active network, starting must fail at once.
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        TestApp.startButton(activity).performClick();

        assertEquals("No data connection available", ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.running(activity));
        // Waits 1.5 s to be sure no run starts later and stores a row.
        TestApp.runUntil(() -> false, 1.5);
        assertEquals(0, TestApp.storedResults().getCount());
    }

    @Test
    public void stopEndsTheRunningTestAndStoresIt() throws Exception {
        MainActivity activity = TestApp.launch();
        assertEquals("MOBILE", typeStoredAfterStop(activity, 3));
        assertEquals("Start", TestApp.startButton(activity).getText().toString());
        // Nothing keeps running: no second result and no restart.
        TestApp.runUntil(() -> false, 1.5);
        assertEquals(1, TestApp.storedResults().getCount());
        assertFalse(TestApp.running(activity));
    }

    @Test
    public void mobileWinsOverWifiAndNothingMeasuredIsNotStored() throws Exception {
        MainActivity activity = TestApp.launch();
        // Zero seconds means start and stop at once, so nothing is measured and null comes back.
        assertEquals(null, typeStoredAfterStop(activity, 0));

        // Mobile down and Wi-Fi up gives WIFI; once both are up, MOBILE is stored.
        connect(ConnectivityManager.TYPE_MOBILE, false);
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("WIFI", typeStoredAfterStop(activity, 3));

        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("MOBILE", typeStoredAfterStop(activity, 3));
    }

    /** Runs a test for the seconds, stops it, and returns the type of the newest stored row. */
    private static String typeStoredAfterStop(MainActivity activity, double seconds) throws Exception {
        // Counting rows first tells a new row apart from those that earlier calls stored.
        int before = TestApp.storedResults().getCount();
        TestApp.startButton(activity).performClick();
        TestApp.runUntil(() -> false, seconds);
        // The test is still running after the wait, so the stop below, not a time limit, ends the
        // run.
        assertTrue(TestApp.running(activity));
        TestApp.startButton(activity).performClick();
        assertFalse(TestApp.running(activity));
        Cursor results = TestApp.storedResults();
        // An unchanged count means the run stored nothing.
        if (results.getCount() == before) {
            return null;
        }
        assertEquals(before + 1, results.getCount());
        // Row 0 is the newest, by the helper's date order.
        results.moveToFirst();
        return results.getString(results.getColumnIndex(SpeedResultsOpenHelper.COL_TYPE));
    }

    private static double speed(MainActivity activity, int id) {
        return Double.parseDouble(((TextView) activity.findViewById(id)).getText().toString().split(" ")[0]);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void connect(int type, boolean connected) {
        // newInstance takes the state, type, subtype, availability and connected flag; subtype 0
        // and available true stay fixed.
        shadowOf(connectivity()).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected));
    }
}
