package com.telnovel.statInterface.statsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.telnovel.statInterface.statsdk.config.StatConfig;

/**
 * Drives periodic sending with delayed messages on the main looper. Each timeout calls the owner
 * and then reposts this scheduler, so it keeps firing until cancelMessage.
 */
public class SendScheduler {
    private static final String tag = SendScheduler.class.getSimpleName();
    private static final boolean debug = StatConfig.debugMode;
    private StatController owner;
    private long intervalMillis;
    private boolean repeating = true;
    private long delayMillis;
    private Context context;
    /**
     * One Handler on the main looper for every scheduler, whichever thread calls it, so a cancel
     * reaches the timeouts that the main thread reposts. removeMessages(1, this) drops only this
     * scheduler's timeouts.
     */
    private static final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    final SendScheduler schedulerRef = (SendScheduler) msg.obj;

                    if (schedulerRef != null) {

                        schedulerRef.onTimeout();
                        if (schedulerRef.repeating) {
                            schedulerRef.adjustInterval();
                            schedulerRef.scheduleMessage();
                        } else {
                            schedulerRef.rescheduleMessage();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };


    public SendScheduler(StatController statController, Context context) {
        this.owner = statController;
        this.context = context;


    }

    private void scheduleMessage() {
        Message msg = timerHandler.obtainMessage(1, this);
        timerHandler.sendMessageDelayed(msg, delayMillis);
    }

    private void rescheduleMessage() {
        Message msg = timerHandler.obtainMessage(1, this);
        timerHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * At 23:40 with a one-hour interval, (61 - 40) * 60 * 1000 = 1 260 000 ms, which is below
     * 3 600 000, so the next timeout lands at 00:01. Outside hour 23 the delay returns to
     * intervalMillis.
     */
    private void adjustInterval() {
        long hour = 0;
        long delayToMidnight = 0;
        long minute = 0;
        Time time = new Time();
        time.setToNow();
        hour = time.hour;
        minute = time.minute;


        // in the last hour of the day, fire no later than just after midnight
        if (hour == 23) {
            delayToMidnight = (61 - minute) * 60 * 1000;
            if (delayToMidnight < delayMillis) {
                delayMillis = delayToMidnight;
            }
        } else {
            if (delayMillis != intervalMillis) {
                delayMillis = intervalMillis;
            }
        }
    }

    public void cancelMessage() {
        timerHandler.removeMessages(1, this);
    }


    /**
     * Cancels before posting, so only one timeout of this scheduler is pending.
     */
    public void setInterval(long interval) {
        intervalMillis = interval;
        delayMillis = intervalMillis;
        adjustInterval();
        cancelMessage();
        scheduleMessage();
    }


    public void onTimeout() {
        owner.onScheduleTimeout();
    }
}
