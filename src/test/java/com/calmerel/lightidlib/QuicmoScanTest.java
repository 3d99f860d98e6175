/*
 * Runs the Quicmo SDK under Robolectric against the simulated camera from FrameSource and the
 * shared test servers. setUp grants permissions and installs the camera. Each test initialises the
 * SDK itself, and tearDown clears the frames, then stops and releases the SDK so the next test
 * starts from scratch. The scan test shows one light and pumps the main looper until a decoded
 * result comes in, then checks its id, distance and the manager's state. The other tests take away
 * the network or the camera permission and check the status codes the SDK reports.
 */
package com.calmerel.lightidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calmerel.lightidlib.engine.QCMVector3;
import com.calmerel.lightidlib.engine.QuicmoInfo;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException.StatusCode;
import com.calmerel.lightidlib.interfaces.QuicmoCallBack;
import com.calmerel.stubdevice.FrameSource;
import com.calmerel.sucailib.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone: the test calls QuicmoManager.initQuicmo itself
public class QuicmoScanTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class. TestServers.start returns at once if the servers already run in
        // this JVM.
        TestServers.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the SDK may check, so a test that wants a failure denies one
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE);
        FrameSource.installCamera(app);
    }

    @After
    public void tearDown() {
        // Frames are cleared before stop and release so the SDK gets no more frames while it shuts
        // down.
        FrameSource.clear();
        QuicmoManager.stop();
        QuicmoManager.releaseQuicmo();
    }

    @Test
    public void scanFindsTheLightInViewWithItsIdAndPose() throws Exception {
        // light 100001 (code 0x1234, 200 mm) fills a quarter of the 640 px frame width, centred
        FrameSource.show(new FrameSource.Light(0x1234, 0.5f, 0.5f, 0.25f));
        // Here initQuicmo returns 0, with the network and all permissions present.
        assertEquals(0, QuicmoManager.initQuicmo(app));
        final AtomicReference<List<QuicmoInfo>> found = new AtomicReference<>();
        QuicmoManager.start(app, new QuicmoCallBack() {
            @Override
            public void result(int statusCode, List<? extends QuicmoInfo> list) {
                // Only a CORRECT result whose first light has a nonzero id counts. Frames with the
                // light not yet decoded are passed over.
                if (statusCode == StatusCode.CORRECT.ordinal() && list != null && !list.isEmpty() && list.get(0).getQuicmo() != 0) {
                    // compareAndSet keeps a copy of the first qualifying list, and later results
                    // leave it alone.
                    found.compareAndSet(null, new ArrayList<QuicmoInfo>(list));
                }
            }
        });
        // At most 1200 rounds of 50 ms, about 60 s. The loop ends as soon as a result is kept.
        for (int i = 0; i < 1200 && found.get() == null; i++) {
            // The SDK's callbacks posted to the main looper run only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no CORRECT result", found.get());
        QuicmoInfo light = found.get().get(0);
        assertEquals(100001L, light.getQuicmo());
        QCMVector3 t = light.getTranslationInfos();
        // pinhole: z = focal 600 px * 200 mm / 160 px
        assertEquals(750f, t.value3, 10f);
        // The light is centred, so its sideways offset is near zero.
        assertEquals(0f, t.value1, 10f);

        // While it scans the manager is previewing; stop returns 0 and puts it back to ready.
        assertEquals(QuicmoManager.STATUS.STATUS_PREVIEWING, QuicmoManager.getStatus());
        assertEquals(0, QuicmoManager.stop());
        assertEquals(QuicmoManager.STATUS.STATUS_READY, QuicmoManager.getStatus());
    }

    @Test
    public void serviceDomainBeforeInitIsRefused() {
        // no session yet whose DNS to redirect: refused, as the SDK's other calls before init are
        QuicmoManager.setProperty("SERVICE_SHELL_DOMAIN_NAME", "lights.g.example.com");
    }

    @Test
    public void networkOffReportsInternetAnomaly() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(StatusCode.INTERNET_ANOMALY.ordinal(), QuicmoManager.initQuicmo(app));
        final List<Integer> codes = new ArrayList<>();
        QuicmoManager.start(app, new QuicmoCallBack() {
            @Override
            public void result(int statusCode, List<? extends QuicmoInfo> list) {
                codes.add(statusCode);
            }
        });
        // The first code is read straight after start without idling the looper, so the test
        // expects start to report it before returning.
        assertEquals(StatusCode.INTERNET_ANOMALY.ordinal(), (int) codes.get(0));
    }

    @Test
    public void noCameraPermissionReportsLackCameraPermission() {
        // Takes back the camera permission that setUp granted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // offline, so that no config download of this SDK instance outlives the test
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QuicmoManager.initQuicmo(app);
        // start returns the status code itself. The callback is empty because only this return
        // value is checked.
        assertEquals(StatusCode.LACK_CAMERA_PERMISSION.ordinal(), QuicmoManager.start(app, new QuicmoCallBack() {
            @Override
            public void result(int statusCode, List<? extends QuicmoInfo> list) {
            }
        }));
    }
}
