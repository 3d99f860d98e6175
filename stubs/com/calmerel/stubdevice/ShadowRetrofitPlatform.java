/*
 * Stand-in for the phone's runtime as Retrofit sees it: on a phone (Dalvik/ART) Retrofit takes its
 * Android platform, which hands the callback of every enqueued call to the main thread, one after
 * another; on the JVM under Robolectric it would call back at once on OkHttp's threads, side by
 * side. A Robolectric shadow of retrofit2.Platform (instrumented, robolectric.properties) that
 * gives the Android platform.
 */
package com.calmerel.stubdevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected static Object findPlatform() throws ClassNotFoundException {
        return ReflectionHelpers.callConstructor(Class.forName("retrofit2.Platform$Android"));
    }
}
