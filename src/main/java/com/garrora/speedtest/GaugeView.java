/*
 * Draws a 270 degree dial arc and a needle from its centre. setTargetValue clamps the value and
 * asks for a redraw, and onDraw turns the value into an angle along the arc.
 */
package com.garrora.speedtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial with a needle for the current speed in Mbit/s, on a fixed scale of 0 to MAX_VALUE drawn
 * over a 270 degree arc.
 */
public class GaugeView extends View {

    private static final float MAX_VALUE = 100;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mDial = new RectF();
    private float mValue;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setColor(getResources().getColor(R.color.color_primary));
    }

    /** Moves the needle to value, kept within the scale. */
    public void setTargetValue(float value) {
        // Values below 0 or above 100 pin the needle at the ends of the arc.
        mValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Takes 8 off the half-size so the 8 px stroke is not clipped at the view's edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 8;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mDial.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mDial, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // Canvas y points down, so angles grow clockwise: 0 gives 135 degrees (lower left), 50
        // gives 270 (straight up), and 100 gives 405, the same as 45 (lower right).
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * mValue / MAX_VALUE);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), mPaint);
    }
}
