/*
 * Reads the T_Statistics table through StatDbHelper and decrypts each data column with the key
 * from AfMid.getenckey(). getInstance builds a new manager on every call, each wrapping the helper
 * from StatDbHelper.getInstance. getAllRecords opens the database, copies every row into a
 * StatRecord and closes it again, passing the same stack-frame method name to both the open and
 * the close.
 */
package com.telnovel.statInterface.statsdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telnovel.statInterface.statsdk.model2.StatRecord;
import com.telnovel.statInterface.statsdk.midcore.AfMid;
import com.telnovel.statInterface.statsdk.util.StatCipher;

import java.util.ArrayList;

/**
 * 统计数据库操作类
 */
public class StatDbManager {

	private static StatDbManager instance = null;
	private StatDbHelper dbHelper = null;
	private static boolean initialized = false;

	protected StatDbManager(Context context) {
		dbHelper = StatDbHelper.getInstance(context);
	}

	public static synchronized StatDbManager getInstance(Context context) {
		instance = new StatDbManager(context);
		return instance;
	}

	public ArrayList<StatRecord> getAllRecords() {
		SQLiteDatabase db = dbHelper.openDatabase(Thread.currentThread().getStackTrace()[2].getMethodName());

		Cursor cursor = db.rawQuery("select * from T_Statistics", null);
		ArrayList<StatRecord> list = new ArrayList<StatRecord>();
		
		// 每一列都以该密钥加密存储
		String unKey=AfMid.getenckey();

		// Columns are read by position, 0 for the id and 1 to 4 for data1 to data4, so this
		// depends on the column order that select * returns.
		while (cursor.moveToNext()) {
			StatRecord record = new StatRecord();
			record.setId(cursor.getInt(0));
			
			String encData1=cursor.getString(1);
			
			// Null or empty cells are skipped, so they are never passed to decrypt and the field
			// stays null.
			if(!TextUtils.isEmpty(encData1))
			{
				record.setData1(StatCipher.decrypt(unKey,encData1));
			}
		   
			String encData2=cursor.getString(2);
			if(!TextUtils.isEmpty(encData2))
			{
				record.setData2(StatCipher.decrypt(unKey,encData2));
			}
		  
            String encData3=cursor.getString(3);
            if(!TextUtils.isEmpty(encData3))
            {
                 record.setData3(StatCipher.decrypt(unKey,encData3));
            }
          
            String encData4=cursor.getString(4);
            if(!TextUtils.isEmpty(encData4))
            {
                record.setData4(StatCipher.decrypt(unKey,encData4));
            }
            
			list.add(record);
		}

		cursor.close();
		dbHelper.closeDatabase(db, Thread.currentThread().getStackTrace()[2].getMethodName());
		return list;
	}

}
