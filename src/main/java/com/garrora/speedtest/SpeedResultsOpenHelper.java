/*
 * Wraps a version-1 SQLite database with one table, which onCreate builds on first open.
 * insertSpeedResult adds a row stamped with the current time, and getSpeedResults returns every
 * column, newest first.
 */
package com.garrora.speedtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores one row per finished test: date, connection type, average and maximum speed in kB/s.
 */
public class SpeedResultsOpenHelper extends SQLiteOpenHelper {

    public static final String TABLE = "speed_results";
    public static final String COL_DATE = "date";
    public static final String COL_TYPE = "connection_type";
    public static final String COL_AVG = "avg_kbytes_per_sec";
    public static final String COL_MAX = "max_kbytes_per_sec";

    public SpeedResultsOpenHelper(Context context) {
        super(context, "speedresults.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column is what CursorAdapter needs to list these rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_DATE + " INTEGER, " + COL_TYPE + " TEXT, " + COL_AVG + " REAL, " + COL_MAX + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertSpeedResult(String connectionType, double avgKBytesPerSec, double maxKBytesPerSec) {
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds, which the adapter formats as a date and time.
        values.put(COL_DATE, System.currentTimeMillis());
        values.put(COL_TYPE, connectionType);
        values.put(COL_AVG, avgKBytesPerSec);
        values.put(COL_MAX, maxKBytesPerSec);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** All stored results, newest first. */
    public Cursor getSpeedResults() {
        // _id breaks ties: rows written in the same millisecond still come out newest first,
        // because AUTOINCREMENT ids grow with each insert.
        return getReadableDatabase().query(TABLE, null, null, null, null, null,
                COL_DATE + " DESC, _id DESC");
    }
}
