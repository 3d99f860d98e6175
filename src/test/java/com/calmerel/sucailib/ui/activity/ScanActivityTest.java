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
import com.calmerel.stubdevice.FrameSource;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.widget.ScanTipDialog;
import com.google.ar.core.ArCoreApk;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 3, 4, 5 and 23 on the scan screens: permissions, SDK prompts, the AR plugin check, and a
 * found light opening the AR screen (the visitor's) or binding the saved display (the admin's).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    Application app;

    @Before
    public void device() throws Exception {
        TestServers.start();
        app = RuntimeEnvironment.getApplication();
        // what a device gives an installed app: its normal permissions, a camera, and drawing over other apps
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        FrameSource.installCamera(app);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void releaseTheSdk() { // a static singleton, which outlives each test's application
        FrameSource.clear();
        QuicmoManager.stop();
        QuicmoManager.releaseQuicmo();
    }

    /** The device's AR plugin state, as ArCoreApk answers it. */
    @Implements(ArCoreApk.class)
    public static class ShadowArCoreApk {
        static ArCoreApk.Availability availability = ArCoreApk.Availability.SUPPORTED_INSTALLED;

        @Implementation
        protected ArCoreApk.Availability checkAvailability(Context context) {
            return availability;
        }
    }

    ActivityController<ScanActivity> scan() {
        QuicmoManager.initQuicmo(app); // as App.onCreate does on a device, with the normal permissions given at install
        return Robolectric.buildActivity(ScanActivity.class).setup();
    }

    @Test
    public void aVisitorsScanOpensTheArScreenWithTheLightsIdAndPose() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f)); // light 100001, 750 mm ahead
        ScanActivity a = scan().get();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent ar = shadowOf(a).getNextStartedActivity();
        assertEquals(ARSceneActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals("100001", ar.getStringExtra("quicmoId"));
        assertEquals(0, ar.getIntExtra("sceneState", -1));
        assertEquals(750f, ar.getFloatExtra("pz", 0), 10f); // mm
        ARSceneActivity scene = ARSceneActivityTest.open(ar);
        idleUntil(() -> scene.getNodeMap().size() == 2); // the light's default display: its signage and ball
    }

    @Test
    public void withoutOverlaysTheSettingsPageComesFirstThenTheArScreen() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        ShadowSettings.setCanDrawOverlays(false);
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f));
        ScanActivity a = scan().get();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(ARSceneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLightInFiveSecondsPointsToTheGuide() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        scan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("请看指引轮播图"));
    }

    @Test
    public void refusedPermissionsAreListedAndTheButtonOpensTheAppsSettings() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ScanActivity a = scan().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ScanTipDialog tip = a.getTipDialog();
        assertTrue(tip.isShowing());
        assertEquals("权限获取", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        RecyclerView rows = tip.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("相机", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("电话", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        tip.findViewById(R.id.confirmBtn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void anSdkStatusIsShownOnlyWhenItChanges() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<ScanActivity> c = scan(); // the SDK answers INTERNET_ANOMALY to each start
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("当前网络异常，请检查网络设置"));
        ShadowToast.reset();
        c.pause().resume(); // scans again: the same code
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("当前网络异常，请检查网络设置"));
    }

    @Test
    @Config(shadows = ShadowArCoreApk.class)
    public void aFoundLightChecksTheArPluginAndOffersToInstallIt() throws Exception {
        shadowOf(app).grantPermissions(ASKED);
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f));
        ShadowArCoreApk.availability = ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
        ActivityController<ScanActivity> c = scan();
        ScanActivity a = c.get();
        toastShown("您的机型" + TDevice.getSystemModel() + "不支持AR体验，请您谅解。");

        ShadowArCoreApk.availability = ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED;
        c.pause().resume(); // back on the scan screen, the light is found again
        idleUntil(() -> a.getInstallDialog() != null && a.getInstallDialog().isShowing());
        assertEquals("您需要下载谷歌AR插件，才能体验AR效果。",
                ((TextView) a.getInstallDialog().findViewById(R.id.titleLabel)).getText().toString());
        a.getInstallDialog().findViewById(R.id.confirm).performClick(); // downloads the plugin from files.example
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent installer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.calmerel.msubway.fileprovider", installer.getData().getAuthority());
        assertFalse(a.getInstallDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity()); // and the AR screen is not opened
    }

    @Test
    public void anAdminsScanBindsTheSavedDisplayToTheFoundLightAndShowsIt() throws Exception {
        shadowOf(app).grantPermissions(ASKED); // on the scan screen before the admin logged in
        String sceneId = ARSceneActivityTest.savedDisplay("站厅展示");
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f)); // light 100001
        QuicmoManager.initQuicmo(app);
        Intent saved = new Intent(app, AdministratorScanActivity.class).putExtra("sceneId", sceneId).putExtra("sceneState", 1);
        AdministratorScanActivity a = Robolectric.buildActivity(AdministratorScanActivity.class, saved).setup().get();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        ARSceneActivity ar = ARSceneActivityTest.open(shadowOf(a).getNextStartedActivity());
        idleUntil(() -> !ar.getNodeMap().isEmpty());
        assertTrue(AppApi.getInstanceWithoutCache().getSceneByLid("100001").blockingFirst().getData().stream()
                .anyMatch(scene -> sceneId.equals(scene.getSceneId())));
    }
}
