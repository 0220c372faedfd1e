/*
 * Checks that the series keeps at most 31 speeds, dropping the oldest, and that reads at indexes
 * outside 0..30 throw IllegalArgumentException.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TeslaXYSeriesTest {

    @Test
    public void keepsTheLast31SpeedsOldestFirst() {
        TeslaXYSeries series = new TeslaXYSeries("speed");
        for (int speed = 1; speed <= 31; speed++) {
            series.addSpeed(speed);
        }
        assertEquals(31, series.size());
        assertEquals(1, series.getY(0));

        series.addSpeed(32);
        assertEquals(31, series.size());
        // Adding 32 drops 1, so index 0 holds 2 and index 30 holds 32.
        assertEquals(2, series.getY(0));
        assertEquals(32, series.getY(30));
    }

    @Test
    public void indexOutsideTheHistoryIsRefused() {
        TeslaXYSeries series = new TeslaXYSeries("speed");
        assertThrows(IllegalArgumentException.class, () -> series.getY(31));
        assertThrows(IllegalArgumentException.class, () -> series.getY(-1));
    }
}
