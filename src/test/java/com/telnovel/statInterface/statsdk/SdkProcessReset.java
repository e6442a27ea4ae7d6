package com.telnovel.statInterface.statsdk;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * Each test is a new start of the app, so the stats SDK starts as in a new process: before the
 * test's Application initializes it, the SDK forgets the singletons that hold the previous test's
 * context (its stat thread is quit). And CrashHandler, which ends the app's process after storing
 * a crash, does not end the test JVM: its exit is refused, the crashed thread ends.
 * Registered for every Robolectric test through META-INF/services; the plugin may be loaded
 * outside the sandbox, so the SDK's classes are reached through the sandbox's class loader (the
 * thread's context class loader).
 */
public class SdkProcessReset implements TestEnvironmentLifecyclePlugin {

    private static final String[] SINGLETONS = {
            "core.StatSdkThread#instance", "core.StatsAgent#instance", "core.CrashHandler#instance",
            "storage2.PrefsStore#instance", "storage.StatDbHelper#instance", "util.DeviceInfo#instance",
            "util.DeviceUtil#instance", "core.HeaderBuilder#headerCache", "core.HeaderBuilder#appInfo",
            "core.HeaderBuilder#deviceInfo", "core.HeaderBuilder#networkInfo"};

    private static boolean exitGuarded;

    @Override
    public void onSetupApplicationState() {
        guardExit();
        reset();
    }

    private static synchronized void guardExit() {
        if (exitGuarded) {
            return;
        }
        exitGuarded = true;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().equals("com.telnovel.statInterface.statsdk.core.CrashHandler")) {
                        throw new SecurityException("a crash ends the app's process, not the test JVM");
                    }
                }
            }
        });
    }

    public static void reset() {
        try {
            Object thread = field("core.StatSdkThread#instance").get(null);
            if (thread != null) {
                thread.getClass().getMethod("quit").invoke(thread);
                ((Thread) thread).join(5000);
            }
            for (String name : SINGLETONS) {
                field(name).set(null, null);
            }
            field("core.HeaderBuilder#initialized").setBoolean(null, false);
            load("data.store.EventRecorder").getMethod("clear").invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName("com.telnovel.statInterface.statsdk." + name, true,
                Thread.currentThread().getContextClassLoader());
    }

    private static Field field(String name) throws ReflectiveOperationException {
        String[] parts = name.split("#");
        Field f = load(parts[0]).getDeclaredField(parts[1]);
        f.setAccessible(true);
        return f;
    }
}
