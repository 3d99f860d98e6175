/*
 * Tests the category edit screen. With no "tag" extra it creates a category, and with a TagType
 * extra it edits that one. open waits for the material list, tick taps a material's row to toggle
 * it, and category with ids reads the server's result back for comparison. The main test creates a
 * category holding two ticked materials, reopens it to rename it and swap a material, then deletes
 * it by id. The other test checks that a name of spaces is refused and keeps the screen open.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastShown;
import static com.calmerel.sucailib.ui.activity.ArBallTextActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.LibraryModel;
import com.calmerel.sucailib.ui.model.LibraryModelWithTag;
import com.calmerel.sucailib.ui.model.TagType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Creating a category with ticked materials, then renaming it and changing which materials it holds. */
@RunWith(RobolectricTestRunner.class)
public class TagEditActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServers.logInAsAdmin();
    }

    /**
     * A null tag leaves the extra out and opens create mode. It waits for at least four materials,
     * because tick looks rows up in getMList and the tests tick m1, m2 and m4.
     */
    static TagEditActivity open(TagType tag) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class);
        if (tag != null) intent.putExtra("tag", tag);
        TagEditActivity a = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        idleUntil(() -> a.getMList().size() >= 4);
        return a;
    }

    /** Taps the row of the material. */
    static void tick(TagEditActivity a, String materialId) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < a.getMList().size(); i++) {
            if (a.getMList().get(i).getMaterialId().equals(materialId)) {
                // The row is scrolled into view and the main looper run so the RecyclerView binds
                // a holder for it. Without that, findViewHolderForAdapterPosition can return null
                // for a row that is off screen.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        // Fails the test when the material is not in the screen's list at all.
        throw new AssertionError("no row " + materialId);
    }

    /**
     * Reads every category with its materials from the server and matches the name exactly. It
     * returns null when none matches.
     */
    static LibraryModelWithTag category(String name) {
        for (LibraryModelWithTag c : AppApi.getInstanceWithoutCache().getAllTagAndLibrary().blockingFirst().getData()) {
            if (c.getCategoryName().equals(name)) return c;
        }
        return null;
    }

    /**
     * Keeps the server's order of materials, which the assertions depend on.
     */
    static List<String> ids(LibraryModelWithTag c) {
        List<String> ids = new ArrayList<>();
        for (LibraryModel m : c.getMaterials()) ids.add(m.getMaterialId());
        return ids;
    }

    @Test
    public void createdWithTickedMaterialsThenEdited() throws Exception {
        TagEditActivity a = open(null);
        // The name is typed with spaces around it. The lookup by "换乘" below only succeeds if they
        // were trimmed before saving.
        type(a, R.id.name_edit, " 换乘 ");
        tick(a, "m1");
        tick(a, "m4");
        a.findViewById(R.id.rightBtn).performClick();
        toastShown("添加分类成功");
        assertTrue(a.isFinishing());
        LibraryModelWithTag made = category("换乘");
        assertEquals(java.util.Arrays.asList("m1", "m4"), ids(made));

        // Passing a TagType built from the created category switches the screen into edit mode,
        // which the title confirms.
        TagEditActivity b = open(new TagType(made.getMaterialCategoryId(), made.getCategoryName(), 2));
        assertEquals("编辑分类", b.getTitle().toString());
        type(b, R.id.name_edit, "换乘站");
        tick(b, "m1"); // was ticked: now unticked
        // m2 was not in the category, so this tick adds it.
        tick(b, "m2");
        b.findViewById(R.id.rightBtn).performClick();
        toastShown("修改分类成功");
        // m4, which was kept, comes first and the newly ticked m2 follows it; m1 is gone.
        assertEquals(java.util.Arrays.asList("m4", "m2"), ids(category("换乘站")));
        // Deleting by id still works after the rename, because the id does not change.
        AppApi.getInstanceWithoutCache().delTag(made.getMaterialCategoryId()).blockingFirst();
    }

    @Test
    public void blankNameStops() throws Exception {
        TagEditActivity a = open(null);
        // A name of only spaces counts as blank, so the trim happens before the emptiness check.
        type(a, R.id.name_edit, "  ");
        a.findViewById(R.id.rightBtn).performClick();
        assertEquals("分类名不能为空", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the screen open.
        assertTrue(!a.isFinishing());
    }
}
