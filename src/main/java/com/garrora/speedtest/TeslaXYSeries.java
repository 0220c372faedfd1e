/*
 * Keeps a sliding history of up to 31 integer speeds for a chart series. addSpeed fills slots in
 * order until all are used, then shifts everything one place left and writes the newest value
 * last. X values are the slot positions, and the Y range is fixed at 0 to 2560.
 */
package com.garrora.speedtest;

import com.androidplot.series.XYSeries;

public class TeslaXYSeries implements XYSeries {

    private static final int HISTORY_SIZE = 31;
    private int[] vals = new int[HISTORY_SIZE];
    private int maxY = 2560;
    private int index = 0;
    private String title = "";
    private boolean initVectorDone = false;

    public TeslaXYSeries(String title) {
        super();
        this.title = title;
        initVector();
    }

    private void initVector() {
        if (!initVectorDone) {
            for (int i = 0; i < vals.length; i++) {
                vals[i] = 0;
            }
            initVectorDone = true;
        }
    }

    @Override
    public Number getX(int index) {
        return index;
    }

    public Number getMinX() {
        return 0;
    }

    public Number getMaxX() {
        return HISTORY_SIZE;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        // Grows by one with each added speed until it reaches 31, then stays there.
        return (index < HISTORY_SIZE) ? index : HISTORY_SIZE;
    }

    public void onReadBegin() {
    }

    public void onReadEnd() {
    }

    @Override
    public Number getY(int index) {

        // Any index outside 0 to 30 throws IllegalArgumentException.
        if (index >= 0 && index < HISTORY_SIZE && index < vals.length) {
            if (initVectorDone) {
                return vals[index];
            } else {
                initVector();
                return vals[index];
            }
        } else {
            throw new IllegalArgumentException(
                    "Only values between 0 and 9 are allowed.");
        }

    }

    public Number getMinY() {
        return 0;
    }

    public Number getMaxY() {
        return maxY;
    }

    public void addSpeed(int speed) {
        if (index < HISTORY_SIZE) {
            vals[index] = speed;
            index++;
        } else {
            // Once full, the oldest value is dropped: with 31 values stored, slot 1 moves to slot
            // 0, and so on, and the new speed goes into slot 30.
            for (int i = 0; i < vals.length - 1; i++) {
                vals[i] = vals[i + 1];
            }
            vals[vals.length - 1] = speed;
        }
    }
}
