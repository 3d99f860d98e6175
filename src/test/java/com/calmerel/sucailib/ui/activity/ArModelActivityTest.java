/*
 * Tests ArModelActivity, where a model gets a file for each platform and is saved as a material.
 * Tapping iosBtn or androidBtn starts a file picker, which pickFile answers with a 2 KB file. An
 * upload counts as done once the button reads 删除文件, and that same button then offers removal. edit
 * opens the screen for a saved LibraryModel, and saved materials are read back through
 * LibraryActivityTest.materials(), whose first entry is taken to be the latest. Each test logs in
 * as admin first, and the first test deletes the material it made.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastCountOnceSettled;
import static com.calmerel.sucailib.TestServers.toastShown;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.uploadFailed;
import static com.calmerel.sucailib.TestServers.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.ui.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 13: an AR model's GLB (Android) picked in the file picker, uploaded, saved, then edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ArModelActivityTest {

    /** Answers the file picker the last tap started with a real file of that name, and returns it. */
    static File pickFile(Activity a, String name) throws Exception {
        // The bytes are all zero; the tests depend only on the file's name and on whether it still
        // exists.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), new byte[2048]);
        // Takes the intent the last tap started, so this must follow the tap that opened the
        // picker, once for each tap.
        Intent picker = shadowOf(a).getNextStartedActivity();
        // The chosen file's path goes back under result_file_path with RESULT_OK.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", f.getPath()));
        return f;
    }

    static <T extends Activity> T edit(Class<T> screen, LibraryModel model) {
        Bundle bundle = new Bundle();
        // The screen gets the model inside a Bundle extra named bundle, under the key
        // librarymodel.
        bundle.putParcelable("librarymodel", model);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", bundle);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void glbUploadedModelSavedEditedThenDeleted() throws Exception {
        TestServers.logInAsAdmin();
        ArModelActivity a = Robolectric.buildActivity(ArModelActivity.class).setup().get();
        a.findViewById(R.id.iosBtn).performClick();
        pickFile(a, "train.glb");
        // A .glb is refused for iOS, which takes only zip archives.
        assertEquals("苹果只支持zip格式压缩包，请重新选择", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.androidBtn).performClick();
        pickFile(a, "train.glb");
        // The button changing to 删除文件 marks the end of the upload.
        idleUntil(() -> "删除文件".equals(text(a, R.id.androidBtn)));
        ((EditText) a.findViewById(R.id.materialNameEt)).setText("站台列车");
        a.findViewById(R.id.submmit).performClick();
        toastIs("模型上传成功！");
        assertTrue(a.isFinishing());

        // Taken to be the material just saved.
        LibraryModel saved = LibraryActivityTest.materials().get(0);
        assertEquals("站台列车", saved.getMaterialName());
        assertEquals("ARMODEL", saved.getMaterialType());
        assertTrue(saved.getAndroidDownloadUrl(), saved.getAndroidDownloadUrl().startsWith("http://cdn.media.example/"));

        ArModelActivity b = edit(ArModelActivity.class, saved);
        assertEquals("站台列车", text(b, R.id.materialNameEt));
        // A file that was present when the screen opened cannot be removed; only a file uploaded
        // during this visit can, as the next test shows.
        b.findViewById(R.id.androidBtn).performClick(); // a file that was there on opening stays
        assertEquals("已经上传的视频不能删除", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.materialNameEt)).setText("站台列车二");
        b.findViewById(R.id.submmit).performClick();
        toastIs("素材修改成功！");
        assertEquals("站台列车二", LibraryActivityTest.materials().get(0).getMaterialName());

        // Opened from a fresh read, so it carries the renamed material.
        ArModelActivity c = edit(ArModelActivity.class, LibraryActivityTest.materials().get(0));
        c.findViewById(R.id.iosBtn).performClick();
        pickFile(c, "train.zip");
        idleUntil(() -> "删除文件".equals(text(c, R.id.iosBtn)));
        c.findViewById(R.id.iosBtn).performClick();
        // Cancelling the removal keeps the zip on the model.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // keeps the file
        c.findViewById(R.id.rightIconOne).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastIs("素材删除成功！");
        // The first material is now a different one, so the saved model was removed.
        assertFalse(saved.getMaterialId().equals(LibraryActivityTest.materials().get(0).getMaterialId()));
    }

    @Test
    public void aFileUploadedHereCanBeRemovedAndABlankNameStops() throws Exception {
        TestServers.logInAsAdmin();
        int before = LibraryActivityTest.materials().size();
        ArModelActivity a = Robolectric.buildActivity(ArModelActivity.class).setup().get();
        a.findViewById(R.id.iosBtn).performClick();
        pickFile(a, "train.zip");
        idleUntil(() -> "删除文件".equals(text(a, R.id.iosBtn)));
        // Confirming removal of a file uploaded in this visit puts the button back to 上传文件 and
        // disables submit while no file remains.
        a.findViewById(R.id.iosBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("上传文件", text(a, R.id.iosBtn));
        assertFalse(a.findViewById(R.id.submmit).isEnabled());

        // Enabled by hand only to reach the name check, which refuses a name of one space.
        a.findViewById(R.id.submmit).setEnabled(true);
        ((EditText) a.findViewById(R.id.materialNameEt)).setText(" ");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("名称还没有填写呢", ShadowToast.getTextOfLatestToast());
        // None of these steps added a material.
        assertEquals(before, LibraryActivityTest.materials().size());
    }

    @Test
    public void aFailedUploadClosesItsDialogAndAFailedTokenLeavesNoFileBehind() throws Exception {
        TestServers.logInAsAdmin();
        ArModelActivity a = Robolectric.buildActivity(ArModelActivity.class).setup().get();
        a.findViewById(R.id.androidBtn).performClick();
        // The picked file is deleted before its upload starts, so the upload fails.
        assertTrue(pickFile(a, "gone.glb").delete()); // no longer there when its upload starts
        uploadFailed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the percentage dialog

        // A stored token that the backend refuses makes the next upload stop while getting its
        // upload token.
        SPutils.put("token", "expired");
        a.findViewById(R.id.iosBtn).performClick();
        pickFile(a, "first.zip");
        toastShown("获取Token错误");
        // Logging in again gives a usable token for the next pick.
        TestServers.logInAsAdmin(); // signs in again
        a.findViewById(R.id.androidBtn).performClick();
        pickFile(a, "train.glb");
        idleUntil(() -> "删除文件".equals(text(a, R.id.androidBtn)));
        // Waits out the remaining toasts so the iOS button is read after every callback has run.
        toastCountOnceSettled();
        // The zip whose token failed left the iOS slot empty.
        assertEquals("上传文件", text(a, R.id.iosBtn));
    }
}
