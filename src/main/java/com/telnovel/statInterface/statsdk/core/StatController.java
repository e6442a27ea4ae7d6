/*
 * Records app, page and custom statistics events through EventRecorder and uploads the stored
 * records in batches through StatsAgent, choosing when to upload from a saved report policy.
 * initialize() has to run before the rest: it builds the page tracker, event sender, crash
 * handler, send scheduler and header, and reads the version saved by an earlier run. onAppStart
 * tells a first launch, a new session and a quick return apart, records version upgrades, and
 * calls scheduleReport until a policy has been applied. scheduleReport either uploads at once or
 * arms the SendScheduler, whose timeouts come back through onScheduleTimeout into sendData.
 * Uploads and policy fetches run as tasks on the Platform executor.
 */
package com.telnovel.statInterface.statsdk.core;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.telnovel.deviceidlib.AppContext;
import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.data.store.EventRecorder;
import com.telnovel.statInterface.statsdk.data.store.EventSender;
import com.telnovel.statInterface.statsdk.thread.Platform;
import com.telnovel.statInterface.statsdk.model.ValueCollector;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;
import com.telnovel.statInterface.statsdk.util.DeviceInfo;
import com.telnovel.statInterface.statsdk.util.Logger;
import com.telnovel.statInterface.statsdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatController implements PageTracker.Listener, StatOperations {


    private Context appContext;
    private SendScheduler scheduleTimer;
    /**
     * Static, so it is shared by every controller and replaced by each initialize(); while it is
     * null, onPageStart and stopSchedule skip page tracking.
     */
    private static PageTracker pageTracker;
    private static final String tag = SendScheduler.class.getSimpleName();

    /**
     * When true, onAppStart records the started activity as a page and onAppEnd flushes the
     * recorder.
     */
    private static boolean autoRecord = true;
    private static boolean autoCatch = true;
    /**
     * End time of the previous session, read from prefs in onAppStart; 0 means none was saved.
     */
    private static Long lastActiveTime = 0L;
    /**
     * Simple class name of the context last passed to onAppStart, used to spot a quick return to
     * the same activity.
     */
    private static String currentPage = null;
    /**
     * Set when a first launch has already called sendData, so that scheduleReport under policy 0
     * skips a second upload and then clears the flag.
     */
    private boolean pendingFirstSend = false;
    private int versionCode;
    private int savedVersionCode;
    /**
     * Keeps the version write in onAppStart to at most once per controller.
     */
    private boolean versionSaved = false;
    private String savedVersion;
    private String versionName;
    /**
     * 0 means upload as soon as a policy is applied; any other value means upload every
     * reportInterval seconds.
     */
    private int reportPolicy = -1;
    private int reportInterval;
    /**
     * Set by scheduleReport once it gets past the network check; while false, every onAppStart
     * calls scheduleReport again.
     */
    private boolean policyLoaded = false;
    /**
     * Set at the end of initialize() and cleared at the end of onAppStart, so the first start
     * after init always counts as a new session.
     */
    private boolean justInitialized = false;

    public StatController(Context context) {
        this.appContext = context;
    }

    /**
     * Returns HeaderBuilder.init's result only when the header is not built yet; once it exists
     * this returns false, so a repeated initialize() reports false.
     */
    private boolean prepareHeader(String appId, String channelId, String tudcId) {

        if (appContext == null) {
            throw new RuntimeException("call initHeader(), you must first call initialize()");
        }

		if (!HeaderBuilder.isInitialized()) {
            return HeaderBuilder.init(appContext, appId, channelId, tudcId);
        }
        return false;
    }

    /**
     * Posts the policy fetch to the Platform executor, so it runs off the calling thread; the
     * debug flag is read when the task runs.
     */
    private void fetchConfig() {
		Platform.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StatsAgent.getInstance(appContext).fetchPolicy(StatConfig.debugMode);
			}
		});

    }

    /**
     * PageTracker.Listener callbacks: scheduleFinished does nothing and startSchedule only logs.
     */
    @Override
    public void scheduleFinished() {
    }

    @Override
    public void startSchedule() {
        Logger.log(tag, "startSchedule");
    }

    @Override
    public void onPageStart(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("pageName should't be null");
        }
        if (appContext == null) {
            throw new RuntimeException("call onRecordPageStart(), you must first call initialize()");
        }

        // Only the simple class name is used, so fragment classes in different packages that share
        // a simple name report as the same page.
        String pageName = fragment.getClass().getSimpleName();

        onPageStart(pageName);
    }

    @Override
    public void onAppStart(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("Context should't be null");
        }


        if (this.appContext == null) {
            throw new IllegalArgumentException("call onRecordAppStart(), you must first call initialize()");
        }

        // A prefs flag marks the first launch ever: it records STRATEGY_NONE and then
        // STRATEGY_TYPE_1, uploads at once, and sets pendingFirstSend so that scheduleReport does
        // not upload a second time.
        if (!PrefsStore.getInstance(appContext.getApplicationContext()).getBoolean("first_start_app", false)) {
            PrefsStore.getInstance(appContext.getApplicationContext()).putBoolean("first_start_app", true);

            EventRecorder.recordAction(StatConfig.STRATEGY_NONE);

            EventRecorder.recordAction(StatConfig.STRATEGY_TYPE_1);
            pendingFirstSend = true;
            sendData();

        } else {
            // Example of the session rule: a saved end time of 10:00:00 and a start at 10:00:45
            // give a gap of 45 000 ms, which is above 30 000, so STRATEGY_TYPE_1 is recorded.
            lastActiveTime = PrefsStore.getInstance(this.appContext).getLong(StatConfig.SESSION_SAVE_TIME_KEY, 0L);

            // a new session starts right after init, without a saved end time, or after 30 s away
            if (justInitialized || lastActiveTime.longValue() == 0 || (lastActiveTime > 0
                    && System.currentTimeMillis() - lastActiveTime > 30000L)) {

                EventRecorder.recordAction(StatConfig.STRATEGY_TYPE_1);
                Logger.log(tag, "new APP START");

            } else if (currentPage != null && currentPage.equals(appContext.getClass().getSimpleName())) {
                // Returning within 30 s to the activity class seen at the last start records
                // STRATEGY_TYPE_3; a different activity within 30 s records no action here.
                EventRecorder.recordAction(StatConfig.STRATEGY_TYPE_3);
            }

        }

        // On a fresh install (stored code 0) with a current code of 12, the name and code are
        // written so that the next initialize() can detect an upgrade; a current code of 0 is
        // written as well.
        if ((versionCode == 0 || savedVersionCode < versionCode) && !versionSaved) {
            PrefsStore.getInstance(appContext.getApplicationContext()).putString("app_version", versionName);
            PrefsStore.getInstance(appContext.getApplicationContext()).putInt("app_version_code", versionCode);
            versionSaved = true;
        }
        // An upgrade event is recorded only when an earlier code was stored: stored 11 and current
        // 12 send old_version set to the saved name. Raising savedVersionCode keeps later starts
        // of this controller from recording the upgrade again.
        if (savedVersionCode > 0 && savedVersionCode < versionCode) {
            savedVersionCode = versionCode;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("old_version", savedVersion);
            EventRecorder.recordEvent(appContext, "telnovel_version_upgrade", map);
        }

        // Updated only after the session check, so that check compares against the previous
        // start's activity.
        currentPage = appContext.getClass().getSimpleName();
        if (autoRecord) {
            onPageStart(currentPage);
        }

        if (!policyLoaded) {
            scheduleReport();
        }
        // From here on, later starts follow the 30-second rule.
        justInitialized = false;
    }

    @Override
    public void onInitEvent(Context context, String eventName) {


        if (this.appContext == null) {
            throw new RuntimeException("call onInitEvent(), you must first call initialize()");
        }
        EventRecorder.recordInitEvent(context, eventName);
    }

    @Override
    public void onEvent(Context context, String eventName, HashMap<String, String> parameters) {


        if (this.appContext == null) {
            throw new RuntimeException("call onEvent(), you must first call initialize()");
        }
        EventRecorder.recordEvent(context, eventName, parameters);
    }


    @Override
    public void onPageStart(android.support.v4.app.Fragment fragment) {

        if (fragment == null) {
            throw new IllegalArgumentException("pageName should't be null");
        }
        if (appContext == null) {
            throw new RuntimeException("call onRecordPageStart(), you must first call initialize()");
        }

        String pageName = fragment.getClass().getSimpleName();
        onPageStart(pageName);
    }

    @Override
    public void setCatchExceptions(Boolean catchEx) {
        if (appContext == null) {
            throw new RuntimeException("call setCatchUncaughtExceptions(), you must first call initialize()");
        }
        CrashHandler.getInstance().setEnabled(appContext, catchEx);
    }

    @Override
    public void onPageStart(String pageName) {
        // An empty or null name throws here; this overload skips the initialize() check, although
        // onInitPage still applies it.
        if (TextUtils.isEmpty(pageName)) {
            throw new IllegalArgumentException("pageName should't be null");
        }

        // Records the page with a null second value, then has the tracker end the previous page
        // before beginning this one.
        onInitPage(pageName, null);

		if (pageTracker != null) {
			pageTracker.endPrevious(appContext);
		}

		if (pageTracker != null) {
			pageTracker.beginCurrent(appContext);
		}

    }

    @Override
    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    @Override
    public void onCustomEvent(String... params) {

        // Needs at least two values (key, value); fewer throws ArrayIndexOutOfBoundsException.
        EventRecorder.recordCustom(params[0], params[1]);
    }

    @Override
    public void onLogEvent(String... params) {

        EventRecorder.recordLog(params[0], params[1]);
    }

    @Override
    public boolean initialize(String appId, String channelId, String tudcId) {

        PrefsStore.getInstance(appContext).putString("referPage_Id", null);
        pageTracker = new PageTracker(this);
        EventSender.init(appContext);
        // The callback uploads only the first time it ever completes, guarded by a prefs flag;
        // later completions do nothing.
        DeviceInfo.getInstance(appContext).requestDeviceId(new StatListener() {
            @Override
            public void onComplete() {
                if (!PrefsStore.getInstance(appContext.getApplicationContext()).getBoolean("first_start_app_success", false)) {
                    PrefsStore.getInstance(appContext.getApplicationContext()).putBoolean("first_start_app_success", true);
                    sendData();

                }
            }
        });

        if (autoCatch) {
            CrashHandler.getInstance().init(appContext);
        }

        scheduleTimer = new SendScheduler(this, appContext);
        // The saved name and code are read here, and onAppStart compares them with the current
        // version from the header.
        savedVersion = PrefsStore.getInstance(appContext.getApplicationContext())
                .getString("app_version");

        savedVersionCode = PrefsStore.getInstance(appContext.getApplicationContext())
                .getInt("app_version_code", 0);


        // An empty appId or channelId falls back to the app's manifest meta-data.
        if (!TextUtils.isEmpty(appId)) {
            StatConfig.appKey = appId;
        } else {
			StatConfig.appKey = DeviceInfo.getInstance(appContext).getMetaData("com.telnovel.tudcStatistics.appId");
        }

        if (TextUtils.isEmpty(channelId)) {
			channelId = DeviceInfo.getInstance(appContext).getMetaData("com.telnovel.tudcStatistics.channel");
        }
        // The header must be prepared first, because the version code and name below are read from
        // its app info.
        boolean headerInitialized = prepareHeader(StatConfig.appKey, channelId, tudcId);
		versionCode = HeaderBuilder.getHeader(appContext).getAppInfo().getVersionCode();
		versionName = HeaderBuilder.getHeader(appContext).getAppInfo().getAppVersion();
		// setDebugMode(true) later replaces the key URL; the policy URL is built the same way in
		// both places.
		StatConfig.s3KeyUrl = "https://datacloud.example:8083/v1/s3key";
		StatConfig.policyUrl = StatConfig.SERVER + "/v1/reportpolicy";

        fetchConfig();
        justInitialized = true;
        // Turns AppContext off; only setDebugMode(true) turns it back on, so a debug call handled
        // before initialize() is partly undone here.
        AppContext.setEnabled(false);
        return headerInitialized;
    }

    @Override
    public void onPageStart(Context appContext) {

        if (appContext == null) {
            throw new IllegalArgumentException("pageName should't be null");
        }
        if (this.appContext == null) {
            throw new RuntimeException("call onRecordPageStart(), you must first call initialize()");
        }

		onPageStart(appContext.getClass().getSimpleName());
    }

    @Override
    public void setDebugMode(Boolean debugMode) {
        StatConfig.debugMode = debugMode;
        Logger.setDebug(debugMode);
        AppContext.setEnabled(debugMode);
        if (debugMode) {
            StatConfig.s3KeyUrl = "https://dev-bigdata.example:8083/v1/s3key";
            StatConfig.policyUrl = StatConfig.SERVER + "/v1/reportpolicy";
        }
    }

    @Override
    public void sendData() {
        if (this.appContext == null) {
            throw new RuntimeException("call onSend(), you must first call initialize()");
        }

		// Example of the batching: 12 000 records are sent as indices 0–5000 (5001 records), then
		// 5001–10000 (5000), then 10001–11999 (1999). Each batch joins records with newlines and
		// ends with one extra newline.
		Platform.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ValueCollector value = EventSender.collect();
				StringBuilder sb = new StringBuilder();
				// A null or empty collection means nothing is uploaded.
				if (value != null && !value.getStringValues().isEmpty()) {
					int count = value.getStringValues().size();
					List<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < count; i++) {

						String record = value.getStringValues().get(i);
						if (sb.length() > 0) {
							sb.append("\n");
						}
						sb.append(record);
						// The int values are read at the same index as the strings, so the two
						// lists must line up; each batch sends the ints of its own records.
						list.add(value.getIntValues().get(i));
						// report on the last record and every 5000 records
						if (i == count - 1 || (i >= 5000 && i % 5000 == 0)) {
							sb.append("\n");
							Logger.log("SampleStat::NetEngine", "data count---" + i);
							Logger.log("SampleStat::NetEngine", "TcStatfacr >> report is Start");
							Logger.log("SampleStat::NetEngine", "TcStatfacr >> report Data:" + sb.toString());
							StatsAgent.getInstance(appContext).reportRecords(sb.toString(), StatConfig.debugMode, list);
							sb = new StringBuilder();
							list.clear();
						}
					}
				}
			}
		});
    }


    /**
     * Takes the page name and a second value; fewer than two values throw
     * ArrayIndexOutOfBoundsException.
     */
    public void onInitPage(String... params) {

        if (this.appContext == null) {
            throw new RuntimeException("call onInitPage(), you must first call initialize()");
        }
        EventRecorder.recordPage(appContext, params[0], params[1]);
    }

    /**
     * Cancels only the page tracker; the SendScheduler's timeouts keep running.
     */
    @Override
    public void stopSchedule() {
        if (pageTracker != null) {
            pageTracker.cancel();

        }
    }

    @Override
    public void onAppEnd() {
        if (this.appContext == null) {
            throw new RuntimeException("call onRrecordAppEnd(), you must first call initialize()");
        }
        // The end time is saved before anything else, so the next onAppStart can measure the
        // 30-second gap.
        PrefsStore.getInstance(appContext).putLong(StatConfig.SESSION_SAVE_TIME_KEY,
                System.currentTimeMillis());
        Logger.log("storeAppAction", "onRrecordAppEnd");
        EventRecorder.recordAction(StatConfig.STRATEGY_TYPE_4);

        stopSchedule();
        if (autoRecord) {
            flushData();
        }
    }

    @Override
    public void flushData() {
        // Flushes the recorder before clearing it.
        EventRecorder.flush();
        EventRecorder.clear();
    }

    /**
     * Called by SendScheduler on the main looper; sendData moves the actual upload onto the
     * Platform executor.
     */
    void onScheduleTimeout() {
        Logger.log(tag, "onScheduleTimeOut  is sendData");
        sendData();
    }

    public void scheduleReport() {


        // Without network this returns with policyLoaded still false, so the next onAppStart tries
        // again.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            return;
        }

        reportPolicy = PrefsStore.getInstance(appContext)
                .getInt(StatConfig.UPDATE_STRATEGY_TYPE_KEY, 0);


        if (reportPolicy != 0) {

            // The interval is read only for a non-zero policy; under policy 0 the field keeps its
            // old value.
            reportInterval = PrefsStore.getInstance(appContext)
                    .getInt(StatConfig.UPDATE_INTERVAL_TIME_KEY, 0);

        }

        if (reportPolicy == 0) {

            policyLoaded = true;
            // Policy 0 uploads once now, unless a first launch has already uploaded.
            if (!pendingFirstSend) {
                sendData();
            }
            pendingFirstSend = false;


        } else {

            policyLoaded = true;


            long lastTime = PrefsStore.getInstance(appContext.getApplicationContext()).getLong("last_time_for_update", 0L);
            // Example: a 3600 s interval with the last update 40 minutes ago gives +1 200 000 ms,
            // so nothing is sent now and the timer is armed at 3 600 000 ms.
            long untilNextSend = lastTime + reportInterval * 1000 - System.currentTimeMillis();

            if (untilNextSend <= 0L) {
                sendData();
            }
            scheduleTimer.setInterval(reportInterval * 1000);


        }
    }

}
