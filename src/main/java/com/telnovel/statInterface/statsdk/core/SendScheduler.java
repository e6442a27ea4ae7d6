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
     * Each calling thread gets its own Handler, all bound to the main looper. removeMessages(1)
     * only reaches messages posted through the calling thread's handler, and it drops every code-1
     * message there, whichever scheduler posted it.
     */
    private static final ThreadLocal<Handler> timerHandler = new ThreadLocal<Handler>() {
        protected Handler createHandler() {
            return new Handler(Looper.getMainLooper()) {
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
        }


        @Override
        protected Handler initialValue() {
            return createHandler();
        }
    };


    public SendScheduler(StatController statController, Context context) {
        this.owner = statController;
        this.context = context;


    }

    private void scheduleMessage() {
        Message msg = timerHandler.get().obtainMessage(1, this);
        timerHandler.get().sendMessageDelayed(msg, delayMillis);
    }

    private void rescheduleMessage() {
        Message msg = timerHandler.get().obtainMessage(1, this);
        timerHandler.get().sendMessageDelayed(msg, delayMillis);
    }

    /**
     * delayMillisecond holds the current minute. At 23:40 with a one-hour interval, (61 - 40) * 60
     * * 1000 = 1 260 000 ms, which is below 3 600 000, so the next timeout lands at 00:01. Outside
     * hour 23 the delay returns to intervalMillis.
     */
    private void adjustInterval() {
        long hour = 0;
        long delayMinute = 0;
        long delayMillisecond = 0;
        Time time = new Time();
        time.setToNow();
        hour = time.hour;
        delayMillisecond = time.minute;


        // in the last hour of the day, fire no later than just after midnight
        if (hour == 23) {
            delayMinute = (61 - delayMillisecond) * 60 * 1000;
            if (delayMinute < delayMillis) {
                delayMillis = delayMinute;
            }
        } else {
            if (delayMillis != intervalMillis) {
                delayMillis = intervalMillis;
            }
        }
    }

    public void cancelMessage() {
        Handler handler = timerHandler.get();
        handler.removeMessages(1);
    }


    /**
     * Cancels before posting, so only one timeout is pending on this thread's handler.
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
