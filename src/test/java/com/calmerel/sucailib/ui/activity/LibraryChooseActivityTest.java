/*
 * Exercises the material picker. It shows six fixed tabs followed by one tab per backend category,
 * lets rows be tapped on different tabs, and on confirm returns the picks as parcelables under
 * "subList". Login reuses ShowActivityTest's setup method. The row helper finds a row by its
 * visible name on the current page and returns null while the page or its list is not ready, so
 * idleUntil can poll it.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.ui.model.LibraryModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 22: picking materials by type and by category; confirm returns them, back returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryChooseActivityTest {

    @Before
    public void logIn() throws Exception {
        // Builds a ShowActivityTest only to call its @Before method, which logs in as admin.
        new ShowActivityTest().logIn();
    }

    /** The row naming the material in the page now shown. */
    static View row(LibraryChooseActivity a, String name) {
        // Uses getView rather than requireView because the current page may not have a view yet,
        // and null here just means "not yet".
        View page = a.getFragmentList().get(((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem()).getView();
        RecyclerView list = page == null ? null : page.findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void pickedRowsFromTypeAndCategoryTabsReturnOnConfirm() throws Exception {
        LibraryChooseActivity a = Robolectric.buildActivity(LibraryChooseActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        int categories = AppApi.getInstanceWithoutCache().getAllTags().blockingFirst().getData().size();
        // Six tabs come before the categories, so with three categories the wait is for nine tabs,
        // and tab 6 is the first category.
        idleUntil(() -> tabs.getTabCount() == 6 + categories);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("站内导引", tabs.getTabAt(6).getText().toString());

        idleUntil(() -> row(a, "中央站标牌") != null);
        row(a, "中央站标牌").performClick();
        // Switching tabs keeps the earlier pick: the confirmed result still holds the row tapped
        // on the first tab.
        tabs.getTabAt(6).select();
        idleUntil(() -> row(a, "站厅轮播图") != null);
        row(a, "站厅轮播图").performClick();

        a.findViewById(R.id.rightBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<String> ids = new ArrayList<>();
        for (Object m : shadowOf(a).getResultIntent().getParcelableArrayListExtra("subList")) ids.add(((LibraryModel) m).getMaterialId());
        // The result keeps the order of picking: m1 from the first tab, then m2 from the category
        // tab.
        assertEquals(java.util.Arrays.asList("m1", "m2"), ids);
    }

    @Test
    public void backReturnsNothing() {
        LibraryChooseActivity a = Robolectric.buildActivity(LibraryChooseActivity.class).setup().get();
        a.findViewById(R.id.backIcon).performClick();
        // Closing through the back icon sets no result, so the default canceled code stays and no
        // intent is attached.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
