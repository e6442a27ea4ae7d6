/*
 * Listens for connectivity-change broadcasts and passes transitions to a NetworkListener. register
 * and unregister use the registered flag to skip repeated calls, and keep its old value if the
 * platform call throws. The connected flag holds the last state seen, so onNetworkAvailable fires
 * only on a change from disconnected to connected, while onNetworkLost fires on every broadcast
 * that finds no usable network.
 */
package com.telnovel.statInterface.statsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.util.Logger;

public class NetworkReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkReceiver.class.getSimpleName();

	private boolean connected;
	private boolean registered;
	private Context context;
	private NetworkListener listener;
	/**
	 * Read once when the class initializes, so later changes to StatConfig.debugMode do not change
	 * logging here.
	 */
	private static final boolean DEBUG = StatConfig.debugMode;

	public NetworkReceiver(Context context, NetworkListener listener) {
		this.context = context;
		this.listener = listener;
		this.connected = false;
		this.registered = false;
	}

	public void register() {
		if (!registered) {
			try {
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(this, intentFilter);
				registered = true;
			} catch (Exception e) {
				registered = false;
				if (DEBUG) {
					Logger.error(TAG, "Start Exception---" + e.getMessage());
				}
			}
		}
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network counts as unavailable, the same as a network that is present but not
		// available.
		return (activeNetwork != null && activeNetwork.isAvailable());
	}

	public void unregister() {
		if (registered) {
			try {
				context.unregisterReceiver(this);
				registered = false;
			} catch (Exception e) {
				if (DEBUG) {
					Logger.error(TAG, "Stop Exception---" + e.getMessage());
				}
				registered = true;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean currentConnected = isNetworkAvailable(context);
			if (currentConnected) {
				if (!connected && null != listener) {
					listener.onNetworkAvailable(context);
				}
			} else {
				if (null != listener) {
					listener.onNetworkLost(context);
				}
			}
			// Updated after the listener is notified so the next broadcast is compared against
			// this one.
			connected = currentConnected;
		}
	}

	public interface NetworkListener {
		public void onNetworkAvailable(Context context);

		public void onNetworkLost(Context context);
	}
}
