/*
 * Tests the displays list against the backend while logged in as admin. The helpers create a
 * display through the API, look one up by title, find a row by title, and simulate a pull gesture
 * with touch events. The single test runs load, refresh, set default, edit and delete in that
 * order, because each step uses the display created earlier. At the end it makes s1 the default
 * again so later tests see the seed state.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.SceneModel;
import com.calmerel.sucailib.util.KotlinToolsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 20: the displays list, pull to refresh, set default, edit, delete after confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // every row laid out
public class ShowActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServers.logInAsAdmin();
    }

    /**
     * Wraps a map as a JSON body using the application context, so tests can call the same API
     * methods as the screens.
     */
    static okhttp3.RequestBody body(Map<String, Object> map) {
        return KotlinToolsKt.requestJsonBody(RuntimeEnvironment.getApplication(), map);
    }

    /** Makes a display through the backend, as AddSceneActivity would; returns its id. */
    static String newScene(String title, String... materialIds) {
        Map<String, Object> b = new HashMap<>();
        b.put("sceneTitle", title);
        b.put("sceneRemarks", title + "的简介");
        List<Map<String, String>> models = new java.util.ArrayList<>();
        // Each id becomes a one-entry map {"materialId": id}, so two ids give a display with two
        // models.
        for (String id : materialIds) models.add(Collections.singletonMap("materialId", id));
        b.put("arModels", models);
        return AppApi.getInstanceWithoutCache().addScene(body(b)).blockingFirst().getData().getSceneId();
    }

    static SceneModel scene(String title) {
        // Returns the first display with a matching title, or null, so a deleted display reads as
        // null.
        for (SceneModel s : AppApi.getInstanceWithoutCache().getScene().blockingFirst().getData()) {
            if (s.getSceneTitle().equals(title)) return s;
        }
        return null;
    }

    /**
     * Searches only laid-out children, which relies on the tall qualifier, and returns null when
     * the row is not on screen.
     */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }

    static void drag(View v, float fromY, float toY) {
        // All events share one downTime, and each move advances eventTime by 16 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // Moves in 50 px steps. From 10 to 400 that gives moves at 60, 110, up to 360, and the up
        // event at 400 ends the pull.
        for (float y = fromY + 50; y <= toY; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void listPullSetDefaultEditDelete() throws Exception {
        ShowActivity a = Robolectric.buildActivity(ShowActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        idleUntil(() -> row(list, "列车展示") != null);
        View seed = row(list, "列车展示");
        assertEquals("最后更新时间：" + scene("列车展示").getUpdateTime(), ((TextView) seed.findViewById(R.id.subTitle)).getText().toString());
        assertEquals("站台上的列车模型", ((TextView) seed.findViewById(R.id.memo)).getText().toString());
        assertEquals(1, ((RecyclerView) seed.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // made elsewhere: shows after a pull
        int before = list.getAdapter().getItemCount();
        String id = newScene("临时展示", "m1", "m2");
        // Dragged on the list's parent rather than on the list; the new display appears only after
        // this pull.
        drag((View) list.getParent(), 10, 400);
        // Waits first for the count and then for the row, since the adapter can grow before the
        // new row is laid out.
        idleUntil(() -> list.getAdapter().getItemCount() == before + 1);
        idleUntil(() -> row(list, "临时展示") != null);
        View row = row(list, "临时展示");
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, row.findViewById(R.id.isDefault).getVisibility());

        row.findViewById(R.id.setDefault).performClick();
        toastIs("设置成功");
        // Finds the row again on each poll, since the list may rebind and replace row views after
        // the update.
        idleUntil(() -> row(list, "临时展示") != null && row(list, "临时展示").findViewById(R.id.isDefault).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, "临时展示").findViewById(R.id.setDefault).getVisibility());
        // Making a new default clears the seeded display's flag on the backend.
        assertFalse(scene("中央站展示").getSelection());

        row(list, "临时展示").findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("sceneModelId"));

        row(list, "临时展示").findViewById(R.id.delBtn).performClick();
        assertEquals("您确定要删除这个展示吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // The display is deleted only after the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastIs("删除成功");
        idleUntil(() -> row(list, "临时展示") == null);
        assertEquals(null, scene("临时展示"));

        // Puts s1 back as the default, because this test moved the default to the temporary
        // display.
        Map<String, Object> back = new HashMap<>();
        back.put("sceneId", "s1");
        back.put("selection", true);
        AppApi.getInstanceWithoutCache().modifyScene(body(back)).blockingFirst();
    }
}
