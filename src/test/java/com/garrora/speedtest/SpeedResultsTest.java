/*
 * Seeds stored results before launch, then checks both ways of seeing them. The Results button
 * stops a running test and opens the list activity. The Results tab swaps the container to the
 * results fragment, and the Test tab swaps it back.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedResultsTest {

    @Test
    public void resultsButtonEndsTheTestAndListsResultsNewestFirst() throws Exception {
        // Stores 128 and 256 kB/s before the run, so this row's date is older than the row the run
        // adds.
        new SpeedResultsOpenHelper(RuntimeEnvironment.getApplication()).insertSpeedResult("WIFI", 128, 256);
        MainActivity activity = TestApp.launch();
        TestApp.startButton(activity).performClick();
        // Only lets 3 s pass with a test running, since the condition never becomes true.
        TestApp.runUntil(() -> false, 3);

        activity.findViewById(R.id.btnResults).performClick();

        assertFalse(TestApp.running(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedResultListActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(SpeedResultListActivity.class, intent).setup().get().getListView();
        // Two rows: the seeded WIFI one and the MOBILE one stored by the stopped test, with the
        // newer at position 0.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0, android.R.id.text1).endsWith("MOBILE"));
        assertTrue(row(list, 1, android.R.id.text1).endsWith("WIFI"));
        // 128*8/1024 = 1.00 and 256*8/1024 = 2.00.
        assertEquals("Average 1.00 Mbit/s  Maximum 2.00 Mbit/s", row(list, 1, android.R.id.text2));
    }

    @Test
    public void resultsTabShowsResultsAndTestTabBringsTheTestBack() throws Exception {
        new SpeedResultsOpenHelper(RuntimeEnvironment.getApplication()).insertSpeedResult("MOBILE", 512, 1024);
        MainActivity activity = TestApp.launch();

        tabs(activity).getTabAt(1).select();
        // Idling lets the fragment transaction from the tab listener commit before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof SpeedResultMaterialFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        ListView list = activity.findViewById(R.id.list_results);
        assertEquals(1, list.getAdapter().getCount());
        // 512 and 1024 kB/s give 4.00 and 8.00 Mbit/s.
        assertEquals("Average 4.00 Mbit/s  Maximum 8.00 Mbit/s", row(list, 0, android.R.id.text2));

        // The tab bar found now belongs to the results fragment, whose tab 0 puts the test screen
        // back.
        tabs(activity).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TestApp.testScreen(activity) instanceof SpeedTestMaterialFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    private static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.sliding_tabs);
    }

    private static String row(ListView list, int position, int id) {
        // Passing null as the recycled view makes the adapter build a new row through newView and
        // bindView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
