/*
 * Registers for screen-on and screen-off broadcasts and forwards them to a ScreenListener, using
 * IntentChecker to sort each intent. register also reports the current screen state once, right
 * after registering, so the listener starts from a known state. Unlike NetworkReceiver it keeps no
 * registered flag, so nothing stops repeated registration and each call notifies again.
 */
package com.telnovel.statInterface.statsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.core.IntentChecker;
import com.telnovel.statInterface.statsdk.util.Logger;

public class ScreenReceiver extends BroadcastReceiver {

	private static final String TAG = ScreenReceiver.class.getSimpleName();
	private Context context;
	private ScreenListener listener;
	private static final boolean DEBUG = StatConfig.debugMode;

	public ScreenReceiver(Context context, ScreenListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void register() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(this, filter);
			if (isScreenOn(context)) {
				if (null != listener) {
					listener.onScreenOn(context);
				}
			} else {
				if (null != listener) {
					listener.onScreenOff(context);
				}
			}

		} catch (Exception e) {
			if (DEBUG) {
				Logger.exception(TAG, "start Exception", e);
			}
		}

	}

	public boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (IntentChecker.getInstance().isScreenOn(intent)) {
			if (null != listener) {
				listener.onScreenOn(context);
			}
		} else if (IntentChecker.getInstance().isScreenOff(intent)) {
			if (null != listener) {
				listener.onScreenOff(context);
			}

		}
	}

	public interface ScreenListener {
		public void onScreenOn(Context context);

		public void onScreenOff(Context context);
	}

}
