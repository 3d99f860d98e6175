/*
 * Tests the scan screens on a stub device whose FrameSource feeds camera frames with a chosen
 * light in view, against test servers started once per class. Each test grants or denies the
 * permissions in ASKED before it builds the screen, because the screen requests them during setup.
 * Some tests also switch the overlay permission, the network or the AR availability answer.
 * arScreen waits for the scan screen to start its next activity and checks that it is the AR
 * screen; the admin test reads the stored placement back through transform. After each test the
 * frame source is cleared and the SDK singleton is stopped and released.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.utils.TDevice;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.stubdevice.DeviceApplication;
import com.calmerel.stubdevice.FrameSource;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ar.coordinatetransfer.WHQuicmoToARworld;
import com.calmerel.sucailib.ui.widget.ScanTipDialog;
import com.google.ar.core.ArCoreApk;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 3, 4, 5, 23 and 24 on the scan screens: permissions, SDK prompts, the AR plugin check, and a
 * found light opening the AR screen (the visitor's) or binding the saved display, placed then (the admin's).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * The six permissions the scan screen asks for. Granting all of them lets it go straight to
     * scanning, while denying some lets the refusal dialog be tested.
     */
    static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Reassigned in device() before each test, because each test gets its own application.
     */
    Application app;

    @BeforeClass
    public static void servers() throws Exception { // up before the app starts, as on a phone
        TestServers.start();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication(); // the phone (DeviceApplication): normal permissions and a camera
        // Overlays are allowed by default, so only the test that turns them off sees the settings
        // page.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void releaseTheSdk() { // a static singleton, which outlives each test's application
        // Frames stop first, then scanning stops, then the SDK is released.
        FrameSource.clear();
        QuicmoManager.stop();
        QuicmoManager.releaseQuicmo();
    }

    /** The phone, with no network when the app starts. */
    public static class OfflinePhone extends DeviceApplication {
        @Override
        public void onCreate() {
            // Clears the active network before super.onCreate, so anything the app checks while
            // starting already sees no connection.
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    /** The device's AR plugin state, as ArCoreApk answers it. */
    @Implements(ArCoreApk.class)
    public static class ShadowArCoreApk {
        /**
         * Static, so a test can set it before or between scans, and checkAvailability returns
         * whatever value is set when the screen asks.
         */
        static ArCoreApk.Availability availability = ArCoreApk.Availability.SUPPORTED_INSTALLED;

        @Implementation
        protected ArCoreApk.Availability checkAvailability(Context context) {
            return availability;
        }
    }

    ActivityController<ScanActivity> scan() {
        // setup runs the lifecycle through to resume, so the permission requests and scanning
        // begin here.
        return Robolectric.buildActivity(ScanActivity.class).setup();
    }

    /** The AR screen that the scan screen opens: the light's id. */
    static Intent arScreen(Activity scan) throws InterruptedException {
        // Waits with peek so the intent is not consumed, then takes it with
        // getNextStartedActivity, so the next call waits for a new start.
        idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent ar = shadowOf(scan).getNextStartedActivity();
        assertEquals(ARSceneActivity.class.getName(), ar.getComponent().getClassName());
        return ar;
    }

    @Test
    public void aVisitorsScanFromTheStartShowsTheLightsDisplayWhereTheLightIs() throws Exception {
        shadowOf(app).grantPermissions(ASKED); // allowed when the scan screen asks
        // Shown before the splash starts, so the scanner sees the light in its first frames.
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f)); // light 100001, 750 mm ahead
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // agrees
        // One second of main-looper time lets the splash's delayed step start the scan screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Builds the scan screen from the intent the splash started, so it carries whatever extras
        // the splash set.
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Intent ar = arScreen(c.get());
        assertEquals("100001", ar.getStringExtra("quicmoId"));
        // The visitor's path passes sceneState 0, while the admin test builds its intent with 1.
        assertEquals(0, ar.getIntExtra("sceneState", -1));
        ARSceneActivity scene = ARSceneActivityTest.open(ar);
        idleUntil(() -> scene.getNodeMap().size() == 2); // the light's default display: its signage and ball
        Camera phone = scene.getArSceneView().getScene().getCamera();
        float[] light = WHQuicmoToARworld.getInstance().getQuicmo2ARcoreRT().data; // the light's frame in the AR world
        // Elements 12, 13 and 14 of the column-major 4x4 matrix are its translation. The light
        // must be 0.75 m from the camera, within 2 cm.
        assertEquals(0.75, Vector3.subtract(new Vector3(light[12], light[13], light[14]), phone.getWorldPosition()).length(), 0.02);
        for (Nodes node : scene.getNodeMap().values()) { // (0,-1.5,-2) and (1.5,-1,-3) in the light's frame: ahead
            // Rotating the offset by the inverse camera rotation expresses it in camera
            // coordinates, so each node must lie farther ahead than the light.
            Vector3 at = Quaternion.rotateVector(phone.getWorldRotation().inverted(), Vector3.subtract(node.getWorldPosition(), phone.getWorldPosition()));
            assertTrue(at.toString(), Float.isFinite(at.length()) && at.z < -0.75); // in the phone's view, which looks along -z
        }

        scene.finish(); // back to the scan screen, and to another light
        // Pausing and resuming restarts scanning, now with only the second light in the frames.
        c.pause();
        FrameSource.clear();
        FrameSource.show(new FrameSource.Light(0xABCD, 0.3f, 0.5f, 0.1f)); // light 100002
        c.resume();
        assertEquals("100002", arScreen(c.get()).getStringExtra("quicmoId"));
    }

    @Test
    public void withoutOverlaysTheSettingsPageComesFirstThenTheArScreen() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        ShadowSettings.setCanDrawOverlays(false);
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f));
        ScanActivity a = scan().get();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The settings page is started for a result, and the AR screen waits until that result
        // arrives.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result is delivered, so the screen's check after
        // the result passes and it opens the AR screen at once.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(ARSceneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLightInFiveSecondsPointsToTheGuide() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        scan();
        // With no light shown, five seconds of looper time is enough to bring up the guide toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("请看指引轮播图"));
    }

    @Test
    public void refusedPermissionsAreListedAndTheButtonOpensTheAppsSettings() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        // Grants everything and then denies two, so only camera and phone state are missing, and
        // they are requested in ASKED order.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ScanActivity a = scan().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        // Robolectric does not answer the request by itself, so the test delivers the denial
        // through the callback with the same request code.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ScanTipDialog tip = a.getTipDialog();
        assertTrue(tip.isShowing());
        assertEquals("权限获取", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        RecyclerView rows = tip.findViewById(R.id.recyclerView);
        // The dialog has one row per refused permission, in request order.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("相机", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("电话", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        tip.findViewById(R.id.confirmBtn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The button targets this app's own details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    @Config(application = OfflinePhone.class)
    public void anSdkStatusIsShownOnlyWhenItChanges() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        ActivityController<ScanActivity> c = scan(); // the SDK's start reports its init's INTERNET_ANOMALY
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("当前网络异常，请检查网络设置"));
        ShadowToast.reset();
        // Pausing and resuming scans again and gets the same status. The toasts were reset
        // beforehand, so this assert sees only a repeated toast.
        c.pause().resume(); // scans again: the same code
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("当前网络异常，请检查网络设置"));
    }

    @Test
    @Config(shadows = ShadowArCoreApk.class)
    public void aFoundLightChecksTheArPluginAndOffersToInstallIt() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f));
        // Set before setup, so the first found light gets the unsupported answer, which brings a
        // toast naming the device model instead of the install dialog.
        ShadowArCoreApk.availability = ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
        ActivityController<ScanActivity> c = scan();
        ScanActivity a = c.get();
        toastShown("您的机型" + TDevice.getSystemModel() + "不支持AR体验，请您谅解。");

        ShadowArCoreApk.availability = ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED;
        c.pause().resume(); // back on the scan screen, the light is found again
        // The install dialog may not exist yet, so it is checked for null before isShowing.
        idleUntil(() -> a.getInstallDialog() != null && a.getInstallDialog().isShowing());
        assertEquals("您需要下载谷歌AR插件，才能体验AR效果。",
                ((TextView) a.getInstallDialog().findViewById(R.id.titleLabel)).getText().toString());
        a.getInstallDialog().findViewById(R.id.confirm).performClick(); // downloads the plugin from files.example
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent installer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The package reaches the installer through a FileProvider content URI with this
        // authority, and the intent's type marks it as an APK.
        assertEquals("com.calmerel.msubway.fileprovider", installer.getData().getAuthority());
        assertFalse(a.getInstallDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity()); // and the AR screen is not opened
    }

    @Test
    public void anAdminsScanBindsTheSavedDisplayToTheFoundLightAndPlacesIt() throws Exception {
        shadowOf(app).grantPermissions(ASKED); // on the scan screen before the admin logged in
        // Saves a display through ARSceneActivityTest's helper before the scan, so the admin
        // screen has a sceneId to bind.
        String sceneId = ARSceneActivityTest.savedDisplay("站厅展示");
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f)); // light 100001
        Intent saved = new Intent(app, AdministratorScanActivity.class).putExtra("sceneId", sceneId).putExtra("sceneState", 1);
        AdministratorScanActivity a = Robolectric.buildActivity(AdministratorScanActivity.class, saved).setup().get();
        ARSceneActivity ar = ARSceneActivityTest.open(arScreen(a));
        // The admin scan screen finishes itself once it hands over to the AR screen.
        assertTrue(a.isFinishing());
        idleUntil(() -> !ar.getNodeMap().isEmpty() && ar.getIndexAdapter() != null);
        // Read after the nodes appear, so before holds the placement stored by the binding, and
        // the move below is measured from it.
        double[][] before = transform(sceneId);
        // Calling the listener for position 0 selects the first item without needing a row view.
        ar.getIndexAdapter().getOnItemClickListener().onItemClick(ar.getIndexAdapter(), null, 0);
        ARSceneActivityTest.moveSelectedAlongX(ar);
        double[][] moved = transform(sceneId); // the moved placement in the light's frame, not zeros
        // The translation column (index 3 of the first three rows) must have moved 0.1 within 1
        // cm. The first column keeps length 1, so the rotation part stays unit length.
        assertEquals(0.1, Math.hypot(Math.hypot(moved[0][3] - before[0][3], moved[1][3] - before[1][3]), moved[2][3] - before[2][3]), 0.01);
        assertEquals(1, Math.hypot(Math.hypot(moved[0][0], moved[1][0]), moved[2][0]), 0.01);
    }

    /** What the backend keeps of the display's first item, bound to light 100001. */
    static double[][] transform(String sceneId) {
        // Fetches the scenes bound to light 100001, keeps the one with this id and returns its
        // first model's transform. get() throws if that scene is not bound to this light.
        return AppApi.getInstanceWithoutCache().getSceneByLid("100001").blockingFirst().getData().stream()
                .filter(scene -> sceneId.equals(scene.getSceneId())).findFirst().get().getArModels().get(0).getTransform();
    }
}
