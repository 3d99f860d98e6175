/*
 * Drives the material library screen under Robolectric against the test backend, logged in as
 * admin, and compares what the screen lists with what the API returns. The helpers read the
 * backend's material list, find the list on whichever pager page is current, and read one text
 * field of a row. The tests use idleUntil to wait for asynchronous loads before they assert. One
 * test walks the tabs, the row contents and the row clicks. The other uploads a material, posts a
 * change event and checks that the list reloads, then deletes the newest material.
 */
package com.calmerel.sucailib.ui.activity;

import static com.calmerel.sucailib.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;
import com.calmerel.sucailib.api.AppApi;
import com.calmerel.sucailib.events.MaterialChangedEvent;
import com.calmerel.sucailib.ui.model.LibraryModel;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 10: the material library by type tab and by category tab, on the seeded backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // every row laid out
public class LibraryActivityTest {

    /**
     * Blocks on the API's first emission, so each test compares the screen's row count with the
     * backend's current count instead of a fixed number.
     */
    static List<LibraryModel> materials() {
        return AppApi.getInstanceWithoutCache().getLibraryModels().blockingFirst().getData();
    }

    /** The list of the page the pager shows now. */
    static RecyclerView shownList(LibraryActivity a) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Each page is a fragment, and requireView throws until that fragment's view exists, so
        // callers use this only inside idleUntil or after the page has loaded.
        return a.getFragmentList().get(pager.getCurrentItem()).requireView().findViewById(R.id.recyclerView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typeAndCategoryTabsListMaterialsAndRowsOpenTheirScreens() throws Exception {
        TestServers.logInAsAdmin();
        int all = materials().size();
        LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        try {
            // The wait needs both the eight tabs and a fully laid-out first page. The tall
            // qualifier is what lets getChildCount reach the adapter count.
            idleUntil(() -> tabs.getTabCount() == 8 && shownList(a).getChildCount() == all);
        } catch (AssertionError e) {
            // On a timeout, rethrows with the tab count, the adapter count and the laid-out row
            // count, so a failure shows which condition was not reached.
            throw new AssertionError(tabs.getTabCount() + " tabs, " + shownList(a).getAdapter().getItemCount() + " items, "
                    + shownList(a).getChildCount() + " rows of " + all);
        }
        assertEquals("站内导引", tabs.getTabAt(6).getText().toString());

        RecyclerView list = shownList(a);
        // Rows are counted from the end. With 10 materials the signage is child 6 and the model is
        // child 9, so materials listed ahead of the seed rows do not shift them.
        View signage = list.getChildAt(all - 4); // seed order m1..m4 after anything added first
        assertEquals("标牌", text(signage, R.id.type));
        assertEquals("中央站标牌", text(signage, R.id.name));
        assertEquals("欢迎乘坐地铁", text(signage, R.id.subName));
        assertEquals("使用中", text(signage, R.id.useState));
        View model = list.getChildAt(all - 1);
        assertEquals("AR模型", text(model, R.id.type));
        assertEquals(View.VISIBLE, model.findViewById(R.id.android_upload).getVisibility());

        // An AR model row opens ArModelActivity with the whole parcelable under "librarymodel"
        // inside a bundle. The signage row passes only its id, under "materialId".
        model.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ArModelActivity.class.getName(), opened.getComponent().getClassName());
        LibraryModel parcel = opened.getBundleExtra("bundle").getParcelable("librarymodel");
        assertEquals("m4", parcel.getMaterialId());
        signage.performClick();
        assertEquals("m1", shadowOf(a).getNextStartedActivity().getStringExtra("materialId"));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(6);
        // Page 6 is the tab whose title was checked above; its list holds two rows, and the name
        // is read from the second.
        idleUntil(() -> shownList(a).getChildCount() == 2);
        assertEquals("站厅轮播图", text(shownList(a).getChildAt(1), R.id.name));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(5);
        idleUntil(() -> shownList(a).getChildCount() == 1);
    }

    @Test
    public void aChangedMaterialReloadsTheLists() throws Exception {
        TestServers.logInAsAdmin();
        LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Counted before the upload, so the later wait for all + 1 measures exactly the one added
        // material.
        int all = materials().size();
        idleUntil(() -> shownList(a).getChildCount() == all);

        Map<String, Object> body = new HashMap<>();
        body.put("materialName", "临时模型");
        body.put("materialType", "ARMODEL");
        body.put("text", "");
        AppApi.getInstanceWithoutCache().uploadMaterial(com.calmerel.sucailib.util.KotlinToolsKt.requestJsonBody(a, body)).blockingFirst();
        try {
            // Posting the event is what makes the screen reload; the upload alone does not change
            // the list.
            EventBus.getDefault().post(new MaterialChangedEvent(100));
            idleUntil(() -> shownList(a).getChildCount() == all + 1);
            // The new material is expected at child 0, so the newest item comes first. The finally
            // block relies on that same order when it deletes materials().get(0).
            assertEquals("临时模型", text(shownList(a).getChildAt(0), R.id.name));
        } finally {
            AppApi.getInstanceWithoutCache().deleteMaterial(materials().get(0).getMaterialId()).blockingFirst();
        }
    }
}
