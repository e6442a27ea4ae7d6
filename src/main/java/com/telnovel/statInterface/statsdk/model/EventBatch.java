/*
 * Groups a list of events under one user, session, page and date, keeping the date both as text
 * and as a millisecond timestamp. setDateText parses the text through DateUtils and stores the
 * result as the timestamp, so the two stay in step when that setter is used; a later setTimestamp
 * call changes only the number.
 */
package com.telnovel.statInterface.statsdk.model;

import com.telnovel.statInterface.statsdk.util.DateUtils;

import java.util.Date;
import java.util.List;

public class EventBatch {
    private String userId;
    private String dateText;
    private String pageName;

    private Long timestamp;

    private String sessionId;

    private List<Event> eventList;

    public String getSessionId() {
        return sessionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDateText() {
        return dateText;
    }

    // Also derives the timestamp from the given date text
    public void setDateText(String dateText) {
        this.dateText = dateText;
        Date date = DateUtils.parseDate(dateText);
        setTimestamp(date.getTime());
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * timestamp is a boxed Long that starts null, so calling this before setTimestamp or
     * setDateText throws a NullPointerException on unboxing.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
