package com.calmerel.sucailib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers once per JVM, in a process of their own: inside Robolectric's sandbox
 * the server side of TLS would meet the sandbox's security provider. They are started when nothing
 * answers on their address yet.
 */
public final class TestServers {
    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) return; // started before in this JVM (or by another run on this machine)
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.calmerel.stubserver.StubServers", System.getProperty("stubserver.dir", "stubs"))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (long end = System.currentTimeMillis() + 90000; !listening() && System.currentTimeMillis() < end; ) {
            assertTrue("stand-in servers stopped", p.isAlive());
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.2", 443), 500);
            return true;
        } catch (Exception no) {
            return false;
        }
    }

    /** Runs the main looper in 50 ms steps until the condition holds, for at most 60 s of wall time (the machine is shared). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
