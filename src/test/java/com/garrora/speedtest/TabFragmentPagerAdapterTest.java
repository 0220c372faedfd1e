/*
 * Builds the pager adapter on the launched activity's fragment manager and checks that it offers
 * two pages, titled Test and Results, with the test screen at 0 and the results fragment at 1.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentPagerAdapterTest {

    @Test
    public void twoPagesTitledTestAndResults() throws Exception {
        MainActivity activity = TestApp.launch();
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(activity.getSupportFragmentManager(), activity);

        assertEquals(2, adapter.getCount());
        assertEquals("Test", adapter.getPageTitle(0));
        assertEquals("Results", adapter.getPageTitle(1));
        assertTrue(adapter.getItem(0) instanceof SpeedTestMaterialFragment);
        assertTrue(adapter.getItem(1) instanceof SpeedResultMaterialFragment);
    }
}
