/*
 * Stand-in for the phone's order of Retrofit callbacks: on a phone Retrofit hands the callback of
 * every enqueued call to the main thread, so they run one after another; on the JVM under
 * Robolectric it would run them at once on OkHttp's threads, side by side. A Robolectric shadow of
 * retrofit2.Platform (instrumented, robolectric.properties) whose callback executor is one thread
 * of its own: one after another again. (Not the main thread itself: Robolectric's main looper runs
 * only when a test idles it, and outlives each test's application.)
 */
package com.calmerel.stubdevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    private static final Executor CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "retrofit callbacks");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return CALLBACKS;
    }
}
