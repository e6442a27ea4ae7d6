package com.telnovel.statInterface.statsdk.thread;

import android.os.Build;

import com.telnovel.statInterface.statsdk.util.Logger;

import java.util.concurrent.Executor;

public class Platform {
    private static final Platform INSTANCE = createPlatform();

    public static Platform getInstance() {
        Logger.d("TcStatInterfacePlatform",INSTANCE.getClass().toString());
        return INSTANCE;
    }

    /**
     * ModernPlatform is chosen when android.os.Build loads and SDK_INT is nonzero. Both classes
     * build executors the same way.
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
     * Every call creates a new ThreadPool, so each execute runs on its own executor.
     */
    public Executor getExecutor() {
        ThreadPool threadPool = new ThreadPool();
        return threadPool.getExecutor();
    }

    static class ModernPlatform extends Platform {
        public ModernPlatform() {
        }

        @Override
        public Executor getExecutor(){
            ThreadPool threadPool = new ThreadPool();
            return threadPool.getExecutor();
        }
    }
}
