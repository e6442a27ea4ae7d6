/*
 * Static facade for the statistics SDK that forwards calls to StatSdkThread. The initialize
 * overloads store the given Context in a static field, and most other calls pass that stored
 * context to StatSdkThread.init, so initialize should be called first. Upload policy and the
 * realtime interval are held here, and the open ID is kept in preferences, for other parts of the
 * SDK to read.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Context;

import com.telnovel.statInterface.statsdk.config.UploadConfig;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;

import java.util.HashMap;

/**
 * TC统计接口
 * 
 * 
 */
public final class TcStatInterface {
	private static Context context;
	/**
	 * Defaults to 3 minutes; setIntervalRealtime accepts any int without a range check.
	 */
	private static int intervalRealtime = 3;
	public final static int UPLOAD_INTERVAL_REALTIME = 0;
	/**
	 * Plain int codes kept separate from the UploadPolicy enum, which has a single constant.
	 */
	protected final static int UPLOAD_POLICY_REALTIME = 0,UPLOAD_POLICY_WIFI_ONLY = 2,UPLOAD_POLICY_BATCH = 3,UPLOAD_POLICY_INTERVAL = 4,UPLOAD_POLICY_DEVELOPMENT = 5,UPLOAD_POLICY_WHILE_INITIALIZE = 6;
	public final static int UPLOAD_TIME_ONE = 1;
	public final static int UPLOAD_TIME_THIRTY = 30;
	public final static int UPLOAD_TIME_TEN = 10;
	public final static int UPLOAD_TIME_THREAD = 3;
	public final static int UPLOAD_TIME_TWENTY = 20;
	
	
	public enum UploadPolicy {
		UPLOAD_POLICY_DEVELOPMENT}
	protected static UploadPolicy uploadPolicy;

	private TcStatInterface() {
	}

	/**
	 * 设置统计信息上传策略
	 * 初始化完成后设置
	 * 设置为null，则为UPLOAD_POLICY_DEVELOPMENT，可调用reportData手动上传
	 * 
	 * @param uploadPolicy
	 *            统计信息上传策略
	 */
	public static void setUploadPolicy(UploadPolicy uploadPolicy) {
		// A null policy only records UPLOAD_POLICY_DEVELOPMENT and leaves the debug mode of
		// StatSdkThread unchanged; a non-null one also sets debug mode, true for development.
		if (uploadPolicy == null) { 
			TcStatInterface.uploadPolicy = UploadPolicy.UPLOAD_POLICY_DEVELOPMENT;
		} else {
			TcStatInterface.uploadPolicy = uploadPolicy;
			if(UploadPolicy.UPLOAD_POLICY_DEVELOPMENT == uploadPolicy){
				StatSdkThread.init(context).setDebugMode(true);
			}else{
				StatSdkThread.init(context).setDebugMode(false);
			}
		}
	}
	/**
	 * 报告统计信息，需要手动上传
	 * 如果setUploadPolicy(TcStatInterface.UploadPolicy.UPLOAD_POLICY_DEVELOPMENT)方法没有使用，则不能调用,否则运行时会抛异常
	 */
	public static void reportData() {
		// uploadPolicy starts as null, so this throws until setUploadPolicy has been called.
		if(TcStatInterface.uploadPolicy != UploadPolicy.UPLOAD_POLICY_DEVELOPMENT) {
			throw new RuntimeException("call reportData(), you must will UploadPolicy set : UPLOAD_POLICY_DEVELOPMENT!");
		}
		report();
	}
	
	protected static void report(){
		StatSdkThread.init(context).sendData();
	}

	/**
	 * 设置是否自动捕获页面访问路径
	 * 
	 * @param isAutoRecord
	 *            true:是
	 *            false:否
	 */
	public static void openActivityDurationTrack(
			boolean isAutoRecord) {
		// Uses getInstance() rather than init, so StatSdkThread must already exist, e.g. after
		// initialize.
		StatSdkThread.getInstance().setAutoRecord(isAutoRecord);
	}

	/**
	 * 设置TUDC的Open ID，保存到本地配置中
	 * 
	 * @param openId
	 *            Open ID
	 */
	public static void setTudcOpenId(String openId) {
		// HeaderBuilder reads this key when its own openId is empty.
		PrefsStore.getInstance(context).putString("tudc_openid", openId);
	}

	/**
	 * 设置累积间隔时间
	 * 
	 * @param intervalMinutes
	 *            累积间隔时间
	 */
	public static void setIntervalRealtime(int intervalMinutes) {
		intervalRealtime = intervalMinutes;
	}

	/**
	 * 获得累积间隔时间
	 * 
	 * @return 累积间隔时间
	 */
	public static int getIntervalRealtime() {
		return intervalRealtime;
	}

	/**
	 * 记录一个带单个参数的事件
	 * 
	 * @param eventId
	 *            事件id
	 */
	public static void onEvent(String eventId, String key, String value) {

		// Wraps the single key and value in a one-entry map, e.g. key level with value 3 gives
		// {level=3}.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		StatSdkThread.init(context).onEvent(context,eventId, map);
	}


	/**
	 * 初始化
	 * @param context
	 */
	public static void initialize(Context context) {
		TcStatInterface.context = context;
		StatSdkThread.init(context).initialize("", "", "");
	}
	/**
	 * 初始化
	 * @param context appKey channel
	 */
	public static void initialize( Context context,  String appKey, String channel) {
		TcStatInterface.context = context;
		StatSdkThread.init(context).initialize(appKey, channel, "");
	}
	/**
	 * 初始化
	 * @param context
	 * appKey、channel、uuid
	 */
	public static void initialize(Context context,  String appKey, String channel, String uuid) {
		TcStatInterface.context = context;
		StatSdkThread.init(context).initialize(appKey, channel, uuid);
	}
	/**
	 * 设置是否捕获未捕获异常
	 *
	 *            true:是
	 */
	public static void setCatchUncaughtExceptions(Boolean catchUncaughtExceptions) {
		StatSdkThread.init(context).setCatchExceptions(catchUncaughtExceptions);
	}

	public static void recordPageStart(Context context) {
		StatSdkThread.init(context).onPageStart(context);
	}
	public static void onEvent(String eventName, HashMap<String, String> parameters) {
		StatSdkThread.init(context).onEvent(context,eventName, parameters);
	}
	/**
	 * Ends the app session before stopping the schedule.
	 */
	public static void onPause() {
		StatSdkThread.init(context).onAppEnd();
		StatSdkThread.init(context).stopSchedule();
	}
	public static void onResume(Context context) {
		// StatSdkThread is set up with the stored context, while onAppStart gets the argument.
		StatSdkThread.init(TcStatInterface.context).onAppStart(context);
	}
	/**
	 * This overload and the two Fragment overloads below use getInstance() instead of init, so
	 * they rely on StatSdkThread having been set up by an earlier call.
	 */
	public static void recordPageStart(String pageName) {
		StatSdkThread.getInstance().onPageStart(pageName);
	}
	public static void recordPageStart(android.app.Fragment fragment) {
		StatSdkThread.getInstance().onPageStart(fragment);
	}
	public static void recordPageStart(android.support.v4.app.Fragment fragment) {
		StatSdkThread.getInstance().onPageStart(fragment);
	}
	public static void recordPageEnd() {
		// Ending a page only triggers flushData.
		StatSdkThread.init(context).flushData();
	}
	private static void setUrl(String url){
		// Changes the shared fallback URL that LogUploader uses when no upload URL is stored.
		UploadConfig.UPLOAD_URL = url;
	}
	private static void onEventParameter(String key, String value){
		StatSdkThread.init(context).onLogEvent(key, value);
	}
	private static void onPageParameter(String key, String value){
		StatSdkThread.init(context).onCustomEvent(key, value);
	}
	
	private static void initEvent(Context context, String appKey){
		StatSdkThread.init(context).onInitEvent(context, appKey);
	}
	
}
