/*
 * Shows a rating prompt on every third call to app_launched, keeping the count in a private
 * preferences file so it survives restarts. Each call returns at once once the user has chosen
 * Rate or No thanks; otherwise it adds one to the stored count and, on reaching the threshold,
 * resets the count and shows the dialog.
 */
package com.garrora.speedtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts finished tests and, every LAUNCHES_UNTIL_PROMPT of them, asks the user to rate the app,
 * until the user rates it or declines.
 */
public class AppRater {

    /**
     * Package-private so tests can finish exactly enough tests to reach the prompt.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String PREFS = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // Example: a stored 0 gives 1 and a stored 1 gives 2, both saved; a stored 2 gives 3,
        // which reaches the threshold and shows the dialog.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).apply();
            return;
        }
        // Counting starts again, so "Later" asks after the same number of tests.
        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).apply();
        // show() needs a context that can host a window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rate and No thanks both set this flag, which makes every later call
                        // return at the first check.
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
