/*
 * Stand-in for the phone the app is installed on, in the order a phone keeps: the app's normal
 * permissions are granted at install, and the camera and the gallery are there before the app
 * starts. Robolectric creates this application in the app's place (robolectric.properties); it
 * grants those permissions, installs the stand-in camera (FrameSource) and gallery (Gallery), then
 * runs the app's own start.
 */
package com.calmerel.stubdevice;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import com.calmerel.sucailib.application.App;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public class DeviceApplication extends App {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        FrameSource.installCamera(this);
        Gallery gallery = new Gallery();
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        gallery.attachInfo(this, media);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        super.onCreate();
    }
}
