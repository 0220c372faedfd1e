/*
 * Drives AppRater through the test screen's onDownloadFinished and reads dialogs through
 * Robolectric's shadows. answer() finishes tests up to the prompt and presses one button;
 * assertNoPrompt then finishes two full rounds and expects no dialog.
 */
package com.garrora.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void asksAfterFinishedTestsAndRateOpensTheStoreOnce() throws Exception {
        MainActivity activity = TestApp.launch();
        answer(activity, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garrora.speedtest", store.getDataString());
        assertNoPrompt(activity);
    }

    @Test
    public void laterAsksAgainAndNoThanksNeverDoes() throws Exception {
        MainActivity activity = TestApp.launch();
        // Later resets the count, so the next answer() again sees no dialog for two tests and sees
        // one on the third.
        answer(activity, DialogInterface.BUTTON_NEUTRAL);
        answer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNoPrompt(activity);
    }

    /** Finishes tests until just before the prompt, checks none came, then answers the prompt. */
    private static void answer(MainActivity activity, int button) {
        // With LAUNCHES_UNTIL_PROMPT at 3, two tests leave the count at 2, below the threshold.
        finishTests(activity, AppRater.LAUNCHES_UNTIL_PROMPT - 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        finishTests(activity, 1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(button).performClick();
        // Runs the work the click posted on the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialog so that later null checks see only new ones.
        ShadowAlertDialog.reset();
    }

    private static void assertNoPrompt(MainActivity activity) {
        // Six tests would reach the prompt twice if the don't-show flag were unset.
        finishTests(activity, 2 * AppRater.LAUNCHES_UNTIL_PROMPT);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void finishTests(MainActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            TestApp.testScreen(activity).onDownloadFinished();
        }
    }
}
