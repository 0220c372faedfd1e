/*
 * Opens the results database, hands its newest-first cursor to the list adapter, and closes the
 * database when the activity is destroyed.
 */
package com.garrora.speedtest;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Lists the stored results, newest first.
 */
public class SpeedResultListActivity extends ListActivity {

    private SpeedResultsOpenHelper mSpeedResultsOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpeedResultsOpenHelper = new SpeedResultsOpenHelper(this);
        setListAdapter(new SpeedResultAdapter(this, mSpeedResultsOpenHelper.getSpeedResults()));
    }

    @Override
    protected void onDestroy() {
        // Closing happens only here, so the cursor stays readable for as long as the list can show
        // it.
        mSpeedResultsOpenHelper.close();
        super.onDestroy();
    }
}
