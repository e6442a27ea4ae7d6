/*
 * Stores and reads device identifier rows in the deviceinfo table of device.db, which
 * DeviceDbHelper builds at version 1. The constructor opens a writable database at once with the
 * context from AppContext, and insert, update and queryLatest all reuse that single handle until
 * close() is called. Rows are written from and read into DeviceSqInfo objects, and the latest row
 * is the one with the highest _id.
 */
package com.telnovel.deviceidlib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovel.deviceidlib.AppContext;
import com.telnovel.deviceidlib.data.bean.DeviceSqInfo;

public class DeviceInfoDao {
    private static String DB_NAME = "device.db";
    private static int DB_VERSION = 1;
    private DeviceDbHelper dbHelper;
    private SQLiteDatabase db;

    public DeviceInfoDao() {
        dbHelper = new DeviceDbHelper(AppContext.getContext(), DB_NAME, null, DB_VERSION);
        // Opening the database here runs DeviceDbHelper.onCreate on first use, so the table exists
        // before any insert or query; if the database cannot be opened, the constructor throws.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 插入设备信息
     */
    public long insert(DeviceSqInfo deviceInfo) {
        ContentValues values = new ContentValues();
        values.put("imei", deviceInfo.getImei());
        values.put("sn", deviceInfo.getSn());
        values.put("mac", deviceInfo.getMac());
        values.put("android_id", deviceInfo.getAndroidId());
        values.put("gaid", deviceInfo.getGaid());
        values.put("deviceid", deviceInfo.getDeviceId());
        // Returns the new row id, or -1 if SQLite rejects the row. The six keys are always put,
        // even when their values are null, so the "_id" null-column argument never comes into
        // play.
        return db.insert("deviceinfo", "_id", values);
    }

    /**
     * After this the handle is closed, so a new DeviceInfoDao must be built to reach the table
     * again.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * 更新设备信息
     * <p>
     * 根据deviceId 更新设备信息
     */
    public long update(DeviceSqInfo deviceInfo) {
        ContentValues values = new ContentValues();
        values.put("imei", deviceInfo.getImei());
        values.put("sn", deviceInfo.getSn());
        values.put("mac", deviceInfo.getMac());
        values.put("android_id", deviceInfo.getAndroidId());
        values.put("gaid", deviceInfo.getGaid());
        values.put("deviceid", deviceInfo.getDeviceId());
        // Rows are matched by deviceid, so that column is rewritten with its own value and every
        // row sharing the id is changed. Returns the number of changed rows, 0 when none has that
        // deviceid.
        String[] args = {deviceInfo.getDeviceId()};
        return db.update("deviceinfo", values, "deviceid=?", args);
    }

    /**
     * 查询最新的设备信息记录
     */
    public DeviceSqInfo queryLatest() {
        DeviceSqInfo deviceInfo = null;
        // Reads every row ordered newest first and uses only the first one; the query sets no
        // limit.
        Cursor cursor = db.query("deviceinfo", null, null, null, null,
                null, "_id DESC");

        cursor.moveToFirst();
        // An empty table gives null, so callers must handle a missing record.
        if (cursor.getCount() != 0) {
            deviceInfo = new DeviceSqInfo();
            // The integer _id is read as text, e.g. 3 becomes "3".
            deviceInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
            deviceInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
            deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("sn")));
            deviceInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            deviceInfo.setAndroidId(cursor.getString(cursor.getColumnIndex("android_id")));
            deviceInfo.setGaid(cursor.getString(cursor.getColumnIndex("gaid")));
            deviceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
        }
        cursor.close();

        return deviceInfo;
    }
}
