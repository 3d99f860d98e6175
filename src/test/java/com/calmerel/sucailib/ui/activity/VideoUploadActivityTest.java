/*
 * Drives the composite-video upload screen through its whole life against the test servers, as an
 * admin. It first shows a failed upload of a file that vanished before upload, then a real upload
 * of both files and a save. It checks the saved record's type, size and URLs, edits its name while
 * its files stay fixed, and finally adds an iOS file to an Android-only record and deletes the
 * material. Each step reads the shared material list that LibraryActivityTest.materials() returns,
 * so the order of steps matters.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastIs;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.pick;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.uploadFailed;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.video;
import static com.calmerel.sucailib.ui.activity.ArModelActivityTest.edit;
import static com.calmerel.sucailib.ui.activity.ArModelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.ui.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 14: a composite video's two files picked, uploaded and saved with the picked size, then edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {

    @Test
    public void videosUploadedSavedEditedThenDeleted() throws Exception {
        TestServers.logInAsAdmin();
        VideoUploadActivity a = Robolectric.buildActivity(VideoUploadActivity.class).setup().get();
        // The file is picked while it exists and deleted straight after, so the upload that
        // follows finds nothing to send.
        File gone = video("gone.mp4", 0, 1920, 1080, 8);
        pick(a, R.id.androidBtn, gone);
        assertTrue(gone.delete()); // no longer on the phone when its upload starts
        uploadFailed();
        // A failed upload must close the progress dialog, not leave it up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the percentage dialog
        pick(a, R.id.androidBtn, video("alpha.mp4", 0, 1920, 1080, 8));
        // The button's label turns to "删除文件" (delete file) only once its upload has finished, so
        // the test waits for that before picking the iOS file.
        idleUntil(() -> "删除文件".equals(text(a, R.id.androidBtn)));
        pick(a, R.id.iosBtn, video("alpha.mov", 1, 1920, 1080, 8));
        idleUntil(() -> "删除文件".equals(text(a, R.id.iosBtn)));
        ((EditText) a.findViewById(R.id.materialNameEt)).setText("透明视频");
        a.findViewById(R.id.submmit).performClick();
        // The save is only checked through its toast; the stored record is read back from the list
        // below.
        toastIs("视频上传成功！");

        // The newest material is expected at the head of the list.
        LibraryModel saved = LibraryActivityTest.materials().get(0);
        assertEquals("COMPOSITE_VIDEO", saved.getMaterialType());
        // The picked 1920x1080 video is expected to be saved as 1.92 by 1.08.
        assertEquals(1.92, saved.getMaterialWidth(), 1e-6);
        assertEquals(1.08, saved.getMaterialHeight(), 1e-6);
        assertTrue(saved.getAndroidDownloadUrl().startsWith("http://cdn.example/"));
        assertTrue(saved.getIosDownloadUrl().startsWith("http://cdn.example/"));

        // Reopens the screen on the saved record, so both files count as already uploaded.
        VideoUploadActivity b = edit(VideoUploadActivity.class, saved);
        b.findViewById(R.id.iosBtn).performClick();
        // On a saved record, the file button refuses with the toast "已经上传的视频不能删除" (an uploaded
        // video can't be deleted) instead of asking.
        assertEquals("已经上传的视频不能删除", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.materialNameEt)).setText("透明视频二");
        b.findViewById(R.id.submmit).performClick();
        toastIs("素材修改成功！");
        assertEquals("透明视频二", LibraryActivityTest.materials().get(0).getMaterialName());
        assertEquals(1.92, LibraryActivityTest.materials().get(0).getMaterialWidth(), 1e-6); // the size stays

        LibraryModel androidOnly = LibraryActivityTest.materials().get(0);
        // Clearing the iOS URL on the fetched record makes the edit screen treat the iOS slot as
        // empty, so a new file can be picked there.
        androidOnly.setIosDownloadUrl(""); // as one saved with its Android file alone
        VideoUploadActivity c = edit(VideoUploadActivity.class, androidOnly);
        pick(c, R.id.iosBtn, video("beta.mov", 1, 1920, 1080, 8));
        idleUntil(() -> "删除文件".equals(text(c, R.id.iosBtn)));
        c.findViewById(R.id.iosBtn).performClick();
        // A file just uploaded in this session can be removed, but only after a dialog; cancelling
        // it keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // keeps the file
        c.findViewById(R.id.rightIconOne).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastIs("视频删除成功！");
        // After the delete, the record saved above must no longer head the list.
        assertFalse(saved.getMaterialId().equals(LibraryActivityTest.materials().get(0).getMaterialId()));
    }
}
