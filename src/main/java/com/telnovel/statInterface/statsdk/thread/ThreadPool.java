/*
 * Builds one ThreadPoolExecutor that uses background-priority named threads and hands it out as a
 * plain Executor.
 */
package com.telnovel.statInterface.statsdk.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private final Executor executor;

    public ThreadPool() {
        ThreadFactory threadFactory = new NamedThreadFactory("paf-stat-thread-pool",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // This deque has no capacity limit, so once 4 threads are busy, further tasks wait here
        // rather than starting threads up to the maximum.
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<>();

        int core = 4;//默认设置大小
        int maximums = 6;//默认设置最大线程
        this.executor = new ThreadPoolExecutor(core,
                maximums,
                4L,
                TimeUnit.SECONDS,
                queue,
                threadFactory);
    }

    public Executor getExecutor() {
        return this.executor;
    }
}
