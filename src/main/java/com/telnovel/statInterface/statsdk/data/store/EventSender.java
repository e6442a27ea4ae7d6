/*
 * Each method uses the application context from init: store writes through StatDbHelper and its
 * counted openDatabase and closeDatabase, while collect reads through StatDbManager. Records come
 * in from EventRecorder.flush or, for a crash, are built and stored in one step.
 */
package com.telnovel.statInterface.statsdk.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnovel.statInterface.statsdk.midcore.AfMid;
import com.telnovel.statInterface.statsdk.model.EventSnapshot;
import com.telnovel.statInterface.statsdk.model.ValueCollector;
import com.telnovel.statInterface.statsdk.model2.StatRecord;
import com.telnovel.statInterface.statsdk.storage.StatDbHelper;
import com.telnovel.statInterface.statsdk.storage.StatDbManager;
import com.telnovel.statInterface.statsdk.util.StatCipher;

import java.util.Collections;
import java.util.List;

/**
 * The records' side of T_Statistics: stores them encrypted, collects them for the upload, deletes
 * the uploaded rows, and stores the crash record.
 */
public class EventSender {
    private static Context context;

    public static void init(Context context) {
        EventSender.context = context.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }

    static void store(List<String> records) {
        // An empty batch returns before the database is opened.
        if (records.isEmpty()) {
            return;
        }
        StatDbHelper helper = StatDbHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase("store");
        // One key serves the whole batch, and each record becomes its own row, encrypted into
        // data1.
        String key = AfMid.getenckey();
        try {
            for (String record : records) {
                ContentValues values = new ContentValues();
                values.put("data1", StatCipher.encrypt(key, record));
                db.insert("T_Statistics", null, values);
            }
        } finally {
            // Runs in finally so that a failed insert does not leave the open count raised.
            helper.closeDatabase(db, "store");
        }
    }

    /** The stored records (ints: row ids, strings: records); null before init. */
    public static ValueCollector collect() {
        if (context == null) {
            return null;
        }
        ValueCollector collector = new ValueCollector();
        for (StatRecord record : StatDbManager.getInstance(context).getAllRecords()) {
            // Rows with no data1 are skipped, and a kept row adds its id and its record together.
            if (record.getData1() != null) {
                collector.addIntValue(record.getId());
                collector.addStringValue(record.getData1());
            }
        }
        return collector;
    }

    public static void deleteWhere(String where) {
        StatDbHelper helper = StatDbHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase("deleteWhere");
        try {
            // The clause goes in as raw SQL with no arguments, and a null clause deletes every
            // row.
            db.delete("T_Statistics", where, null);
        } finally {
            helper.closeDatabase(db, "deleteWhere");
        }
    }

    /** Stores the crash record at once (the process ends next). */
    public static void sendEvent(EventSnapshot snapshot) {
        // Skips the pending list and flush so the record is on disk before the process ends, and
        // it carries the crash's own time.
        store(Collections.singletonList(EventRecorder.build("telnovel_crash",
                EventRecorder.param("crash_info", snapshot.getCrashInfo()), snapshot.getTimestamp())));
    }
}
