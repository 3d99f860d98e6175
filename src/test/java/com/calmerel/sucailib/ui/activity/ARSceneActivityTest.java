/*
 * Robolectric tests for ARSceneActivity, opened with a light id, scene state, scene id and pose in
 * its extras, against servers started before each test. Each test builds the activity and idles
 * the main looper until the expected nodes, ball or index adapter appear. It then drives taps,
 * dialogs and touch events, and checks either node state in the scene or what the backend stored,
 * read back uncached through AppApi. The token is reset to empty first, so tests act as a visitor
 * unless they log in as admin. Tests that edit build their own display bound to a lid made from
 * the current time.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerel.base.utils.PathUtil;
import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ar.ArBall;
import com.calmerel.sucailib.ar.Nodes;
import com.calmerel.sucailib.ar.ShopBrand;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The AR screen as ScanActivity opens it: the light's id and pose in the extras. */
@RunWith(RobolectricTestRunner.class)
public class ARSceneActivityTest {

    /**
     * Runs before every test, so each one starts logged out even after an earlier test logged in
     * as admin.
     */
    @Before
    public void servers() throws Exception {
        TestServers.start();
        SPutils.put("token", ""); // a visitor
    }

    /**
     * In these tests, sceneState 0 goes with an empty scene id (a scanned light) and 1 goes with
     * the id of a display just saved by an admin.
     */
    static ARSceneActivity open(String lid, int sceneState, String sceneId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ARSceneActivity.class)
                .putExtra("quicmoId", lid).putExtra("sceneId", sceneId).putExtra("sceneState", sceneState)
                .putExtra("px", 120f).putExtra("py", -40f).putExtra("pz", 1500f) // the SDK's pose: mm, Rodrigues vector
                .putExtra("rx", 0.1f).putExtra("ry", -0.2f).putExtra("rz", 0.05f));
    }

    /** As ScanActivity or AdministratorScanActivity start it. */
    static ARSceneActivity open(Intent intent) {
        // setup drives create, start, resume and visible, so any requests begun during creation
        // are already in flight when the test starts idling.
        return Robolectric.buildActivity(ARSceneActivity.class, intent).setup().get();
    }

    @Test
    public void visitorScanShowsTheLightsDisplayAtItsTransforms() throws Exception {
        ARSceneActivity a = open("100001", 0, "");
        // idleUntil keeps running the looper while server answers arrive. Two nodes means the
        // scene for 100001 has fully loaded.
        idleUntil(() -> a.getNodeMap().size() == 2);
        // The node map is keyed by model id: a1 is the sign and a2 is the ball. Their stored
        // positions differ by (1.5, 0.5, -1), whose squared length is 2.25 + 0.25 + 1 = 3.5.
        Nodes sign = a.getNodeMap().get("a1"), ball = a.getNodeMap().get("a2");
        assertTrue(sign instanceof ShopBrand);
        assertTrue(ball instanceof ArBall);
        // the light's frame maps rigidly: (0,-1.5,-2) and (1.5,-1,-3) stay sqrt(3.5) apart
        assertEquals(Math.sqrt(3.5), Vector3.subtract(sign.getWorldPosition(), ball.getWorldPosition()).length(), 1e-3);


        // the train, seen by an admin who sets its options (job 24): FileDownloader downloads in one test of a JVM only
        TestServers.logInAsAdmin();
        // Now logged in as admin, the test waits for both the scene list and the index adapter
        // before using the adapter.
        ARSceneActivity b = open("100002", 0, "");
        idleUntil(() -> b.getPhoenixList().size() == 1 && b.getIndexAdapter() != null);
        // A non-empty train.glb shows the model download finished before any edits begin.
        assertTrue(new File(PathUtil.getDownloadVideoPath(b) + "train.glb").length() > 0);
        // Clicking row 0 selects the train, so options_bg then opens the options dialog for that
        // model.
        b.getIndexAdapter().getOnItemClickListener().onItemClick(b.getIndexAdapter(), null, 0);
        b.findViewById(R.id.options_bg).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.timeValue)).setText("35");
        ShadowDialog.getLatestDialog().cancel(); // a tap beside the options closes them with the typed cycle
        toastIs("修改成功");
        // Reading the scene uncached makes the assertion see what the server saved. A delta of 0
        // requires the cycle to be exactly 35.
        assertEquals(35, AppApi.getInstanceWithoutCache().getSceneByLid("100002").blockingFirst().getData().get(0).getArModels().get(0).getCycle(), 0);
        b.findViewById(R.id.options_bg).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.timeValue)).setText("."); // no number: the default cycle
        // Clears the toasts shown so far, so the expected text can only come from this second
        // save.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().cancel();
        toastIs("修改成功");
        // A lone "." is not a number, so the saved cycle falls back to 20.
        assertEquals(20, AppApi.getInstanceWithoutCache().getSceneByLid("100002").blockingFirst().getData().get(0).getArModels().get(0).getCycle(), 0);
    }

    @Test
    public void aLightWithNoDisplaySaysSo() throws Exception {
        // Light 999999 has no display, so nothing loads and only the toast is checked.
        open("999999", 0, "");
        toastIs("此快喵没有设置任何展示");
    }

    @Test
    public void aModelWithNoAndroidFileStillEndsTheLoading() throws Exception {
        TestServers.logInAsAdmin();
        Map<String, Object> model = new HashMap<>(); // an AR model saved with its iOS file only
        model.put("materialName", "iOS模型");
        model.put("materialType", "ARMODEL");
        model.put("iosDownloadUrl", "http://cdn.example/train.usdz");
        // The test then relies on the new material coming first in
        // LibraryActivityTest.materials(), which it reads with get(0).
        AppApi.getInstanceWithoutCache().uploadMaterial(ShowActivityTest.body(model)).blockingFirst();
        // A lid built from the current time keeps this display apart from the seeded lights 100001
        // and 100002.
        String lid = String.valueOf(System.currentTimeMillis());
        ARSceneActivity a = open(lid, 1, ShowActivityTest.newScene("站台模型" + lid, "m1", LibraryActivityTest.materials().get(0).getMaterialId()));
        idleUntil(() -> a.getNodeMap().size() == 1);
        // The latest dialog is the loading dialog. It must be closed even though the model has no
        // Android file and produced one node.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    @Test
    public void visitorTapsABallFaceAndReadsItsPage() throws Exception {
        ARSceneActivity a = open("100001", 0, "");
        idleUntil(() -> a.getBallNode() != null);
        // what a tap on the face of the first photo (row 1, column 0: p3, with its image-text page) hands on
        a.getBallItemListener().onItemClicked(1, 0, a.getBallNode());
        // p3's page is image-text, so the detail dialog opens and the video layout stays gone.
        // ARSceneVideoTest checks the video-page case.
        assertTrue(a.getDetailDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void closingTheSceneBeforeItsBallShowsDropsTheBall() throws Exception {
        // The test keeps the controller rather than the activity so it can drive the lifecycle to
        // destroy. This intent carries no sceneId extra.
        ActivityController<ARSceneActivity> c = Robolectric.buildActivity(ARSceneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ARSceneActivity.class).putExtra("quicmoId", "100001").putExtra("sceneState", 0)).setup();
        idleUntil(() -> c.get().getBall() != null); // the ball is due 500 ms later
        // Destroys the activity before the 500 ms show task runs. Idling 1 s afterwards fires that
        // task, which must then leave the ball node unset.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(c.get().getBallNode());
    }

    @Test
    public void screenshotOpensTheSharePanel() throws Exception {
        ARSceneActivity a = open("100001", 0, "");
        // The camera button reveals the shutter. The shutter takes the screenshot, and the share
        // layout appears only once that finishes.
        a.findViewById(R.id.iv_camera).performClick();
        View shutter = a.findViewById(R.id.iv_take);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        shutter.performClick();
        idleUntil(() -> a.findViewById(R.id.shareLayout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.share_wechat).performClick();
        // No app with the target package is installed yet, so sharing is refused with a toast and
        // nothing starts.
        assertEquals("您还没有安装微信APP", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a PackageInfo with that package name makes the package manager report it, so
        // the second tap sends.
        shadowOf(a.getPackageManager()).installPackage(wechat);
        a.findViewById(R.id.share_wechat).performClick();
        toastIs("分享成功了");
        // Pops the ACTION_SEND intent aimed at the installed package. Its EXTRA_STREAM uri must
        // open and yield at least one byte.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(a.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM)).read() != -1); // the screenshot

        a.findViewById(R.id.share_local).performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Saving locally goes through a MediaStore insert, which the shadow content resolver
        // records. The first recorded insert carries the saved image's name and folder.
        ContentValues saved = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("wh-ss-"));
        assertEquals(Environment.DIRECTORY_PICTURES, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void adminMovesContentAndTheBackendKeepsItInTheLightsFrame() throws Exception {
        String lid = String.valueOf(System.currentTimeMillis());
        // Logs in as admin and opens scene state 1 with a newly saved display bound to this lid.
        ARSceneActivity a = openBoundDisplay(lid);
        idleUntil(() -> !a.getNodeMap().isEmpty() && a.getIndexAdapter() != null);
        Vector3 before = translation(lid);
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 0); // the index list's row
        assertEquals(a.getNodeMap().values().iterator().next(), a.getSelectedNode());
        moveSelectedAlongX(a);
        // A +0.1 step along X must change the stored translation by 0.1 in the light's frame,
        // within 0.01.
        assertEquals(0.1, Vector3.subtract(translation(lid), before).length(), 0.01);
    }

    @Test
    public void aHeldMoveStopsWhenTheScreenTakesTheTouch() throws Exception {
        ARSceneActivity a = openBoundDisplay(String.valueOf(System.currentTimeMillis()));
        idleUntil(() -> !a.getNodeMap().isEmpty() && a.getIndexAdapter() != null);
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 0);
        a.findViewById(R.id.fine_bg).performClick();
        View left = a.findViewById(R.id.leftTrans);
        Vector3 start = a.getSelectedNode().getWorldPosition();
        // ACTION_DOWN starts the repeating move. The 700 ms of virtual time lets it repeat before
        // the cancel arrives.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // held: the move repeats
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // a parent takes the gesture
        Vector3 held = a.getSelectedNode().getWorldPosition();
        assertTrue(Vector3.subtract(held, start).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the cancel, a further 500 ms of idling must move nothing. This shows the repeat
        // stops on ACTION_CANCEL, not only on ACTION_UP.
        assertEquals(0, Vector3.subtract(a.getSelectedNode().getWorldPosition(), held).length(), 1e-6);
    }

    /** Moves the selected item +0.1 along X with the fine controls and saves it. */
    static void moveSelectedAlongX(ARSceneActivity a) throws InterruptedException {
        // fine_bg opens the fine controls and axis_control switches to per-axis editing.
        // trans_plus then steps the translation, and confirm saves it to the server.
        a.findViewById(R.id.fine_bg).performClick();
        a.findViewById(R.id.axis_control).performClick();
        a.findViewById(R.id.trans_plus).performClick();
        a.findViewById(R.id.confirm).performClick();
        toastIs("修改成功");
    }

    @Test
    public void adminCarriesContentWithThePhoneThenSetsItToFaceTheCamera() throws Exception {
        String lid = String.valueOf(System.currentTimeMillis());
        ARSceneActivity a = openBoundDisplay(lid);
        idleUntil(() -> !a.getNodeMap().isEmpty() && a.getIndexAdapter() != null);
        Vector3 before = translation(lid);
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 0);
        // Picking the model up flips the button text to the put-down label. While it is carried,
        // fine control and choosing another row are refused with toasts.
        a.findViewById(R.id.pickup).performClick();
        assertEquals("放下", ((TextView) a.findViewById(R.id.pickup)).getText().toString());
        a.findViewById(R.id.fine_bg).performClick();
        assertEquals("请先放下模型，才能使用精细控制", ShadowToast.getTextOfLatestToast());
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 0);
        assertEquals("请先放下当前模型", ShadowToast.getTextOfLatestToast());
        // The offset (0.3, 0, -0.4) below has length sqrt(0.09 + 0.16) = 0.5, which is the change
        // asserted after the put-down.
        Camera phone = a.getArSceneView().getScene().getCamera();
        phone.setWorldPosition(Vector3.add(phone.getWorldPosition(), new Vector3(0.3f, 0f, -0.4f))); // the admin walks 0.5 m
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a few frames
        a.findViewById(R.id.pickup).performClick(); // put down: saved
        toastIs("修改成功");
        assertEquals(0.5, Vector3.subtract(translation(lid), before).length(), 0.01);

        a.findViewById(R.id.options_bg).performClick();
        // Clears the toasts, so the check below sees the toast from saving the options rather than
        // the one from the put-down.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.autoRotationCheck).performClick();
        ShadowDialog.getLatestDialog().dismiss(); // closing the options saves them
        toastIs("修改成功");
        // The auto-rotation check box is stored as the model's lookCamera flag.
        assertTrue(AppApi.getInstanceWithoutCache().getSceneByLid(lid).blockingFirst().getData().get(0).getArModels().get(0).isLookCamera());
    }

    @Test
    public void axisEditingRefusesTheBallAndAnEmptyValue() throws Exception {
        TestServers.logInAsAdmin();
        ARSceneActivity a = open("100001", 0, "");
        idleUntil(() -> a.getNodeMap().size() == 2 && a.getIndexAdapter() != null);
        // Row 1 of the index list is the ball and row 0 is the sign for light 100001.
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 1); // the ball
        a.findViewById(R.id.fine_bg).performClick();
        a.findViewById(R.id.axis_control).performClick();
        assertEquals("大球不支持按轴编辑", ShadowToast.getTextOfLatestToast());
        a.getIndexAdapter().getOnItemClickListener().onItemClick(a.getIndexAdapter(), null, 0); // the signage
        a.findViewById(R.id.axis_control).performClick();
        EditText translate = a.findViewById(R.id.et_trans);
        translate.setText("");
        // Pressing done on an empty field triggers validation instead of a save.
        translate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入有效数值", ShadowToast.getTextOfLatestToast());
    }

    /** An admin's display (a carousel), saved as AddSceneActivity saves it: its id. */
    static String savedDisplay(String title) throws Exception {
        // Saving a scene needs the admin token, and the caller stays logged in afterwards.
        TestServers.logInAsAdmin();
        return ShowActivityTest.newScene(title, "m2");
    }

    /** The AR screen as AdministratorScanActivity opens it after an admin saved a display and scanned the light lid. */
    static ARSceneActivity openBoundDisplay(String lid) throws Exception {
        // The title includes the lid, so each saved display has its own name.
        return open(lid, 1, savedDisplay("站台展示" + lid));
    }

    /** Where the backend keeps the display's first item, in the light's frame. */
    static Vector3 translation(String lid) {
        // The translation is column 3 of the first three rows of the stored transform. For
        // example, rows ending in 0.5, -1 and -2 give the vector (0.5, -1, -2).
        double[][] t = AppApi.getInstanceWithoutCache().getSceneByLid(lid).blockingFirst().getData().get(0).getArModels().get(0).getTransform();
        return new Vector3((float) t[0][3], (float) t[1][3], (float) t[2][3]);
    }
}
