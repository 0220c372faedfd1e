/*
 * Runs a download speed test inside a fragment: three background tasks pull large files in
 * parallel, each reporting its cumulative byte count to the UI thread, where the counts feed
 * shared kilobyte totals. A countdown timer ticks every second. Each tick turns the kilobytes
 * gathered since the last tick into the current speed and the running total into the average, then
 * pushes both, plus the maximum, to the gauge and text views. The test ends through
 * onDownloadFinished when a size or time limit is hit, the user stops it, the fragment pauses or
 * the downloads finish. That method stops the timer and tasks and stores one result per run. The
 * hosting activity must implement DownloadStatusListener, which onAttach checks before the view is
 * built.
 */
package com.garrora.speedtest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class SpeedTestMaterialFragment extends Fragment implements View.OnClickListener{

    /**
     * Host callbacks: setDownloadStatus gets true while a test runs and false once it stops, and
     * showFab gets true when the view is created.
     */
    public interface DownloadStatusListener {
        public void setDownloadStatus(boolean downloading);
        public void showFab(boolean show);
    }
    AdView adView;
    /**
     * Set in onAttach; onViewCreated and switchStartRestart call it without a null check, so the
     * fragment must be attached before either runs.
     */
    DownloadStatusListener mCallback;
    private DownloadFilesTask df;
    private DownloadFilesTask df2;
    private DownloadFilesTask df3;
    /**
     * Download sources, filled in onViewCreated; startSpeedTest starts one task per entry.
     */
    private final String[] URL_LOCATION = new String[3];
    /**
     * Stop signal read by the download loops on their worker threads; onDownloadFinished and the
     * stop button clear it, and startSpeedTest sets it again.
     */
    private boolean blnDownload = true;
    private boolean blnError = false;
    /**
     * True while the stop/restart button acts as start, false while a test runs;
     * switchStartRestart keeps it in step with the button text.
     */
    private boolean blnRestartButton = true;
    /**
     * Keeps onDownloadFinished, which several paths can call during one run, from inserting more
     * than one result; startSpeedTest clears it.
     */
    private boolean blnResultSaved = false;
    private String errorMsg = "";
    private boolean blnJustCreated;
    /**
     * Counts downloads that ended without error; reaching 3 ends the test.
     */
    private int downloadsFinished = 0;
    private int kbPerSecMax = 0;
    private long kbPerSecAvg = 0;
    private double kBytesPerSec;
    /**
     * Kilobytes received since the last timer tick; the tick divides it by the tick length and
     * then resets it to 0.
     */
    private double tickDownloadedKBytes;
    private double avgKBytesPerSec;
    private double maxKBytesPerSec = 0;
    private double totalDownloadedKBytes;
    private double testCurrentTime = 0;
    private double testStartTime;
    /**
     * Seconds since testStartTime as of the last tick; addDownloadedKBytes and onPostExecute
     * compare it against their limits.
     */
    private double timePassed;
    private double tickNewTime;
    private double tickTimePassed;
    private double tickOldTime;
    private GaugeView mGaugeView;
    private GaugeViewOld mGaugeViewOld1;
    private GaugeViewOld mGaugeViewOld2;
    private ImageView mIVMobile;
    private ImageView mIVWifi;
    private  TextView mTvCurrentSpeed;
    private  TextView mTvAvgSpeed;
    private  TextView mTvAvgSpeedLbl;
    private  TextView mTvMaxSpeed;
    private  TextView mTvMaxSpeedLbl;
    private  Button mBtnStopRestart;
    private  Button mBtnResults;
    private long mUpdateInterval = 1000;
    /**
     * Overwritten by the parsed preference in readPreferences.
     */
    private long mMaxTestTime = 10000;
    private long mMinTestTime = 5;
    private CountDownTimer mTimer;
    private String mConnectionType;

    /**
     * Size limit compared against totalDownloadedKBytes; readPreferences multiplies the stored
     * preference by 1024.
     */
    private int mPrefMaxDownload;
    private String mPrefMaxTime;
    private ConnectivityManager connManager;
    private NetworkInfo mMobile;
    private NetworkInfo mWifi;
    private SpeedResultsOpenHelper mSpeedResultsOpenHelper;
    private NetworkInfo mConnection;
    private SpeedConverter mSpeedConverter;


    /* Material Look and Feel*/
    public int getContentView() {
        return R.layout.fragment_speed_test_material;
    }

    public boolean pullToRefreshEnabled() {
        return false;
    }

    public int[] getPullToRefreshColorResources() {
        return new int[] { R.color.color_primary};
    }

    public void onRefresh() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_test_material, container, false);
    }

    /**
     * Reads preferences before anything else so mSpeedConverter exists for later ticks, then wires
     * views and buttons, records which network is connected and builds the two tabs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCallback.showFab(true);
        readPreferences();

        URL_LOCATION[0] = "http://mirror.leaseweb.com/speedtest/100mb.bin";
        URL_LOCATION[1] = "http://speedtest.reliableservers.com/100MBtest.bin";
        URL_LOCATION[2] = "http://mirror.internode.on.net/pub/internode-support/software/miscellaneous/alcatel_thomson_speedtouch_500series_setup_cd.zip";

        mGaugeView = view.findViewById(R.id.gauge_view_speed_test_material);
        mGaugeViewOld1 = view.findViewById(R.id.gauge_view1);
        mIVWifi = view.findViewById(R.id.img_wifi);
        mIVMobile = view.findViewById(R.id.img_mobile);
        mTvAvgSpeed = view.findViewById(R.id.fragment_tv_avg);
        mTvAvgSpeedLbl = view.findViewById(R.id.fragment_tv_avg_lbl);
        mTvCurrentSpeed =  view.findViewById(R.id.tv_currentSpeed);
        mTvMaxSpeed = view.findViewById(R.id.fragment_tv_max);
        mTvMaxSpeedLbl = view.findViewById(R.id.fragment_tv_max_lbl);
        mBtnStopRestart = view.findViewById(R.id.btnStopRestart);
        mBtnResults = view.findViewById(R.id.btnResults);
        mBtnStopRestart.setOnClickListener(this);
        mBtnResults.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
        mTvAvgSpeed.setTypeface(typeface);
        mTvAvgSpeedLbl.setTypeface(typeface);
        mTvMaxSpeed.setTypeface(typeface);
        mTvMaxSpeedLbl.setTypeface(typeface);

        connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        setActiveConnection();

        final TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);

        tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text), getResources().getColor(R.color.tab_text));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_test)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_results)));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
        // Selecting a tab replaces this fragment with a fresh instance; the removed fragment's
        // onPause then ends any running test.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(getString(R.string.tab_test).equals(tab.getText())) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new SpeedTestMaterialFragment())
                            .commit();
                }
                if(getString(R.string.tab_results).equals(tab.getText())) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new SpeedResultMaterialFragment())
                            .commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Cleared again in onResume.
        blnJustCreated = true;

        adView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (blnJustCreated) {
            blnJustCreated = false;
        }
        if (adView != null) {
            adView.resume();
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (DownloadStatusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DownloadStatusListener");
        }
    }

    private void readPreferences() {

        // With false, defaults from the preferences XML are written only if they were never
        // applied, so values the user set are kept.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPrefMaxTime = sharedPref.getString(SettingsActivity.KEY_MAXTIME, getResources().getString(R.string.pref_speedMaxTimeDefault));
        // Both preferences are stored as strings; parseInt throws NumberFormatException for
        // non-numeric text.
        mMaxTestTime = Integer.parseInt(mPrefMaxTime);
        mPrefMaxDownload = Integer.parseInt(sharedPref.getString(SettingsActivity.KEY_MAXDOWNLOAD, getResources().getString(R.string.pref_speedMaxDownloadDefault)));
        // A stored 10 becomes 10240, the unit used by totalDownloadedKBytes.
        mPrefMaxDownload = mPrefMaxDownload * 1024;
        mSpeedConverter = new SpeedConverter(getActivity());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startMyTask(AsyncTask<String, Integer, Long> asyncTask, String param) {
        // From Honeycomb on, execute runs tasks one after another on a serial executor; the
        // thread-pool executor lets the three downloads run at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        else
            asyncTask.execute(param);
    }

    /**
     * Called on the UI thread from every task's onProgressUpdate, so the totals combine all three
     * downloads. While the total size or the last tick's timePassed is past its limit, each call
     * invokes onDownloadFinished again; blnResultSaved keeps the result from being saved twice.
     */
    protected void addDownloadedKBytes(long kbytes) {
        totalDownloadedKBytes += kbytes;
        tickDownloadedKBytes += kbytes;

        // compare with size_max and time_max
        if (totalDownloadedKBytes >= mPrefMaxDownload ||
                timePassed >= mMaxTestTime ) {
            onDownloadFinished();
        }
    }
    /**
     * Keeps the highest per-tick speed of the run; startSpeedTest resets it to 0.
     */
    protected void checkMaxSpeed (double KBytes) {
        if (KBytes > maxKBytesPerSec)
            maxKBytesPerSec = KBytes;
    }

    public void startSpeedTest() {
        readPreferences();
        connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the outer check.
        mConnection = connManager.getActiveNetworkInfo();
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mConnection != null) {
            if (mConnection.isConnected()) {
                // Resets every per-run total so a restarted test starts from zero.
                totalDownloadedKBytes = 0;
                tickDownloadedKBytes = 0;
                kBytesPerSec = 0;
                avgKBytesPerSec = 0;
                maxKBytesPerSec = 0;
                downloadsFinished = 0;
                setActiveConnection();

                // Lasts 30000 ms with a tick every mUpdateInterval; onFinish does nothing, so
                // after 30 s the ticks stop, and with them the updates to timePassed and the
                // displayed speeds.
                mTimer = new CountDownTimer(30000, mUpdateInterval) {
                    public void onTick(long millisUntilFinished) {

                        testCurrentTime = new Date().getTime();
                        tickNewTime = new Date().getTime();
                        tickTimePassed = ((tickNewTime - tickOldTime) /1000.0);  // tickTimePass in seconds.
                        timePassed = (testCurrentTime - testStartTime) /1000.0; // timePassed in seconds.
                        tickOldTime = tickNewTime;

                        // Guards the divisions against a zero interval. Example: 512 KB in a 0.5 s
                        // tick gives kBytesPerSec 1024, and 4096 KB over 4 s in total gives an
                        // average of 1024.
                        if (timePassed > 0 && tickTimePassed > 0) {
                            kBytesPerSec = tickDownloadedKBytes / tickTimePassed;
                            avgKBytesPerSec = totalDownloadedKBytes / timePassed;

                            checkMaxSpeed(kBytesPerSec);

                            // set it back to 0 at the end of each tick
                            tickDownloadedKBytes = 0;
                        }
                        if (timePassed >= mMaxTestTime) {
                        }
                        try {
                            // The gauge target is kBytesPerSec divided by 128, since 0.0078125 is
                            // 1/128: 1280 KB/s gives 10.
                            mGaugeView.setTargetValue((float) (kBytesPerSec * 0.0078125));
                            mTvAvgSpeed.setText("" + mSpeedConverter.getValue(avgKBytesPerSec));
                            mTvMaxSpeed.setText("" + mSpeedConverter.getValue(maxKBytesPerSec));

                        } catch (Exception e) {

                        }
                        Log.v("UIUPDATE","UI UPDATE - kBytesPerSec: " + kBytesPerSec);
                        Log.v("UIUPDATE","UI UPDATE - progressSpeed: " + (int) (kBytesPerSec*0.0078125));
                    }

                    public void onFinish() {

                    }

                };
                // Re-arms the stop signal and allows this run's result to be saved; new task
                // objects are needed because an AsyncTask instance can execute only once.
                blnDownload = true;
                blnResultSaved = false;
                df = new DownloadFilesTask();
                df2 = new DownloadFilesTask();
                df3 = new DownloadFilesTask();

                mTimer.start();
                // The total clock and the per-tick clock both start here, just before the
                // downloads begin.
                testStartTime = new Date().getTime();
                tickOldTime = new Date().getTime();
                startMyTask(df, URL_LOCATION[0]);
                startMyTask(df2, URL_LOCATION[1]);
                startMyTask(df3, URL_LOCATION[2]);
                switchStartRestart(false);
            } else {
                toast("No data connection available");
            }
        } else {
            toast("No data connection available");
        }

    }

    /**
     * If both networks report connected, MOBILE wins because it is checked last. If neither does,
     * the previous value remains, initially null, and onDownloadFinished then saves nothing.
     */
    private void setActiveConnection() {
        if (mWifi != null) {
            if (mWifi.isConnected()) {
                mConnectionType = "WIFI";
            }
        }
        if (mMobile != null) {
            if (mMobile.isConnected()) {
                mConnectionType = "MOBILE";
            }
        }
    }
    /**
     * true puts the UI in its idle state: the host is told no download runs, and the button shows
     * and acts as start; false shows stop.
     */
    protected void switchStartRestart(boolean reset) {
        mCallback.setDownloadStatus(!reset);
        blnRestartButton = reset;
        mBtnStopRestart.setText(reset ? R.string.btn_start : R.string.btn_stop);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Leaving the screen ends any running test and saves its result if that has not happened
        // yet.
        onDownloadFinished();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Downloads one URL and counts its bytes; its progress and completion callbacks run on the UI
     * thread and feed the fragment's shared totals.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

        /**
         * Bytes read so far by this task.
         */
        private long totalSize;
        /**
         * Byte count at the last progress update that was turned into kilobytes.
         */
        private long totalPrevious;
        private Date startTime;
        private Date oldTime;
        private Date newTime;
        private long speedCounts;
        private long speedTotal;
        private boolean firstMeasure = true;
        private long lenghtOfFile;

        @Override
        protected Long doInBackground(String... fileURL) {
            try {
                totalSize = 0;
                totalPrevious = 0;
                speedCounts = 0;
                speedTotal = 0;

                oldTime = new Date();
                startTime = oldTime;

                URL url = new URL(fileURL[0]);

                URLConnection conexion = url.openConnection();
                conexion.connect();
                int data;
                // this will be useful so that you can show a typical 0-100% progress bar
                lenghtOfFile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(conexion.getInputStream(), 8192);

                byte[] bytes = new byte[8192];

                try {
                    // Reads up to 8192 bytes at a time and stops at end of stream, when
                    // blnDownload is cleared or when the task is cancelled; the cumulative count
                    // is published after every read.
                    while ((data = input.read(bytes)) != -1 && blnDownload && !isCancelled()) {
                        totalSize += data; // total = total + bytes read from data

                        publishProgress((int) totalSize);
                    }
                } finally {
                    input.close();
                }

            } catch (Exception e) {
                // Any failure, including a failed connect, sets the fragment-wide error flag that
                // onPostExecute checks and clears; the bytes read so far are still returned.
                blnError = true;
                errorMsg = "Connection Error";
            }
            return totalSize;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            long currentCount = progress[0];

            newTime = new Date();
            // Whole seconds, truncated: 1500 ms counts as 1 and anything under 1000 ms as 0.
            // Updates within a second of the last used one are therefore skipped, and their bytes
            // roll into the next difference because totalPrevious is left unchanged.
            long timeDiff = (newTime.getTime() - oldTime.getTime()) / 1000;
            long timeDiffFromStart = (newTime.getTime() - startTime.getTime()) / 1000;

            if (timeDiffFromStart >= mMaxTestTime) {

            }

            if (timeDiff > 0) {
                // Example: 3,000,000 bytes since the last used update over 2 s gives outputDiff
                // 2929 KB and kbPerSecCurrent 1464.
                long outputDiff = (currentCount - totalPrevious) / 1024;

                // use tick, total time count also pass to next update
                addDownloadedKBytes(outputDiff);

                int kbPerSecCurrent = (int) (outputDiff / timeDiff);
                speedCounts++;
                speedTotal += kbPerSecCurrent;
                long kbPerSecAvg = speedTotal / speedCounts;

                oldTime = newTime;
                // Set to the count just used, so the next difference starts from here.
                totalPrevious = currentCount;
            }

        }

        @Override
        protected void onPostExecute(Long result) {
            // AsyncTask delivers onCancelled instead of this for a task cancelled by
            // onDownloadFinished. A task that hit an error is not counted. Otherwise the test ends
            // when the last tick's timePassed is at most mMinTestTime (5) or all three downloads
            // have completed.
            if (blnError) {
                blnError = false;
                errorMsg = null;
            } else {
                downloadsFinished++;
                if (mMinTestTime >= timePassed || downloadsFinished >= 3) {
                    onDownloadFinished();
                }
            }
        }

    }

    /**
     * Can run several times in one test: on each progress update past a limit, from either button,
     * from onPause and from finished downloads. Each call repeats stopping the timer and tasks,
     * while blnResultSaved limits the insert to once per run. A result is stored only with a known
     * connection type and a positive average and maximum.
     */
    protected void onDownloadFinished() {

        Log.v("onDownLoadFinished", "entered onDownloadFinished");
        // ask for app rating
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppRater.app_launched(getActivity());
            }
        });

        switchStartRestart(true);

        if (mTimer != null) {
            mTimer.cancel();
        }

        blnDownload = false;
        try {
            // cancel(true) also interrupts each worker thread, in addition to the cleared
            // blnDownload flag that the read loop checks.
            if (df != null)
                df.cancel(true);
            if (df2 != null)
                df2.cancel(true);
            if (df3 !=null) {
                df3.cancel(true);
            }
        }
        catch (Exception e) {

        }

        if (!blnResultSaved) {
            // The database helper is opened for this single save and closed right after.
            mSpeedResultsOpenHelper = new SpeedResultsOpenHelper(getActivity());
            if (mConnectionType!=null && avgKBytesPerSec > 0  && maxKBytesPerSec > 0) {
                mSpeedResultsOpenHelper.insertSpeedResult(mConnectionType, avgKBytesPerSec, maxKBytesPerSec);
            }
            mSpeedResultsOpenHelper.close();
            blnResultSaved = true;
        }
    }

    protected void toast(String message) {
        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // One button toggles: while idle it starts a test, and while a test runs it stops it.
        if( v.getId() == R.id.btnStopRestart) {
            if(blnRestartButton) {
                startSpeedTest();
            } else {
                blnDownload = false;
                onDownloadFinished();
            }

        }
        if (v.getId() == R.id.btnResults) {

            // Ends any running test, saving its result, before the result list opens.
            onDownloadFinished();

            Intent intent = new Intent(getActivity(), SpeedResultListActivity.class);
            startActivity(intent);
        }
    }

}
