package com.calmerel.sucailib;

import android.os.Looper;

import com.calmerel.base.utils.SPutils;
import com.calmerel.stubserver.SdkCloud;
import com.calmerel.stubserver.StubServers;
import com.calmerel.sucailib.api.AppApi;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once per JVM (a system property marks them, as each Robolectric sandbox has its own statics). */
public final class TestServers {
    private static StubServers servers;

    private TestServers() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("stubserver.running") != null) return;
        servers = StubServers.start(new File(System.getProperty("stubserver.dir", "stubs")));
        System.setProperty("stubserver.running", "true");
    }

    /** The SDK cloud stand-in of the servers this sandbox started: what the SDK uploaded to it. */
    public static SdkCloud sdkCloud() {
        return servers.sdkCloud();
    }

    /** Starts the servers and logs in as the seeded admin, storing the token as LoginActivity does. */
    public static void logInAsAdmin() throws Exception {
        start();
        Map<String, String> form = new HashMap<>();
        form.put("username", "admin");
        form.put("password", "admin123");
        SPutils.put("token", AppApi.getInstanceWithoutCache().loginAD(form).blockingFirst().getData().getAccess_token());
    }

    /** Runs the main looper in 50 ms steps until the condition holds, for at most 60 s of wall time. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Runs the main looper until the latest toast says text. */
    public static void toastIs(String text) throws InterruptedException {
        try {
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast " + text + ", last was " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper 2 s more, by when a further upload would have answered, then tells how many toasts were shown. */
    public static int toastCountOnceSettled() throws InterruptedException {
        long settled = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        return ShadowToast.shownToastCount();
    }

    /** Runs the main looper until a toast of this test has said text. */
    public static void toastShown(String text) throws InterruptedException {
        idleUntil(() -> ShadowToast.showedToast(text));
    }
}
