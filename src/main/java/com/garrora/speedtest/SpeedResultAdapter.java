/*
 * Binds rows of the results cursor to the platform's two-line list item. The stored millisecond
 * date is shown in the device's date and time formats, and both speeds go through SpeedConverter.
 */
package com.garrora.speedtest;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Makes a row for one stored result: date and connection type, then average and maximum speed.
 * Used by both SpeedResultListActivity and SpeedResultMaterialFragment.
 */
public class SpeedResultAdapter extends CursorAdapter {

    private final SpeedConverter mSpeedConverter;

    public SpeedResultAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so the list shows the rows the cursor held when
        // it was made. CursorAdapter also needs an _id column, which the results table provides.
        super(context, cursor, 0);
        mSpeedConverter = new SpeedConverter(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Example: avg 128 and max 256 kB/s give "Average 1.00 Mbit/s  Maximum 2.00 Mbit/s", with
        // the labels the tests expect.
        long date = cursor.getLong(cursor.getColumnIndexOrThrow(SpeedResultsOpenHelper.COL_DATE));
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                DateFormat.getDateFormat(context).format(date) + " "
                        + DateFormat.getTimeFormat(context).format(date) + "  "
                        + cursor.getString(cursor.getColumnIndexOrThrow(SpeedResultsOpenHelper.COL_TYPE)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                context.getString(R.string.lbl_avg) + " "
                        + mSpeedConverter.getValue(cursor.getDouble(cursor.getColumnIndexOrThrow(SpeedResultsOpenHelper.COL_AVG)))
                        + "  " + context.getString(R.string.lbl_max) + " "
                        + mSpeedConverter.getValue(cursor.getDouble(cursor.getColumnIndexOrThrow(SpeedResultsOpenHelper.COL_MAX))));
    }
}
