package com.telnovel.statInterface.statsdk.core;

import java.util.List;

/**
 * 统计信息上传回调
 * 
 * 
 */
public interface UploadCallback {
	/**
	 * 上传开始调用
	 */
	public void onStart();

	/**
	 * 上传完成调用
	 */
	public void onFinish();

	/**
	 * 上传成功调用
	 * 
	 * @param data
	 *            上传时间戳
	 * @param logIds
	 *            已上传日志的id
	 */
	public void onSuccess(String data, List<Integer> logIds);

	/**
	 * 上传失败调用
	 * 
	 * @param data
	 *            上传时间戳
	 */
	public void onFailure(String data);
}
