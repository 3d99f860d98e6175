/*
 * Stand-in for the phone the app is installed on, in the order a phone keeps: the app's normal
 * permissions are granted at install and the camera is there before the app starts. Robolectric
 * creates this application in the app's place (robolectric.properties); it grants those
 * permissions, installs the stand-in camera (FrameSource), then runs the app's own start.
 */
package com.calmerel.stubdevice;

import android.Manifest;

import com.calmerel.sucailib.application.App;

import org.robolectric.Shadows;

public class DeviceApplication extends App {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        FrameSource.installCamera(this);
        super.onCreate();
    }
}
