/*
 * Tests the screen shown after an upload. It saves a new material from the upload's server keys,
 * or, given a "materialId", loads an existing material to view, edit or delete it. open builds
 * each screen and records its controller, and the @After method destroys and forgets them all.
 * newUpload supplies the extras a finished upload passes. Results are read back through
 * LibraryActivityTest.materials, whose first entry the tests expect to be the newest material.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastIs;
import static com.calmerel.sucailib.TestServers.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.ui.model.LibraryModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: a new material saved from its upload keys, then viewed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UploadSuccessActivityTest {

    /** This test's screens: destroyed after it, so none stays on EventBus (a static) to answer the next test's events. */
    static final List<ActivityController<UploadSuccessActivity>> opened = new ArrayList<>();

    /**
     * The given extras are copied onto an intent aimed at the screen. The controller is recorded
     * before the activity is returned, so destroyScreens can reach every screen a test opened.
     */
    static UploadSuccessActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSuccessActivity.class).putExtras(extras);
        opened.add(Robolectric.buildActivity(UploadSuccessActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void destroyScreens() {
        // Destroying each screen takes it off EventBus, and clearing the static list keeps
        // destroyed controllers out of the next test.
        opened.forEach(ActivityController::destroy);
        opened.clear();
    }

    /**
     * Two server keys with two local paths in the same order, plus the material's width and height
     * as floats.
     */
    static Intent newUpload(String type) {
        return new Intent().putExtra("uploadType", type)
                .putStringArrayListExtra("serverUrls", new ArrayList<>(Arrays.asList("k1.png", "k2.png")))
                .putStringArrayListExtra("localPath", new ArrayList<>(Arrays.asList("/tmp/a.png", "/tmp/b.png")))
                .putExtra("materialWidth", 1.92f).putExtra("materialHeight", 1.08f);
    }

    @Test
    public void newCarouselSavedThenEditedThenDeleted() throws Exception {
        TestServers.logInAsAdmin();
        UploadSuccessActivity a = open(newUpload("CAROUSEL"));
        // For CAROUSEL the title field starts filled with a default beginning "轮播图".
        assertTrue(((EditText) a.findViewById(R.id.loopPicTitle)).getText().toString().startsWith("轮播图"));
        ((EditText) a.findViewById(R.id.loopPicTitle)).setText("站台轮播");
        a.findViewById(R.id.submmit).performClick();
        toastIs("素材上传成功！");
        assertTrue(a.isFinishing());
        // The newly saved material is expected first in the material list.
        LibraryModel saved = LibraryActivityTest.materials().get(0);
        assertEquals("站台轮播", saved.getMaterialName());
        assertEquals("CAROUSEL", saved.getMaterialType());
        assertEquals("共计2图片", saved.getText());
        // Each server key comes back as a full URL on the media host, in upload order; "共计2图片"
        // reflects the two keys.
        assertEquals(Arrays.asList("http://media.assets.example/k1.png", "http://media.assets.example/k2.png"), saved.getUrlArr());

        // Given only the material id, the screen loads that material and saves as an edit rather
        // than as a new material.
        UploadSuccessActivity b = open(new Intent().putExtra("materialId", saved.getMaterialId()));
        EditText title = b.findViewById(R.id.loopPicTitle);
        // The stored title arrives asynchronously, so the test waits for it before overwriting it.
        idleUntil(() -> "站台轮播".equals(title.getText().toString()));
        RecyclerView grid = b.findViewById(R.id.recyclerView);
        // The grid shows both pictures of the carousel.
        assertEquals(2, grid.getAdapter().getItemCount());
        title.setText("站台轮播二");
        b.findViewById(R.id.submmit).performClick();
        toastIs("素材修改成功！");
        assertTrue(b.isFinishing());
        assertEquals("站台轮播二", LibraryActivityTest.materials().get(0).getMaterialName());

        UploadSuccessActivity c = open(new Intent().putExtra("materialId", saved.getMaterialId()));
        // Waits until the screen has loaded the material before tapping delete.
        idleUntil(() -> c.getLibraryModel() != null);
        c.findViewById(R.id.rightIconOne).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastIs("素材删除成功！");
        // After the delete, the first material listed is a different one.
        assertFalse(saved.getMaterialId().equals(LibraryActivityTest.materials().get(0).getMaterialId()));
    }

    @Test
    public void aBlankNameStops() throws Exception {
        TestServers.logInAsAdmin();
        // The count before lets the test prove that the refused save added nothing.
        int before = LibraryActivityTest.materials().size();
        UploadSuccessActivity a = open(newUpload("SIGNAGE"));
        // For SIGNAGE the brand name field starts as "标题".
        assertEquals("标题", ((EditText) a.findViewById(R.id.brandNameEt)).getText().toString());
        ((EditText) a.findViewById(R.id.materialNameEt)).setText("  ");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("名称还没有填写呢", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, LibraryActivityTest.materials().size());
    }

    @Test
    public void editModeShowsCategoriesAndBallFacesOpenTheirPages() throws Exception {
        TestServers.logInAsAdmin();
        UploadSuccessActivity a = open(new Intent().putExtra("materialId", "m3"));
        // The material's category is shown in parentheses once its info has loaded.
        idleUntil(() -> "(互动)".equals(((TextView) a.findViewById(R.id.tagValue)).getText().toString()));
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // m3 shows two ball faces in the grid.
        idleUntil(() -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick(); // p3 has an image-text page
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(ArBallTextActivity.class.getName(), page.getComponent().getClassName());
        // The image-text page is opened with uploadType "ARBALL".
        assertEquals("ARBALL", page.getStringExtra("uploadType"));
        grid.getChildAt(1).performClick(); // p4 has none: the choice
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Choosing video in the dialog opens the video page.
        ShadowDialog.getLatestDialog().findViewById(R.id.type_video).performClick();
        assertEquals(ArBallVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.customtype).performClick();
        // The category button opens the category page with the material's id in "liberayid", the
        // extra TagActivity reads.
        assertEquals("m3", shadowOf(a).getNextStartedActivity().getStringExtra("liberayid"));

        UploadSuccessActivity b = open(new Intent().putExtra("materialId", "m404")); // its info does not come
        toastShown("素材不存在");
        b.findViewById(R.id.customtype).performClick();
        // Even when the material's info never arrives, the category page gets the id taken from
        // the screen's own intent.
        assertEquals("m404", shadowOf(b).getNextStartedActivity().getStringExtra("liberayid"));
    }
}
