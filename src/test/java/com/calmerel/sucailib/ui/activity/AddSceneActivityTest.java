/*
 * Drives AddSceneActivity against the test backend the way a user would. open builds the screen
 * for a new display, or for an existing one when given a sceneModelId; pick answers the material
 * picker with models fetched from the backend; type fills title and remarks; then submit is
 * tapped. Results are read back from the backend by title and from the AdministratorScanActivity
 * intent, whose sceneState is 1 for a new display and 2 for an edited one. Each test that writes
 * to the backend undoes the change, so the seed data stays as the other tests expect.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastIs;
import static com.calmerel.sucailib.ui.activity.ShowActivityTest.body;
import static com.calmerel.sucailib.ui.activity.ShowActivityTest.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.ArModel;
import com.calmerel.sucailib.ui.model.LibraryModel;
import com.calmerel.sucailib.ui.model.SceneModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 21: a new display, its checks, and changing the materials of one; both go on to the scan that binds it. */
@RunWith(RobolectricTestRunner.class)
public class AddSceneActivityTest {

    /**
     * Runs before each test, reusing ShowActivityTest's login step through a fresh instance of
     * that class.
     */
    @Before
    public void logIn() throws Exception {
        new ShowActivityTest().logIn();
    }

    static AddSceneActivity open(String sceneModelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class);
        // A null id leaves the extra out, which gives the new-display screen; with an id the
        // screen loads that display, as the s2 test shows by waiting for its title.
        if (sceneModelId != null) intent.putExtra("sceneModelId", sceneModelId);
        return Robolectric.buildActivity(AddSceneActivity.class, intent).setup().get();
    }

    /** Taps the add tile and answers the picker it opened with these materials, as LibraryChooseActivity does. */
    static void pick(AddSceneActivity a, String... materialIds) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // The add tile is taken to be the grid's last laid-out child, after any materials already
        // shown; tapping it must start LibraryChooseActivity for a result, which is checked just
        // below.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LibraryChooseActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<LibraryModel> picked = new ArrayList<>();
        List<String> ids = Arrays.asList(materialIds);
        // The picked list follows the backend's order, not the order of materialIds; an id the
        // backend lacks is skipped without error, and a repeated id adds its model twice.
        for (LibraryModel m : AppApi.getInstanceWithoutCache().getLibraryModels().blockingFirst().getData()) {
            for (String id : ids) if (id.equals(m.getMaterialId())) picked.add(m);
        }
        // Answers as the picker would, with RESULT_OK and the chosen models under subList; handing
        // back the request intent lets Robolectric match the result to the screen's request.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("subList", picked));
        // Runs the main looper so the grid update and any refusal toast have happened before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity a, String title, String remarks) {
        ((EditText) a.findViewById(R.id.titleEt)).setText(title);
        ((EditText) a.findViewById(R.id.dataEt)).setText(remarks);
    }

    static List<String> materialsOf(SceneModel s) {
        List<String> ids = new ArrayList<>();
        for (ArModel m : s.getArModels()) ids.add(m.getMaterialId());
        return ids;
    }

    @Test
    public void newDisplayGoesOnToTheScanWithState1() throws Exception {
        AddSceneActivity a = open(null);
        pick(a, "m1", "m3");
        type(a, "新展示", "站厅的标牌");
        a.findViewById(R.id.submmit).performClick();
        idleUntil(a::isFinishing);
        SceneModel made = scene("新展示");
        assertEquals(Arrays.asList("m1", "m3"), materialsOf(made));
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(AdministratorScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(made.getSceneId(), scan.getStringExtra("sceneId"));
        // The default of 0 makes a missing extra fail rather than pass.
        assertEquals(1, scan.getIntExtra("sceneState", 0));
        toastIs("展示上传成功！");
        // Removes the display so a rerun starts clean and the checks test still finds no display
        // with this title.
        AppApi.getInstanceWithoutCache().delScene(made.getSceneId()).blockingFirst();
    }

    @Test
    public void checksInOrderAndOneBallAtMost() throws Exception {
        AddSceneActivity a = open(null);
        // Each submit is refused by the first check it fails: no materials, then an empty title,
        // then remarks holding only a space, which count as empty.
        a.findViewById(R.id.submmit).performClick();
        assertEquals("您还没有添加素材", ShadowToast.getTextOfLatestToast());
        pick(a, "m3");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(a, "新展示", " ");
        a.findViewById(R.id.submmit).performClick();
        assertEquals("请输入简介", ShadowToast.getTextOfLatestToast());

        // m3 is already chosen, and picking it again breaks the limit of one AR-ball material; the
        // grid still holds a single material, so nothing from this pick was added.
        pick(a, "m1", "m3");
        assertEquals("大球素材最多只能添加一个", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.getAdapter().getImages().size());
        assertFalse(a.isFinishing());
        assertNull(scene("新展示"));
    }

    @Test
    public void editedDisplayKeepsItsTitleAndGoesOnWithState2() throws Exception {
        AddSceneActivity a = open("s2");
        EditText title = a.findViewById(R.id.titleEt);
        // The title arrives from the backend after the screen opens, so the test waits for it; an
        // edited display's title cannot be changed.
        idleUntil(() -> "列车展示".equals(title.getText().toString()));
        assertFalse(title.isEnabled());
        assertEquals(1, a.getAdapter().getImages().size());
        pick(a, "m1");
        a.findViewById(R.id.submmit).performClick();
        idleUntil(a::isFinishing);
        // The new pick goes after m4, and the loaded title and remarks pass the checks without any
        // typing.
        assertEquals(Arrays.asList("m4", "m1"), materialsOf(scene("列车展示")));
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(AdministratorScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("s2", scan.getStringExtra("sceneId"));
        assertEquals(2, scan.getIntExtra("sceneState", 0));
        toastIs("展示修改成功！");

        // Puts s2 back to m4 alone, so the test can run again.
        Map<String, Object> back = new HashMap<>();
        back.put("sceneId", "s2");
        back.put("materialIds", Arrays.asList("m4"));
        AppApi.getInstanceWithoutCache().modifySceneModels(body(back)).blockingFirst();
    }
}
