package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.ui.activity.ARSceneActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ar.ArVideo;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ui.model.ArModel;
import com.calmerel.sucailib.util.QiniuUploadUtils;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 6's videos (the AR screen's video planes and a ball face's player), in a class (so a JVM) of
 * its own: FileDownloader keeps static state, such as its database, that a second test's downloads
 * in the same JVM would find closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ARSceneVideoTest {

    @Test
    public void visitorTapsVideosToPlaySwitchAndPauseThem() throws Exception {
        String lid = String.valueOf(System.currentTimeMillis());
        videoDisplay(lid, 2);
        TestServers.logInAsAdmin();
        Map<String, Object> flat = new HashMap<>(); // the second laid flat, as the admin's options save it
        flat.put("horizontal", true);
        List<ArModel> models = AppApi.getInstanceWithoutCache().getSceneByLid(lid).blockingFirst().getData().get(0).getArModels();
        AppApi.getInstanceWithoutCache().modifyArModel(models.get(1).getArModelId(), ShowActivityTest.body(flat)).blockingFirst();
        SPutils.put("token", "");
        ARSceneActivity a = open(lid, 0, "");
        idleUntil(() -> a.getNodeMap().size() == 2 && a.getSelectedVideoNode() != null);
        Vector3 upright = a.getNodeMap().get(models.get(0).getArModelId()).getWorldScale(), flatScale = a.getNodeMap().get(models.get(1).getArModelId()).getWorldScale();
        assertEquals(upright.x, flatScale.x, 1e-4f); // the same size
        assertEquals(upright.y, flatScale.y, 1e-4f);
        ArVideo first = a.getSelectedVideoNode(), second = null;
        for (Nodes n : a.getNodeMap().values()) if (n != first) second = (ArVideo) n;
        a.onNodeFocused(first);
        assertTrue(first.isPlaying());
        a.onNodeFocused(second); // the other one plays instead
        assertFalse(first.isPlaying());
        assertTrue(second.isPlaying());
        a.onNodeFocused(second);
        assertFalse(second.isPlaying());
    }

    @Test
    public void aBallFaceWithAVideoOpensItsPlayer() throws Exception {
        TestServers.logInAsAdmin();
        Map<String, Object> page = new HashMap<>(); // as ArBallVideoActivity saves it, on the face p4
        page.put("materialPhotoId", "p4");
        page.put("htmlType", "video");
        page.put("title", "换乘指引");
        page.put("videoUrl", uploadedVideo("face.mp4"));
        AppApi.getInstanceWithoutCache().uploadArballPage(ShowActivityTest.body(page)).blockingFirst();
        SPutils.put("token", "");
        ARSceneActivity a = open("100001", 0, "");
        idleUntil(() -> a.getBallNode() != null);
        a.getBallItemListener().onItemClicked(1, 1, a.getBallNode()); // p4's face
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_layout).getVisibility());
        assertFalse(a.getDetailDialog().isShowing());
    }

    /** count ordinary videos, saved as an admin saves them (UploadSuccessActivity), in a display bound to lid. */
    static void videoDisplay(String lid, int count) throws Exception {
        TestServers.logInAsAdmin();
        String[] materialIds = new String[count];
        for (int i = 0; i < count; i++) {
            Map<String, Object> material = new HashMap<>();
            material.put("materialName", "站台视频" + i);
            material.put("materialType", "ORDINARY_VIDEO");
            material.put("materialWidth", 1.6f);
            material.put("materialHeight", 0.9f);
            material.put("text", "暂无");
            material.put("urlArr", Arrays.asList(uploadedVideo("v" + i + ".mp4")));
            AppApi.getInstanceWithoutCache().uploadMaterial(ShowActivityTest.body(material)).blockingFirst();
            materialIds[i] = LibraryActivityTest.materials().get(0).getMaterialId();
        }
        Map<String, Object> bind = new HashMap<>();
        bind.put("sceneId", ShowActivityTest.newScene("站台视频", materialIds));
        bind.put("lid", lid);
        AppApi.getInstanceWithoutCache().bindScene(ShowActivityTest.body(bind)).blockingFirst();
        SPutils.put("token", ""); // back to a visitor
    }

    /** A video file uploaded to storage as the admin's screens upload it (QiniuUploadUtils): its URL. */
    static String uploadedVideo(String name) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(video.toPath(), new byte[4096]);
        String token = AppApi.getInstanceWithoutCache().getQiniuUploadToken().blockingFirst().getData().getQn_token();
        List<String> keys = new ArrayList<>();
        new QiniuUploadUtils().uploadFile(token, Arrays.asList(video), (path, info, response) -> keys.add(response.optString("key")));
        idleUntil(() -> !keys.isEmpty());
        return "http://media.assets.example/" + keys.get(0);
    }
}
