/*
 * Creates and upgrades the SQLite schema used by DeviceInfoDao: one deviceinfo table with an
 * integer _id primary key and varchar columns for imei, sn, mac, android_id, gaid and deviceid.
 * SQLiteOpenHelper calls onCreate the first time the database file is opened and onUpgrade when
 * the version passed to the constructor is higher than the stored one.
 */
package com.telnovel.deviceidlib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.deviceidlib.telephony.Logger;

public class DeviceDbHelper extends SQLiteOpenHelper {
    private final String TAG = DeviceDbHelper.class.getSimpleName();

    /**
     * 继承SQLiteOpenHelper类,必须有构造函数
     *
     * @param context      上下文对象
     * @param name         数据库名称
     * @param factory
     * @param version      当前数据库的版本，值必须是整数并且是递增的状态
     */
    public DeviceDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    //该函数是在第一次创建的时候执行，
    // 实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        //execSQL用于执行SQL语句
        db.execSQL("CREATE TABLE IF NOT EXISTS deviceinfo" +
                "(_id integer primary key,imei varchar,sn varchar,mac varchar,android_id varchar," +
                "gaid varchar,deviceid varchar)");
        //execSQL函数主要用于执行insert delete update和CREATE TABLE之类有更改行为的SQl语句

        Logger.log(TAG, "onCreate");

    }

    //该函数是在数据库需要升级的时候执行
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards every stored row instead of migrating it, whatever oldVersion and
        // newVersion are.
        db.execSQL("DROP TABLE IF EXISTS deviceinfo");

        // Rebuilds the now-empty table by reusing onCreate, so the schema is written in one place
        // only.
        onCreate(db);

        Logger.log(TAG, "onUpgrade");


    }

}
