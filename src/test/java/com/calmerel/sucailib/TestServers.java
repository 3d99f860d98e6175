package com.calmerel.sucailib;

import android.os.Looper;

import com.calmerel.stubserver.StubServers;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once per JVM (a system property marks them, as each Robolectric sandbox has its own statics). */
public final class TestServers {
    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("stubserver.running") != null) return;
        // The JDK's TLS server reads its named groups once, through the first EC provider; Robolectric's
        // Conscrypt (first in line) refuses binary-field curves, so they are read with it set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, null, null);
        tls.createSSLEngine();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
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
