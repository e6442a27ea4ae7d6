/*
 * Lists the statistics operations that StatController implements and that StatSdkThread's handler
 * calls: initialization, app start and end, page starts by name, context or either fragment type,
 * custom, log and named events, crash catching, debug mode, and upload, flush and tracker control.
 */
package com.telnovel.statInterface.statsdk.core;

import android.app.Fragment;
import android.content.Context;

import java.util.HashMap;

public interface StatOperations {

	public void onLogEvent(String... params);
	
	public void onCustomEvent(String... params);

	public void sendData();

	public boolean initialize(String appId, String channelId, String tudcId);

	public void setAutoRecord(boolean autoRecord);

	public void onAppStart(Context context);

	public void onPageStart(String pageName);

	public void flushData();

	public void stopSchedule();

	public void setDebugMode(Boolean debugMode);

	public void onAppEnd();

	public void onPageStart(Context context);

	public void onPageStart(android.support.v4.app.Fragment fragment);

	public void onPageStart(Fragment fragment);

	public void setCatchExceptions(Boolean autoCatchExceptions);

	public void onEvent(Context context, String eventName, HashMap<String, String> parameters);

	public void onInitEvent(Context context, String eventName);
}
