/*
 * Stand-in for the phone the app is installed on, in the order a phone keeps: the app's normal
 * permissions are granted at install, and the camera, the gallery, free storage in one external
 * storage root (holding the apps' external files) and the device id (ANDROID_ID) are there before
 * the app starts. Robolectric creates this application in the app's place (robolectric.properties);
 * it grants those permissions, installs the stand-in camera (FrameSource) and gallery (Gallery),
 * sets up the storage and the id, then runs the app's own start. As a phone, it starts FileDownloader's
 * download service when FileDownloader binds it (Robolectric starts no bound service); its device
 * configuration (OpenGL ES 3.0) is ShadowDeviceActivityManager's.
 */
package com.calmerel.stubdevice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.calmerel.sucailib.application.App;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class DeviceApplication extends App {
    private IBinder downloads;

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
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB of 4 kB blocks, all free
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e27b84d60");
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        ComponentName download = new ComponentName(this, FileDownloadService.SeparateProcessService.class);
        if (!download.equals(service.getComponent())) return super.bindService(service, connection, flags);
        new Handler(Looper.getMainLooper()).post(() -> { // FileDownloader binds from its own threads; a service starts on the main thread
            if (downloads == null) {
                downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service);
                Shadows.shadowOf(this).setComponentNameAndServiceForBindService(download, downloads);
                // its own process has its own message flow, which the service's handler takes; the app's, here the
                // same one, stays with the app's receiver, or the service's messages would go round between them
                MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
            }
            DeviceApplication.super.bindService(service, connection, flags);
        });
        return true;
    }
}
