/*
 * Tests the category manager list. A temporary category holding only m2 is created through the API
 * and the list is opened, and its row counts are checked. A tap on a row must start the edit
 * screen with that category as a TagType. Tapping the delete under a row and confirming the dialog
 * removes the category from the list and from the server, and raises App.freshTag. Last, an
 * expired token makes the reload on resume fail, leaving the list without rows. row and find
 * locate views by their text.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.application.App;
import com.calmerel.sucailib.ui.model.TagType;
import com.calmerel.sucailib.util.KotlinToolsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The category list with counts; a swiped row's delete, confirmed, deletes the category. */
@RunWith(RobolectricTestRunner.class)
public class TagManagerActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServers.logInAsAdmin();
    }

    /** The row (its swipe layout) that names the category. */
    static ViewGroup row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return row;
        }
        return null;
    }

    /** The view showing the text, somewhere under the group. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listedWithCountsThenSwipedRowDeleted() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("categoryName", "临时");
        body.put("materialIds", java.util.Arrays.asList("m2"));
        // The temporary category gets one material, so its row must read "(1)".
        AppApi.getInstanceWithoutCache().addTagAndLibrary(KotlinToolsKt.requestJsonBody(RuntimeEnvironment.getApplication(), body)).blockingFirst();
        // Cleared before the screen opens, so the true value checked after the delete can only
        // have been set by that delete.
        App.freshTag = false;
        ActivityController<TagManagerActivity> screen = Robolectric.buildActivity(TagManagerActivity.class).setup();
        TagManagerActivity a = screen.get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Rows arrive after an asynchronous load, so the new category's row is waited for.
        idleUntil(() -> row(list, "临时") != null);
        // "站内导引" holds two materials in the seed, so its count reads "(2)".
        assertEquals("(2)", ((TextView) row(list, "站内导引").findViewById(R.id.count)).getText().toString());
        assertEquals("(1)", ((TextView) row(list, "临时").findViewById(R.id.count)).getText().toString());

        row(list, "互动").performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(TagEditActivity.class.getName(), edit.getComponent().getClassName());
        // The row's category travels as a Serializable "tag" extra, the same extra
        // TagEditActivityTest passes to open edit mode.
        assertEquals("互动", ((TagType) edit.getSerializableExtra("tag")).getCategoryName());

        ((View) find(row(list, "临时"), "删除").getParent()).performClick();
        // Deletion waits for the dialog's confirm button; nothing is deleted before it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toastShown("删除成功");
        assertTrue(App.freshTag);
        // The row disappears once the list reloads, so it is waited for rather than checked at
        // once.
        idleUntil(() -> row(list, "临时") == null);
        // The server no longer lists the category.
        assertNull(TagEditActivityTest.category("临时"));

        SPutils.put("token", "expired");
        // Stored under "token", the invalid value makes the reload triggered by pause and resume
        // fail with a 401, as the toast text shows.
        screen.pause().resume(); // back on the list, and its reload fails
        toastShown("Token 已过期，请退出程序重新登录 ：401");
        // After the failed reload the list holds no rows at all, not even seeded ones.
        assertNull(row(list, "互动")); // no row is left to swipe
    }
}
