package com.calmerel.sucailib;

import android.os.Looper;

import com.calmerel.stubserver.StubServers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once per JVM (a system property marks them, as each Robolectric sandbox has its own statics). */
public final class TestServers {
    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("stubserver.running") != null) return;
        StubServers.start(new File(System.getProperty("stubserver.dir", "stubs")));
        System.setProperty("stubserver.running", "true");
    }

    /** Runs the main looper in 50 ms steps until the condition holds, for at most 15 s of wall time. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
