/*
 * Formats a speed in kB/s as Mbit/s with two decimals, followed by the unit string.
 */
package com.garrora.speedtest;

import android.content.Context;

/**
 * Turns a speed in kilobytes per second into the text shown for it, in Mbit/s.
 */
public class SpeedConverter {

    private final String mUnit;

    public SpeedConverter(Context context) {
        mUnit = context.getString(R.string.unit_speed);
    }

    /** Same factor as the gauge: x8/1024, kilobytes to kilobits, then to mega. */
    public String getValue(double kBytesPerSec) {
        // Example: 128 kB/s gives 128*8/1024 = 1.00, followed by a space and the unit.
        return String.format("%.2f %s", kBytesPerSec * 8 / 1024, mUnit);
    }
}
