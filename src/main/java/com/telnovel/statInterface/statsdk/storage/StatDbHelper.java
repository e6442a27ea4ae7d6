/*
 * One helper per process, built on the application context, reaches the database file through
 * getWritableDatabase. Callers pair each openDatabase with closeDatabase. Both methods are
 * synchronized so openCount stays right across threads.
 */
package com.telnovel.statInterface.statsdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.statInterface.statsdk.util.Logger;

/**
 * Owns the T_Statistics table (each data cell encrypted). openDatabase/closeDatabase count their
 * users, so the database closes when the last one is done.
 */
public class StatDbHelper extends SQLiteOpenHelper {
    private static final String TAG = StatDbHelper.class.getSimpleName();
    private static StatDbHelper instance;
    private SQLiteDatabase database;
    private int openCount;

    private StatDbHelper(Context context) {
        // The file is at version 1 and onUpgrade does nothing, so the schema comes from onCreate
        // alone.
        super(context, "tcstatistics.db", null, 1);
    }

    public static synchronized StatDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS T_Statistics"
                + "(_id integer primary key autoincrement,data1 text,data2 text,data3 text,data4 text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase(String callerTag) {
        // Only the first user opens the database, and later users share the same object.
        if (openCount++ == 0) {
            database = getWritableDatabase();
        }
        Logger.log(TAG, "open by " + callerTag + ", users " + openCount);
        return database;
    }

    public synchronized void closeDatabase(SQLiteDatabase db, String callerTag) {
        // The last close shuts the database, so the next openDatabase opens it again.
        if (--openCount == 0) {
            db.close();
        }
        Logger.log(TAG, "closed by " + callerTag + ", users " + openCount);
    }
}
