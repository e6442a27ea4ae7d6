/*
 * Callback interface with one method, onComplete, called when work completes.
 */
package com.telnovel.statInterface.statsdk.core;

public interface StatListener {
	/**
	 * 
	 * 完成调用
	 */
	public void onComplete();
}
