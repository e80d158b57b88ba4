/*
 * Holds helpers the Robolectric tests share. resetStatics clears the app's process-wide state
 * between tests, get and set reach private fields by reflection, and idleUntil and waitUntil poll
 * a condition while pumping the main looper. AppTrafficStats is a shadow that tests can install in
 * place of TrafficStats.
 */
package com.dornelor.speed.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.TrafficStats;
import android.os.Looper;

import com.android.client.AndroidSdk;
import com.dornelor.speed.test.floatwindow.FloatWindowManager;
import com.dornelor.speed.test.task.SpeedTestTask;
import com.dornelor.speed.test.util.FontManager;
import com.dornelor.speed.test.util.SharedPrefs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: clearing the app's statics and waiting on its threads. */
public final class TestSupport {
    /** The app keeps objects in statics, which outlive a test's application: call after each test. */
    public static void resetStatics() throws Exception {
        set(SharedPrefs.class, "preferences", null);
        set(FloatWindowManager.class, "instance", null);
        FontManager.instance = null;
        SpeedTestTask.cancelled = false;
        AndroidSdk.calls.clear();
        AndroidSdk.gdpr = false;
        AndroidSdk.extraData = "{}";
    }

    /**
     * Looks only at fields declared on the target's own runtime class; an inherited field throws
     * NoSuchFieldException.
     */
    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Writes a static field, so the object passed to field.set is null; a private field is opened
     * first.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, its clock going on with real time, until done holds. */
    public static void idleUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
        waitUntil(done, timeoutMillis, Duration.ofMillis(20));
    }

    /** As idleUntil, but the looper's clock moves on by step each round (zero: it stands still). */
    public static void waitUntil(Callable<Boolean> done, long timeoutMillis, Duration step) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any wait, so one already true returns at once; an
        // exception thrown by it ends the wait.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real-time pause gives background threads time to post their results before the
            // looper runs them.
            Thread.sleep(20);
            // idleFor runs only tasks due within step; with Duration.ZERO, delayed posts stay
            // pending and only tasks already due run.
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    /** Robolectric's TrafficStats has no per-app counts; this one has them, so totals are read. */
    @Implements(TrafficStats.class)
    public static class AppTrafficStats extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Both per-app counts read as zero for any uid.
            return 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }
}
