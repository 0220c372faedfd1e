/*
 * Sets up the screen and a floating button that tells the fragment in the container to start a
 * test, and adds that fragment only on a fresh start. The activity is the fragments'
 * DownloadStatusListener, through which they show or hide the button, and its menu opens the
 * settings screen.
 */
package com.garrora.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Launcher activity. Hosts the test screen in R.id.container and a floating button that starts a
 * test, hidden while one runs.
 */
public class MainActivity extends AppCompatActivity
        implements SpeedTestMaterialFragment.DownloadStatusListener {

    private FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFab = findViewById(R.id.fab);
        // The cast holds only while the test screen fills the container; the results screen hides
        // this button, so it can't be clicked then.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpeedTestMaterialFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container)).startSpeedTest();
            }
        });
        // After recreation the fragment manager restores the fragment itself, and adding another
        // would stack a second test screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SpeedTestMaterialFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDownloadStatus(boolean downloading) {
        // A running download hides the button, and a finished one shows it again.
        showFab(!downloading);
    }

    @Override
    public void showFab(boolean show) {
        mFab.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
