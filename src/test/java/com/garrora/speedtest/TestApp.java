/*
 * Every test launches through launch(), which starts the download mirror once, and reaches the
 * test screen, its start button and the stored results through these helpers. runUntil is how
 * tests let time pass: it sleeps real time and advances the paused main looper by the same step.
 */
package com.garrora.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mirror.DownloadMirror;

/** Starts the app as the launcher does and lets real and main-looper time pass together. */
final class TestApp {

    /**
     * Kept after the first launch so that later launches reuse the running mirror.
     */
    private static HttpServer mirror;

    static MainActivity launch() throws Exception {
        if (mirror == null) {
            // Each of the three downloads gets 256 kB/s for 30 s, longer than any test here.
            mirror = DownloadMirror.start(256 * 1024, 30);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, and setup() takes the activity through create, start
        // and resume.
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    static SpeedTestMaterialFragment testScreen(MainActivity activity) {
        return (SpeedTestMaterialFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Button startButton(MainActivity activity) {
        return activity.findViewById(R.id.btnStopRestart);
    }

    static boolean running(MainActivity activity) {
        return startButton(activity).getText().toString().equals("Stop");
    }

    /** Runs until done or the seconds have passed; true when done. */
    static boolean runUntil(BooleanSupplier done, double seconds) throws InterruptedException {
        // Example: 1.5 s means about 15 rounds of a 100 ms sleep plus 100 ms of looper time, so
        // downloads on real threads and main-thread work advance together.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    static Cursor storedResults() {
        return new SpeedResultsOpenHelper(RuntimeEnvironment.getApplication()).getSpeedResults();
    }
}
