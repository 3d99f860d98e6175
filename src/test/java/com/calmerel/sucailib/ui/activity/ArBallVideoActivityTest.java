/*
 * Tests ArBallVideoActivity on face p4 of material m3. It reuses the face lookup, screen opening
 * and typing of ArBallTextActivityTest and the video picking of AddLibraryActivityTest. An admin
 * login runs before each test, and any page p4 gets is deleted after it, so every test starts from
 * a face with no page. The first test also checks that picking twice uploads only the last video,
 * and only on saving.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.toastCountOnceSettled;
import static com.calmerel.sucailib.TestServers.toastShown;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.pick;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.stored;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.video;
import static com.calmerel.sucailib.ui.activity.ArBallTextActivityTest.face;
import static com.calmerel.sucailib.ui.activity.ArBallTextActivityTest.open;
import static com.calmerel.sucailib.ui.activity.ArBallTextActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.HtmlInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A video for an AR-ball face (m3's p4, which has no page in the seed). */
@RunWith(RobolectricTestRunner.class)
public class ArBallVideoActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServers.logInAsAdmin();
    }

    @After
    public void restoreTheFace() {
        // Runs even when a test fails, and deletes only when a page exists, since the second test
        // saves none.
        if (face("p4").getHtmlInfo() != null) AppApi.getInstanceWithoutCache().deleteArBallInfo("p4").blockingFirst();
    }

    @Test
    public void videoUploadedAndSavedThenTheFaceIsReadOnly() throws Exception {
        ArBallVideoActivity a = open(ArBallVideoActivity.class, face("p4"));
        pick(a, R.id.changeTitle, video("first.mp4", 0, 320, 240, 3));
        // After a first pick the button offers to change the video.
        assertEquals("更换视频", ((TextView) a.findViewById(R.id.changeTitle)).getText().toString());
        File face = video("face.mp4", 0, 640, 480, 3);
        pick(a, R.id.changeTitle, face); // another video before uploading
        type(a, R.id.nameEt, "站台视频");
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.tv_right).performClick();
        toastShown("视频上传成功！");
        assertTrue(a.isFinishing());
        // Exactly one new toast once everything settles, so picking twice did not upload twice.
        assertEquals(toasts + 1, toastCountOnceSettled()); // one upload, one page

        HtmlInfo page = face("p4").getHtmlInfo();
        assertEquals("video", page.getHtmlType());
        assertEquals("站台视频", page.getTitle());
        assertTrue(page.getVideoUrl(), page.getVideoUrl().startsWith("http://files.example/"));
        // The stored bytes must be face.mp4's, not first.mp4's, whose picture size differs.
        assertArrayEquals(Files.readAllBytes(face.toPath()), stored(page.getVideoUrl()));

        // Once a video page exists, reopening the face makes the name read-only and hides the
        // change button.
        ArBallVideoActivity b = open(ArBallVideoActivity.class, face("p4"));
        assertFalse(b.findViewById(R.id.nameEt).isEnabled());
        assertEquals(View.GONE, b.findViewById(R.id.changeTitle).getVisibility());
    }

    @Test
    public void noVideoOrNoNameStops() throws Exception {
        ArBallVideoActivity a = open(ArBallVideoActivity.class, face("p4"));
        // The missing video is checked before the missing name.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("您还没有选择视频文件呢", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.changeTitle, video("face.mp4", 0, 640, 480, 3));
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("名称还没有填写呢", ShadowToast.getTextOfLatestToast());
    }
}
