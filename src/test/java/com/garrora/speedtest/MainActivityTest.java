/*
 * Launches the app as the launcher does and checks the first screen. The second test sets a
 * maximum test time through the real settings screen and times the next test.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheTestScreen() throws Exception {
        MainActivity activity = TestApp.launch();

        TabLayout tabs = TestApp.testScreen(activity).getView().findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Test", tabs.getTabAt(0).getText());
        assertEquals("Results", tabs.getTabAt(1).getText());
        assertEquals("Start", TestApp.startButton(activity).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void maximumTestTimeSetInSettingsEndsTheNextTest() throws Exception {
        final MainActivity activity = TestApp.launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Builds the settings activity from the intent that the menu click started, so the value
        // goes through the same preferences screen a user sees.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertNotNull(settings.findPreference(SettingsActivity.KEY_MAXDOWNLOAD));
        ((EditTextPreference) settings.findPreference(SettingsActivity.KEY_MAXTIME)).setText("2");

        long start = System.currentTimeMillis();
        activity.findViewById(R.id.fab).performClick();
        assertTrue(TestApp.running(activity));
        // The mirror and the test both run in real time, so runUntil advances the clock and the
        // looper together and gives up after 7 s.
        assertTrue(TestApp.runUntil(() -> !TestApp.running(activity), 7));
        long took = System.currentTimeMillis() - start;
        // With 2 s set, the test may end no sooner than 2000 ms and well before the 7 s cap.
        assertTrue("ended after " + took + " ms", took >= 2000 && took < 7000);
    }
}
