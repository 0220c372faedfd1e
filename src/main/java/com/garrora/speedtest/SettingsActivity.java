/*
 * Builds the settings screen from R.xml.preferences; the public keys let other code read the
 * stored values, which the tests write as strings such as "2".
 */
package com.garrora.speedtest;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.preferences: the maximum test time in seconds and the maximum download in megabytes.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String KEY_MAXTIME = "pref_speedMaxTime";
    public static final String KEY_MAXDOWNLOAD = "pref_speedMaxDownload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
