/*
 * Tests ArBallTextActivity, the page for one face of material m3, against the test servers, with
 * an admin login before each test. face reads the face afresh from the backend on every call, so
 * checks see what was saved rather than the screen's copy. open builds any such screen with that
 * face or with none, and logos are picked through the gallery flow of AddLibraryActivityTest. The
 * first test deletes the page it saved, leaving p4 without one again.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastCountOnceSettled;
import static com.calmerel.sucailib.TestServers.toastShown;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.pick;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.picture;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.storedPictureSize;
import static com.calmerel.sucailib.ui.activity.AddLibraryActivityTest.uploadFailed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.HtmlInfo;
import com.calmerel.sucailib.ui.model.MaterialPhoto;
import com.qiniu.android.storage.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The image-text page of an AR-ball face (material m3 of the seed), opened as UploadSuccessActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ArBallTextActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServers.logInAsAdmin();
    }

    /** The face as the backend has it now. */
    static MaterialPhoto face(String photoId) {
        // Fetched again on every call, so a face read after a save shows the server's version.
        for (MaterialPhoto p : AppApi.getInstanceWithoutCache().getMaterialInfo("m3").blockingFirst().getData().getMaterialPhotos()) {
            if (p.getMaterialPhotoId().equals(photoId)) return p;
        }
        // An unknown photo id fails the test here instead of passing null on.
        throw new AssertionError("no face " + photoId);
    }

    static <T extends Activity> T open(Class<T> screen, MaterialPhoto face) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Without a face the screen gets neither extra, which the checks test uses to reach the
        // missing-logo refusal.
        if (face != null) intent.putExtra("model", face).putExtra("uploadType", "ARBALL");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logoUploadedPageSavedThenDeleted() throws Exception {
        ArBallTextActivity a = open(ArBallTextActivity.class, face("p4"));
        // Counted before the first logo so that exactly the toasts of the two uploads can be
        // checked below.
        int toasts = ShadowToast.shownToastCount();
        pick(a, R.id.logo, picture("logo.png", 64, 48));
        toastShown("上传成功！");
        pick(a, R.id.logo, picture("logo2.png", 80, 60)); // another logo, in the same visit
        idleUntil(() -> ShadowToast.shownToastCount() >= toasts + 2);
        // Waiting for at least two toasts and then letting everything settle shows that neither
        // upload gave an extra toast.
        assertEquals(toasts + 2, toastCountOnceSettled()); // one 上传成功！ per logo
        type(a, R.id.nameEt, "南站");
        type(a, R.id.addressEt, "南路 2 号");
        type(a, R.id.desEt, "南站简介");
        a.findViewById(R.id.submmit).performClick();
        toastShown("二级页面上传成功！");
        assertTrue(a.isFinishing());

        HtmlInfo page = face("p4").getHtmlInfo();
        assertEquals("image_text", page.getHtmlType());
        assertEquals("南站", page.getTitle());
        assertEquals("南路 2 号", page.getPosition());
        assertEquals("南站简介", page.getText());
        assertTrue(page.getLogo(), page.getLogo().startsWith("http://cdn.assets.example/"));
        // 80x60 shows that the saved logo is the second one: the later pick in the same visit
        // replaced the first.
        assertEquals("80x60", storedPictureSize(page.getLogo())); // the second logo

        // Reopening shows the saved page filled in; deleting it through the confirm dialog leaves
        // the face with no page, as it was before the test.
        ArBallTextActivity b = open(ArBallTextActivity.class, face("p4"));
        assertEquals("南站", ((EditText) b.findViewById(R.id.nameEt)).getText().toString());
        b.findViewById(R.id.rightIconOne).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastShown("素材删除成功！");
        assertNull(face("p4").getHtmlInfo());
    }

    @Test
    public void aLogoWhoseUploadFailsLeavesNoDialog() throws Exception {
        ArBallTextActivity a = open(ArBallTextActivity.class, face("p4"));
        // setProperty returns the old value, which the finally block restores so later uploads
        // reach storage again; port 9 on loopback makes this upload fail.
        String storage = System.setProperty(UploadManager.UPLOAD_URL_SETTING, "http://127.0.0.1:9/"); // out of reach
        try {
            pick(a, R.id.logo, picture("logo.png", 64, 48));
            uploadFailed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty(UploadManager.UPLOAD_URL_SETTING, storage);
        }
    }

    @Test
    public void fieldsAreCheckedInOrder() throws Exception {
        // With no face there is no logo, so the logo check comes first.
        open(ArBallTextActivity.class, null).findViewById(R.id.submmit).performClick();
        assertEquals("请先上传logo", ShadowToast.getTextOfLatestToast());

        // p3 has a saved page, so its logo passes and each blanked field is met in turn: name,
        // then address, then description; a single space counts as blank.
        ArBallTextActivity a = open(ArBallTextActivity.class, face("p3")); // filled from its page
        type(a, R.id.nameEt, " ");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("名称还没有填写呢", ShadowToast.getTextOfLatestToast());
        type(a, R.id.nameEt, "中央站");
        type(a, R.id.addressEt, "");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("地址还没有填写呢", ShadowToast.getTextOfLatestToast());
        type(a, R.id.addressEt, "中央路 1 号");
        type(a, R.id.desEt, "");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("简介还没有填写呢", ShadowToast.getTextOfLatestToast());
    }
}
