/*
 * Drives the material category page under Robolectric against the test servers. The first test has
 * a logged-in admin open the page for m4. It adds categories by tapping chips in the full list and
 * by typing a new name, drops one chip with an arm-then-remove pair of taps, and saves. It then
 * reads m4's categories straight from the server. A second visit checks that the saved categories
 * come back selected and that a tap which only arms a chip changes nothing. The test ends by
 * putting m4 back in no category and deleting the typed category, so later tests meet the seed
 * again.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static com.calmerel.sucailib.TestServers.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.TagType;
import com.calmerel.sucailib.util.KotlinToolsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The categories of one material (the seed's m4, in none), as its edit screen opens the page. */
@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test so the page's requests and the direct API calls in the test are
        // made as the admin.
        TestServers.logInAsAdmin();
    }

    /**
     * Looks only at direct children, not deeper views, and matches the whole text exactly.
     * EditText is skipped so the typing field can never match a chip's name. A missing chip throws
     * AssertionError rather than returning null, so the test fails at the lookup itself.
     */
    static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Asks the server, not the cache, and blocks on the first emission. The names are sorted so
     * the assertions compare sets of categories and don't depend on the server's order.
     */
    static List<String> categoriesOf(String materialId) {
        List<String> names = new ArrayList<>();
        for (TagType t : AppApi.getInstanceWithoutCache().findWhichTag(materialId).blockingFirst().getData()) names.add(t.getCategoryName());
        Collections.sort(names);
        return names;
    }

    @Test
    public void categoriesAddedByTapAndTypingRemovedByArmedTapThenSaved() throws Exception {
        // The material id travels in the "liberayid" extra, spelled as it stands here.
        TagActivity a = Robolectric.buildActivity(TagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("liberayid", "m4")).setup().get();
        ViewGroup all = a.findViewById(R.id.allFlowLayout), mine = a.findViewById(R.id.flowLayout);
        // The full list loads asynchronously, so the chips are waited for first; otherwise
        // withText would throw on an empty group.
        idleUntil(() -> all.getChildCount() >= 2);

        // A tap in the full list copies that category into the selected list.
        withText(all, "互动").performClick();
        withText(all, "站内导引").performClick();
        // The typing field is the selected list's last child, behind the two chips added above.
        EditText input = (EditText) mine.getChildAt(mine.getChildCount() - 1);
        input.setText("新分类");
        // Sending IME_ACTION_DONE commits the typed name as a chip, just as the keyboard's done
        // key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        withText(mine, "站内导引").performClick(); // armed
        // The first tap relabels the chip with a trailing " ×", so the second tap has to find it
        // by that new text.
        withText(mine, "站内导引 ×").performClick(); // removed
        assertEquals(3, mine.getChildCount()); // 互动, 新分类 and the input

        // tv_right is the save action. It leads to the success toast and to the page finishing.
        a.findViewById(R.id.tv_right).performClick();
        toastShown("素材添加分类成功");
        assertTrue(a.isFinishing());
        // The expected list is in sorted order because categoriesOf sorts, not because of the
        // order of the taps.
        assertEquals(java.util.Arrays.asList("互动", "新分类"), categoriesOf("m4"));

        TagActivity b = Robolectric.buildActivity(TagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("liberayid", "m4")).setup().get();
        ViewGroup all2 = b.findViewById(R.id.allFlowLayout), mine2 = b.findViewById(R.id.flowLayout);
        // The second visit's full list must also hold the typed category, so it waits for three
        // chips instead of two.
        idleUntil(() -> all2.getChildCount() >= 3);
        // Categories the material already has are shown selected in the full list.
        assertTrue(withText(all2, "互动").isSelected() && withText(all2, "新分类").isSelected());
        withText(mine2, "互动").performClick(); // armed, then saved as it is
        b.findViewById(R.id.tv_right).performClick();
        idleUntil(b::isFinishing);
        // Saving with a chip only armed keeps it, so the server still holds both categories.
        assertEquals(java.util.Arrays.asList("互动", "新分类"), categoriesOf("m4"));

        // back to the seed: m4 in no category, 新分类 gone
        Map<String, Object> none = new HashMap<>();
        none.put("materialId", "m4");
        none.put("categoryNames", new ArrayList<String>());
        // An empty categoryNames list unbinds m4 from every category. The first activity only
        // serves as the Context for building the JSON body.
        AppApi.getInstanceWithoutCache().bindLibraryToTag(KotlinToolsKt.requestJsonBody(a, none)).blockingFirst();
        for (TagType t : AppApi.getInstanceWithoutCache().getAllTags().blockingFirst().getData()) {
            // The typed category is found by its name among all tags and deleted by its id.
            if (t.getCategoryName().equals("新分类")) AppApi.getInstanceWithoutCache().delTag(t.getMaterialCategoryId()).blockingFirst();
        }
    }

    @Test
    public void aTapOnTheBlankAreaOfAPageWithoutAMaterialDoesNothing() {
        // Built without extras, so the page has no material id.
        TagActivity a = Robolectric.buildActivity(TagActivity.class).setup().get();
        a.findViewById(R.id.flowLayout).performClick();
        // A tap on the selected list's blank area adds neither chip nor input field.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.flowLayout)).getChildCount());
    }
}
