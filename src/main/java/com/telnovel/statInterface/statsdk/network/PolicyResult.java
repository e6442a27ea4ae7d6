package com.telnovel.statInterface.statsdk.network;

/**
 * The report policy the stats server gave: its send strategy (0 = at each app start), interval in
 * seconds and upload URL.
 */
public class PolicyResult {
    public final int strategyType;
    public final int intervalTime;
    public final String uploadUrl;

    public PolicyResult(int strategyType, int intervalTime, String uploadUrl) {
        this.strategyType = strategyType;
        this.intervalTime = intervalTime;
        this.uploadUrl = uploadUrl;
    }
}
