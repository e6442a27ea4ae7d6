package com.telnovel.statInterface.statsdk.thread;

import android.os.Build;

import com.telnovel.statInterface.statsdk.util.Logger;

import java.util.concurrent.Executor;

public class Platform {
    private static final Platform INSTANCE = createPlatform();

    /** The one pool that every execute runs on. */
    final ThreadPool threadPool = new ThreadPool();

    public static Platform getInstance() {
        Logger.d("TcStatInterfacePlatform",INSTANCE.getClass().toString());
        return INSTANCE;
    }

    /**
     * ModernPlatform is chosen when android.os.Build loads and SDK_INT is nonzero. Both classes
     * hand out the same pool's executor.
     */
    private static Platform createPlatform() {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new ModernPlatform();
            }
        } catch (ClassNotFoundException ignored) {
        }
        return new Platform();
    }

    /**
     * Always returns null.
     */
    public Object execute(Runnable r) {
        getExecutor().execute(r);
        return null;
    }

    /**
     * Every call returns the same pool's executor, so its threads are reused.
     */
    public Executor getExecutor() {
        return threadPool.getExecutor();
    }

    static class ModernPlatform extends Platform {
        public ModernPlatform() {
        }

        @Override
        public Executor getExecutor(){
            return threadPool.getExecutor();
        }
    }
}
