/*
 * Creates threads named prefix-N, with N counting from 0 for each factory, that set their Android
 * thread priority when they start running.
 */
package com.telnovel.statInterface.statsdk.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter;
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.threadCounter = new AtomicInteger();
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, this.namePrefix + "-" + this.threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // Set inside run because setThreadPriority applies to the calling thread, which
                // here is the new thread itself.
                android.os.Process.setThreadPriority(NamedThreadFactory.this.priority);
                super.run();
            }
        };
    }
}
