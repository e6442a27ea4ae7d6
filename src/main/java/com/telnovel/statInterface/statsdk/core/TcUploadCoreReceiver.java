/*
 * Broadcast receiver whose only action on any received broadcast is to write a debug log line; it
 * starts no work itself.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovel.statInterface.statsdk.util.Logger;

public class TcUploadCoreReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("TcUploadCoreReceiver", "pollSever is started");
    }

}
