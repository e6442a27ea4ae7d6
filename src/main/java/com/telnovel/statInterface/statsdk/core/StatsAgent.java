/*
 * Fetches the report policy over HTTP and passes record text to a LogUploader, which reports back
 * to this single agent through UploadCallback. On success the sent database rows are deleted by id
 * and, outside debug mode, the target's log and zip files are removed. On failure those files are
 * removed. The reporting flag records whether an upload is in progress and is set by both the
 * report call and the callbacks.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.data.store.EventSender;
import com.telnovel.statInterface.statsdk.net.HttpRequester;
import com.telnovel.statInterface.statsdk.network.PolicyResult;
import com.telnovel.statInterface.statsdk.util.FileUtil;
import com.telnovel.statInterface.statsdk.util.Logger;
import com.telnovel.statInterface.statsdk.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class StatsAgent implements UploadCallback {

	private static final String TAG = LogUploader.class.getSimpleName();
	private Context context;
	private static StatsAgent instance;
	private Boolean reporting = false;
	private LogUploader reporter;
	private AtomicReference<LogUploader> reporterRef;

	private StatsAgent(Context context) {
		this.context = context;
		initReporter();
	}

	/**
	 * Only the context given on the first call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized StatsAgent getInstance(Context context) {
		if (null == instance) {
			instance = new StatsAgent(context);
		}
		return instance;
	}

	/**
	 * The target is put into both path templates; String.valueOf turns a null target into the text
	 * "null".
	 */
	private void clearTarget(String target) {
		FileUtil.deleteFile(context, FileUtil.logPathTemplate.replace("{$target}", String.valueOf(target)));
		FileUtil.deleteFile(context, FileUtil.zipPathTemplate.replace("{$target}", String.valueOf(target)));
	}

	private void initReporter() {
		reporterRef = new AtomicReference<LogUploader>();
		reporter = new LogUploader(context, this);
	}

	/**
	 * 表明获取策略
	 */
	public PolicyResult fetchPolicy(boolean debug) {
		// Stays null when no network is available, so callers must handle a null policy.
		PolicyResult policyPackage = null;
		if (NetworkUtil.isNetworkAvailable(context)) {
			// A default endpoint chosen by debugMode is used only when policyUrl is empty; a value set
			// earlier is kept.
			if (TextUtils.isEmpty(StatConfig.policyUrl)) {
				if (StatConfig.debugMode) {
					StatConfig.policyUrl = "https://dev-bigdata.stats.example:8083/v1/reportpolicy";
				} else {
					StatConfig.policyUrl = "https://datacloud.stats.example:8083/v1/reportpolicy";
				}
			}
			policyPackage = HttpRequester.requestPolicy(context, StatConfig.policyUrl, null, debug, null, null, 0L, null);
		}
		return policyPackage;
	}

	/**
	 * 开始上报
	 */
	@Override
	public void onStart() {
		reporting = true;

	}

	@Override
	public void onFailure(String target) {
		reporting = false;
		clearTarget(target);// 清除错误上报的记录
	}

	@Override
	public void onSuccess(String target, List<Integer> idList) {
		reporting = false;


		Logger.info(TAG,"DELETE  ：StaticsAgent.deleteTable()");
		// Quotes each id and joins them with commas; for ids [3, 7] the builder holds "'3','7',"
		// and dropping the last comma gives "_id in ( '3','7' )". A null or empty list deletes no
		// rows.
		if (idList != null && idList.size() > 0) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < idList.size(); i++) {
				sb.append("'");
				sb.append(idList.get(i));
				sb.append("'");
				sb.append(",");
			}
			String ids = sb.toString().substring(0, sb.length() - 1);
			EventSender.deleteWhere("_id in ( " + ids + " )");
		}

		// debug 模式下,不清除上报记录
		if (!StatConfig.debugMode) {
			clearTarget(target);// 上报成功,清除这个记录
		}

	}

	/**
	 * The ids are handed to the uploader with the records and come back in onSuccess, where they
	 * pick the rows to delete.
	 */
	public void reportRecords(String records, boolean force, List<Integer> ids) {
		// With no network or no records nothing is sent and reporting is left as it was.
		if (NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(records)) {
			reporting = true;
			reporterRef.set(reporter);
			LogUploader reporter = reporterRef.getAndSet(this.reporter);
			reporter.upload(ids, force, records);
		}
	}

	@Override
	public void onFinish() {
		reporting = true;
	}
}
