package com.telnovel.statInterface.statsdk.core;

import android.content.Context;

/**
 * Times the page being shown: beginCurrent starts its schedule, endPrevious finishes the one
 * running, cancel drops it.
 */
public class PageTracker {

    public interface Listener {
        void scheduleFinished();

        void startSchedule();
    }

    private final Listener listener;
    private long pageStart;

    public PageTracker(Listener listener) {
        this.listener = listener;
    }

    public void endPrevious(Context context) {
        if (pageStart != 0) {
            pageStart = 0;
            listener.scheduleFinished();
        }
    }

    public void beginCurrent(Context context) {
        pageStart = System.currentTimeMillis();
        listener.startSchedule();
    }

    public void cancel() {
        pageStart = 0;
    }
}
