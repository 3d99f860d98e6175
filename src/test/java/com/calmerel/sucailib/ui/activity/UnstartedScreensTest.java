/*
 * Starts screens and fragments that the app does not open by itself, each the way its host would,
 * and checks them against the test servers. The tests cover the scan screen's update dialog, the
 * theme page's picture uploads and the map's handling of a location fix. They also cover the home
 * screen storing user data, the SDK debug page, a share test page, two fragments hosted alone, and
 * the AR screen returning to scanning. The servers start once for the class, and only tests that
 * need an account call login. host lets a fragment run inside a bare AppCompatActivity.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastCountOnceSettled;
import static com.calmerel.sucailib.TestServers.toastIs;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.pick;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.picture;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.storedPictureSize;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.uploadFailed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.utils.SPutils;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.fragment.LibrarysFragment;
import com.calmerel.sucailib.ui.fragment.ShowFragment;
import com.calmerel.sucailib.ui.fragment.SubLibraryFragment;
import com.calmerel.sucailib.ui.model.ThemeRes;
import com.calmerel.sucailib.ui.model.VersionBean;
import com.calmerel.sucailib.ui.widget.UpdateDialog;
import com.calmerel.sucailib.widget.ScalableImageView;
import com.qiniu.android.storage.UploadManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The screens and parts that nothing in the app opens, started as their host would start them. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
    /**
     * The application whose package manager and permissions the tests change through Robolectric
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        TestServers.start();
    }

    /** Logs in as LoginActivity does: the token and the user name are stored. */
    private static void login() throws Exception {
        TestServers.logInAsAdmin();
        SPutils.put("KEY_USERNAME", "admin");
    }

    /**
     * The AppCompat theme is set before setup, because setup runs onCreate and AppCompat views
     * need such a theme when inflated. commitNow adds the fragment synchronously, so its view
     * exists once this returns.
     */
    private static <F extends Fragment> F host(F fragment) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = c.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void job25_aNewerVersionIsOfferedAndDownloadedToTheInstaller() throws Exception {
        // The installed version is set below the server's 1.0.0 so the scan screen offers the
        // update. KEY_VERSION is emptied so no version stored by an earlier ignore affects the
        // offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        SPutils.put("KEY_VERSION", "");
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The version check is asynchronous, so the test waits until the latest dialog is the
        // update dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.0.0", ((TextView) d.findViewById(R.id.version)).getText().toString());
        d.findViewById(R.id.updateNow).performClick();
        idleUntil(() -> !d.isShowing());
        Intent n;
        // Started activities without a MIME type are skipped. If the queue runs out, n is null and
        // the assertion fails with a NullPointerException.
        do n = shadowOf(a).getNextStartedActivity(); while (n != null && n.getType() == null);
        // This type hands the downloaded file to the package installer.
        assertEquals("application/vnd.android.package-archive", n.getType());
    }

    @Test
    public void job25_aBadUrlStopsWithItsMessageAndIgnoreStoresTheVersion() {
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Built directly with an empty download URL instead of waiting for the server's answer.
        UpdateDialog d = new UpdateDialog(a, new VersionBean("2.0.0", "", false, ""));
        d.show();
        d.findViewById(R.id.updateNow).performClick();
        assertEquals("下载路径为空", ShadowToast.getTextOfLatestToast());
        // The URL is now present but uses the ftp scheme, which gets the second refusal.
        d.setModel(new VersionBean("2.0.0", "ftp://files.example/a.apk", false, ""));
        d.findViewById(R.id.updateNow).performClick();
        assertEquals("下载路径不是正确路径", ShadowToast.getTextOfLatestToast());
        // Ignoring stores the offered version under KEY_VERSION and closes the dialog.
        d.findViewById(R.id.ignorTop).performClick();
        assertEquals("2.0.0", SPutils.getString("KEY_VERSION"));
        assertFalse(d.isShowing());
    }

    @Test
    public void job26_aSplashThenAScanPagePicturePickedInOneVisitAreUploadedAndSaved() throws Exception {
        login();
        // Storage permissions are granted up front so picking a picture asks the user nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SetThemeActivity a = Robolectric.buildActivity(SetThemeActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        File splash = picture("splash.png", 360, 640);
        pick(a, R.id.splashThumb, splash);
        toastIs("修改启动页成功！");
        // The screen's index page matches what the server now returns for the theme.
        assertEquals(a.getIndexPage(), AppApi.getInstanceWithoutCache().getTheme().blockingFirst().getData().getIndexPage());
        assertFalse(a.getIndexPage().isEmpty());
        // The local path is cached under the user name plus "KEY_INDEXPAGE". With "admin" stored
        // by login that key is "adminKEY_INDEXPAGE".
        assertEquals(splash.getPath(), SPutils.getString("adminKEY_INDEXPAGE"));
        pick(a, R.id.scanThumb, picture("scan.png", 300, 500));
        toastIs("修改扫描页成功！");
        assertEquals(toasts + 2, toastCountOnceSettled()); // one success toast per page
        ThemeRes saved = AppApi.getInstanceWithoutCache().getTheme().blockingFirst().getData();
        // The stored pictures are fetched from the CDN and keep the sizes they were made with, 360
        // by 640 and 300 by 500.
        assertEquals("360x640", storedPictureSize("http://cdn.web.example/" + saved.getIndexPage()));
        assertEquals("300x500", storedPictureSize("http://cdn.web.example/" + saved.getScanPage()));

        // System.setProperty returns the previous value, kept in storage and put back at the end.
        String storage = System.setProperty(UploadManager.UPLOAD_URL_SETTING, "http://127.0.0.1:9/"); // the network drops
        pick(a, R.id.scanThumb, picture("scan2.png", 300, 500));
        uploadFailed();
        // After the failed upload no dialog stays on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        System.setProperty(UploadManager.UPLOAD_URL_SETTING, storage);
    }

    @Test
    public void job27_aLocationFixPlacesTheLightOnTheMap() throws Exception {
        // The map reads the light's id from "quicmoId" and a float from "px".
        Intent intent = new Intent(app, MapActivity.class).putExtra("quicmoId", "100001").putExtra("px", 1f);
        Robolectric.buildActivity(MapActivity.class, intent).setup(); // no location permission yet
        // Without location permission the latest dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A screen destroyed before any fix must leave no location listener registered.
        MapActivity left = Robolectric.buildActivity(MapActivity.class, intent).setup().destroy().get(); // left before a fix
        assertTrue(shadowOf(left.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        MapActivity a = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        LocationManager lm = (LocationManager) a.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.475);
        fix.setLatitude(31.23);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current wall clock and elapsed-realtime time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // The map image only exists after a fix arrives, so the test waits for it.
        idleUntil(() -> a.getMapImg() != null);
        // The private fields are read by reflection and compared with a tolerance of half a pixel.
        assertEquals(500f, field(a.getMapImg(), "left"), 0.5f);
        assertEquals(400f, field(a.getMapImg(), "top"), 0.5f);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // later fixes ask for no second map
    }

    /**
     * getDeclaredField finds only fields declared on ScalableImageView itself, not on its
     * superclasses. setAccessible is needed because they are private.
     */
    private static float field(ScalableImageView v, String name) throws Exception {
        Field f = ScalableImageView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(v);
    }

    @Test
    public void job28_myHomeStoresTheUsersIdAndPhone() throws Exception {
        login();
        // userPhone is emptied so the wait below can only end once the screen has stored the phone
        // number.
        SPutils.put("userPhone", "");
        Robolectric.buildActivity(MyHomeActivity.class).setup();
        idleUntil(() -> "13800000001".equals(SPutils.getString("userPhone")));
        // The user id is stored along with the phone.
        assertEquals("u1", SPutils.getString("userId"));
    }

    @Test
    public void job29_sdkDebugPageShowsTheInfoAndArmsCapture() {
        SdkDebugActivity a = Robolectric.buildActivity(SdkDebugActivity.class).setup().get();
        a.findViewById(R.id.lookBtn).performClick();
        String info = ((EditText) a.findViewById(R.id.infoEt)).getText().toString();
        assertTrue(info, info.contains("SDK版本号：" + QuicmoManager.getProperty("VERSION")));
        // The frame index is the text between "FRAME_INDEX='" and the next single quote in the
        // SDK's info property.
        String frames = QuicmoManager.getProperty("DEBUG_QCM_GET_INFO").split("FRAME_INDEX='")[1].split("'")[0];
        String androidId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID); // the phone's
        // The info lists frame index and UUID on their own lines, with the device's ANDROID_ID
        // serving as the UUID.
        assertTrue(info, androidId != null && info.contains("\n帧索引：" + frames + "\nUUID：" + androidId + "\n"));
        a.findViewById(R.id.collectPic).performClick();
        // The collect button arms capture and reports it with a toast.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job30_theTestPageSharesToQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The package is registered as installed, so the page finds the app it shares to.
        shadowOf(app.getPackageManager()).installPackage(qq);
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        a.findViewById(R.id.btn).performClick();
        // The button's tap asks for storage permission. The request is answered directly below
        // with both permissions granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // the system's answer to the storage request
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getPackage());
        // The shared text is "hello", sent to the installed package through ACTION_SEND.
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showFragmentListsTheDisplaysAndEditsOne() throws Exception {
        login();
        // The expected row count comes from the server itself, so the test does not depend on how
        // many scenes the seed holds.
        int scenes = AppApi.getInstanceWithoutCache().getScene().blockingFirst().getData().size();
        ShowFragment f = host(new ShowFragment());
        idleUntil(() -> f.getMAdapter().getItemCount() == scenes);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        // A RecyclerView that has never been measured or laid out binds no view holders. Without
        // these two calls, findViewHolderForAdapterPosition(0) would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the first scene's id in "sceneModelId".
        assertEquals(f.getMList().get(0).getSceneId(), edit.getStringExtra("sceneModelId"));
    }

    @Test
    public void librarysFragmentFillsItsTypeTabsAndAddsOneTabPerTag() throws Exception {
        login();
        int tags = AppApi.getInstanceWithoutCache().getAllTags().blockingFirst().getData().size();
        int all = AppApi.getInstanceWithoutCache().getLibraryModels().blockingFirst().getData().size();
        LibrarysFragment f = host(new LibrarysFragment());
        // The fragment has six fixed type tabs plus one per tag. With three tags, for example, the
        // title list reaches nine.
        idleUntil(() -> f.getMTitleList().size() == 6 + tags);
        assertEquals(6 + tags, f.getMAdapter().getCount());
        // The first tab's list holds every material the server has.
        assertEquals(all, ((SubLibraryFragment) f.getFragmentList().get(0)).getMList().size());
    }

    @Test
    public void comingBackOntoTheArScreenReturnsToTheScanScreen() {
        SPutils.put("token", "");
        Intent intent = new Intent(app, ARSceneActivity.class).putExtra("quicmoId", "999999").putExtra("sceneId", "")
                .putExtra("sceneState", 0);
        ActivityController<ARSceneActivity> c = Robolectric.buildActivity(ARSceneActivity.class, intent).setup();
        // Activities started during setup are cleared, so the check below sees only what the
        // return to the screen starts.
        shadowOf(c.get()).clearNextStartedActivities();
        // Pausing then stopping, followed by restart and resume, is the lifecycle of leaving the
        // app and coming back.
        c.pause().stop(); // the app goes to the background
        c.restart().resume();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        // Besides starting the scan screen, the AR screen finishes itself.
        assertTrue(c.get().isFinishing());
    }
}
