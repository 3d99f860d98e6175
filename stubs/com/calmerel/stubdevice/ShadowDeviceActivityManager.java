/*
 * Stand-in for the phone's device configuration (ActivityManager.getDeviceConfigurationInfo), which
 * ARSceneActivity reads before it opens the AR scene: the phone has OpenGL ES 3.0. Every
 * ActivityManager (each context has its own) starts with it; the rest is Robolectric's.
 */
package com.calmerel.stubdevice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected void __constructor__(Context context, Handler handler) {
        super.__constructor__(context, handler);
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        setDeviceConfigurationInfo(gles3);
    }
}
