/*
 * Runs every SDK call on one background HandlerThread. Each posting method packs its arguments
 * into a Message with a numeric code, and the handler on this thread unpacks it and calls the
 * matching StatController method, so controller calls run one at a time, in the order they were
 * posted. init() must come first: it creates the single instance, starts the thread and queues
 * code 1, which builds the controller ahead of any later message. getInstance throws until init
 * has run.
 */
package com.telnovel.statInterface.statsdk.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

public class StatSdkThread extends HandlerThread {

	/**
	 * Created only by the context constructor; every posting method sends through it.
	 */
	Handler handler;
	/**
	 * Set once by the synchronized init(); getInstance only reads it.
	 */
	private static StatSdkThread instance;
	private Context appContext;

	private StatOperations statCore;

	private StatSdkThread() {
		super("TcStatSdk Statistics");
		start();
	}

	private StatSdkThread(Context context) {
		super("TcStatSdk Statistics");
		// start() has to come before initHandler, because getLooper returns null for a thread that
		// has not started and otherwise waits until the looper is ready.
		start();
		initHandler();
		// Queued before any other message, so the controller exists before later codes reach
		// statCore.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = context;
		handler.sendMessage(msg);
	}
	protected static StatSdkThread getInstance() {
		if (instance == null) {
			throw new RuntimeException("you must init before use");
		}
		return instance;
	}

	protected static synchronized StatSdkThread init(Context context) {
		if (instance == null) {
			instance = new StatSdkThread(context);
		}
		return instance;
	}

	private void initHandler() {

		handler = new Handler(getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Codes must match the posting methods: 1 create controller, 2 auto record, 3
				// initialize, 4 send, 5 stop tracker, 6 flush, 7 app start, 8 app end, 9–12 page
				// start by context, framework fragment, support fragment and name, 13 custom, 14
				// init event, 15 log, 16 event, 17 crash catching, 18 debug mode.
				switch (msg.what) {
					case 1:
						Context context = (Context) msg.obj;
						appContext = context;
						statCore = new StatController(context);
						break;
					case 2:
						Boolean autoRecord = (Boolean) msg.obj;
						statCore.setAutoRecord(autoRecord);
						break;
					case 3:
						Bundle bundle = msg.getData();
						if (bundle != null) {
							// These keys must match those written by initialize() below.
							String appId = bundle.getString("app_id");
							String channelId = bundle.getString("channel");
							String tudcId = bundle.getString("tudc_id");
							statCore.initialize(appId, channelId, tudcId);
						}
						break;
					case 4:
						statCore.sendData();
						break;
					case 5:
						statCore.stopSchedule();
						break;
					case 6:
						statCore.flushData();
						break;
					case 7:
						Context startContext = (Context) msg.obj;
						statCore.onAppStart(startContext);
						break;
					case 8:
						statCore.onAppEnd();
						break;
					case 9:
						Context pageContext = (Context) msg.obj;
						statCore.onPageStart(pageContext);
						break;
					case 10:
						Fragment fragment = (Fragment) msg.obj;
						statCore.onPageStart(fragment);
						break;
					case 11:
						android.support.v4.app.Fragment supportFragment = (android.support.v4.app.Fragment) msg.obj;
						statCore.onPageStart(supportFragment);
						break;
					case 12:
						String pageName = (String) msg.obj;
						statCore.onPageStart(pageName);
						break;
					case 13:
						Bundle customBundle = msg.getData();
						if (customBundle != null) {
							String key = customBundle.getString("k");
							String value = customBundle.getString("v");
							statCore.onCustomEvent(key, value);
						}
						break;
					case 14:
						Bundle initEventBundle = msg.getData();
						if (initEventBundle != null) {
							Context eventContext = (Context) msg.obj;
							// The key "envntName" must stay spelled exactly as onInitEvent writes
							// it; it differs from the "eventName" key used by code 16.
							String eventName = initEventBundle.getString("envntName");
							statCore.onInitEvent(eventContext, eventName);
						}
						break;
					case 15:
						Bundle logBundle = msg.getData();
						if (logBundle != null) {
							String key = logBundle.getString("k");
							String value = logBundle.getString("v");
							statCore.onLogEvent(key, value);
						}
						break;
					case 16:
						Bundle eventBundle = msg.getData();
						if (eventBundle != null) {
							Context eventContext = (Context) msg.obj;
							String eventName = eventBundle.getString("eventName");
							// The map travels in the bundle as a Serializable and is cast back to
							// HashMap here.
							HashMap<String, String> map = (HashMap<String, String>) eventBundle.getSerializable("parameters");
							statCore.onEvent(eventContext, eventName, map);
						}
						break;
					case 17:
						Boolean autoCatchExceptions = (Boolean) msg.obj;
						statCore.setCatchExceptions(autoCatchExceptions);

						break;
					case 18:
						Boolean debug = (Boolean) msg.obj;
						statCore.setDebugMode(debug);

						break;


				}

				// Returning true marks every message as handled, including unknown codes, which
				// are dropped without effect.
				return true;
			}
		});

	}

	/**
	 * Like every posting method, this returns at once; the controller runs it later on this
	 * thread, so its exceptions are raised there and not in the caller.
	 */
	protected void onPageStart(Fragment fragment) {
		Message msg = new Message();
		msg.what = 10;
		msg.obj = fragment;
		handler.sendMessage(msg);

	}

	protected void onInitEvent(Context context, String eventName) {
		Message msg = new Message();
		msg.what = 14;
		msg.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("envntName", eventName);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	protected void onEvent(Context appContext, String eventName, HashMap<String, String> map) {
		Message msg = new Message();
		msg.what = 16;
		msg.obj = appContext;
		Bundle bundle = new Bundle();
		bundle.putString("eventName", eventName);
		bundle.putSerializable("parameters", map);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	protected void onPageStart(android.support.v4.app.Fragment fragment) {
		Message msg = new Message();
		msg.what = 11;
		msg.obj = fragment;
		handler.sendMessage(msg);

	}

	public void setCatchExceptions(Boolean autoCatchExceptions) {
		Message msg = new Message();
		msg.what = 17;
		msg.obj = autoCatchExceptions;
		handler.sendMessage(msg);
	}

	protected void onPageStart(String pageName) {
		Message msg = new Message();
		msg.what = 12;
		msg.obj = pageName;
		handler.sendMessage(msg);

	}

	protected void onCustomEvent(String key, String value) {
		Message msg = new Message();
		msg.what = 13;
		Bundle bundle = new Bundle();
		bundle.putString("k", key);
		bundle.putString("v", value);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}


	protected void initialize(String appId, String channelId, String tudcId) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putString("app_id", appId);
		bundle.putString("channel", channelId);
		bundle.putString("tudc_id", tudcId);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void setAutoRecord(boolean autoRecord) {

		Message msg = new Message();
		msg.what = 2;
		// The boolean is boxed into obj and unboxed again by code 2.
		msg.obj = autoRecord;
		handler.sendMessage(msg);
	}

	/**
	 * Carries no arguments; the controller itself gathers what to upload.
	 */
	protected void sendData() {
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessage(msg);
	}

	protected void onAppStart(Context context) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = context;
		handler.sendMessage(msg);
	}

	public void setDebugMode(Boolean debugMode) {

		Message msg = new Message();
		msg.what = 18;
		msg.obj = debugMode;
		handler.sendMessage(msg);
	}

	protected void onLogEvent(String key, String value) {
		Message msg = new Message();
		msg.what = 15;
		Bundle bundle = new Bundle();
		bundle.putString("k", key);
		bundle.putString("v", value);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	protected void stopSchedule() {
		Message msg = new Message();
		msg.what = 5;
		handler.sendMessage(msg);
	}

	protected void onPageStart(Context appContext) {
		Message msg = new Message();
		msg.what = 9;
		msg.obj = appContext;
		handler.sendMessage(msg);

	}

	protected void flushData() {
		Message msg = new Message();
		msg.what = 6;
		handler.sendMessage(msg);
	}

	/**
	 * Code 8 saves the session end time that the next app start compares against.
	 */
	protected void onAppEnd() {
		Message msg = new Message();
		msg.what = 8;
		handler.sendMessage(msg);
	}
}
