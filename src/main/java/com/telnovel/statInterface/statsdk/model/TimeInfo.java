/*
 * Labels a point in time with a status code, holding the time both as text and as a millisecond
 * timestamp. setTimeText parses through DateUtils and overwrites the timestamp, while setTimestamp
 * alone leaves the text unchanged.
 */
package com.telnovel.statInterface.statsdk.model;

import com.telnovel.statInterface.statsdk.util.DateUtils;

import java.util.Date;

public class TimeInfo {
    private Long timestamp;
    private String timeText;
    private String label;
    private int status;

    public String getLabel() {
        return label;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }



    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the boxed value, so it is null until either setter has run; status, by contrast,
     * defaults to 0.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    // Also derives the timestamp from the given time text
    public void setTimeText(String timeText) {
        this.timeText = timeText;
        Date date=DateUtils.parseDate(timeText);
        setTimestamp(date.getTime());
    }

    public String getTimeText() {
        return this.timeText;
    }
    public int getStatus() {
        return status;
    }
}
