/*
 * Adds nothing to View but the constructor that layout inflation calls, so it draws only what View
 * draws.
 */
package com.garrora.speedtest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The older gauge. The test screen only looks it up; its layout keeps it hidden.
 */
public class GaugeViewOld extends View {

    public GaugeViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
