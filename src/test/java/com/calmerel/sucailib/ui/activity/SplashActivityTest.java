/*
 * Tests the first-launch agreement dialog over the splash screen. Agreeing stores the
 * "agreeprotocol" flag, starts the scan screen after a one-second delay and finishes the splash,
 * and a later launch shows no dialog. Declining finishes the splash without storing the flag.
 */
package com.calmerel.sucailib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 1, first launch: the agreement over the splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the work posted during startup, so the dialog exists before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void agreeingStoresItOpensTheScanAndIsNotAskedAgain() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(SPutils.getBoolean("agreeprotocol"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the recorded dialogs so the null check sees only what the second launch shows.
        // The stored flag is what keeps the second launch from showing the dialog.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningFinishesAndStoresNothing() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SPutils.getBoolean("agreeprotocol"));
    }
}
