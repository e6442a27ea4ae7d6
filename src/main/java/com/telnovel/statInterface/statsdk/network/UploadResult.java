package com.telnovel.statInterface.statsdk.network;

import java.util.List;

/**
 * The outcome of one log upload: the upload's time (seconds) and the row ids it carried.
 */
public class UploadResult {
    private final boolean success;
    private final Long timestamp;
    private final List<Integer> logIds;
    private final String message;

    public UploadResult(boolean success, Long timestamp, List<Integer> logIds, String message) {
        this.success = success;
        this.timestamp = timestamp;
        this.logIds = logIds;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public List<Integer> getLogIds() {
        return logIds;
    }

    public String getMessage() {
        return message;
    }
}
