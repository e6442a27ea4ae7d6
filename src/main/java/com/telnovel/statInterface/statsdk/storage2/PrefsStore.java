/*
 * Process-wide wrapper over a private SharedPreferences file named after the app's package. Each
 * read and write locks on the shared prefs object, and every write uses commit, so it blocks until
 * the value is stored.
 */
package com.telnovel.statInterface.statsdk.storage2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private static PrefsStore instance;
	private static SharedPreferences prefs;

	private PrefsStore(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static synchronized PrefsStore getInstance(Context context) {
		if (null == instance) {
			// The application context is used so the singleton does not keep an Activity alive.
			instance = new PrefsStore(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key) {
		synchronized (prefs) {

			// A missing key gives an empty string, not null.
			return prefs.getString(key, "");

		}
	}

	public void putInt(String key, int value) {
		synchronized (prefs) {
			prefs.edit().putInt(key, value).commit();
		}
	}


	public void putLong(String key, long value) {
		synchronized (prefs) {
			prefs.edit().putLong(key, value).commit();
		}
	}

	public void putString(String key, String value) {
		synchronized (prefs) {
			prefs.edit().putString(key, value).commit();
		}
	}

	public void putBoolean(String key,boolean value){
		synchronized (prefs){
			prefs.edit().putBoolean(key,value).commit();
		}
	}

	public int getInt(String key, int value) {
		synchronized (prefs) {
			return prefs.getInt(key, value);
		}
	}

	public long getLong(String key, long value) {
		synchronized (prefs) {
			return prefs.getLong(key, value);
		}
	}

	public Boolean getBoolean(String key, boolean value) {
		synchronized (prefs) {
			return prefs.getBoolean(key, value);
		}
	}
}
