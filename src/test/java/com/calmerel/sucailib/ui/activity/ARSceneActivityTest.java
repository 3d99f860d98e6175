package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;

import com.calmerel.base.utils.PathUtil;
import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.ar.ArBall;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ar.ShopBrand;
import com.google.ar.sceneform.math.Vector3;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The AR screen as ScanActivity opens it: the light's id and pose in the extras. */
@RunWith(RobolectricTestRunner.class)
public class ARSceneActivityTest {

    @Before
    public void servers() throws Exception {
        TestServers.start();
        SPutils.put("token", ""); // a visitor
        // the host runs the download service that FileDownloader binds (Robolectric starts no bound services itself)
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // and has free storage
    }

    static ARSceneActivity open(String lid, int sceneState, String sceneId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARSceneActivity.class)
                .putExtra("quicmoId", lid).putExtra("sceneId", sceneId).putExtra("sceneState", sceneState)
                .putExtra("px", 120f).putExtra("py", -40f).putExtra("pz", 1500f) // the SDK's pose: mm, Rodrigues vector
                .putExtra("rx", 0.1f).putExtra("ry", -0.2f).putExtra("rz", 0.05f);
        ActivityController<ARSceneActivity> c = Robolectric.buildActivity(ARSceneActivity.class, intent);
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000; // the phone has OpenGL ES 3.0
        shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        return c.setup().get();
    }

    @Test
    public void visitorScanShowsTheLightsDisplayAtItsTransforms() throws Exception {
        ARSceneActivity a = open("100001", 0, "");
        idleUntil(() -> a.getNodeMap().size() == 2);
        Nodes sign = a.getNodeMap().get("a1"), ball = a.getNodeMap().get("a2");
        assertTrue(sign instanceof ShopBrand);
        assertTrue(ball instanceof ArBall);
        // the light's frame maps rigidly: (0,-1.5,-2) and (1.5,-1,-3) stay sqrt(3.5) apart
        assertEquals(Math.sqrt(3.5), Vector3.subtract(sign.getWorldPosition(), ball.getWorldPosition()).length(), 1e-3);


        ARSceneActivity b = open("100002", 0, "");
        idleUntil(() -> b.getPhoenixList().size() == 1);
        assertTrue(new File(PathUtil.getDownloadVideoPath(b) + "train.glb").length() > 0);
    }

    @Test
    public void aLightWithNoDisplaySaysSo() throws Exception {
        open("999999", 0, "");
        idleUntil(() -> "此快喵没有设置任何展示".equals(ShadowToast.getTextOfLatestToast()));
    }
}
