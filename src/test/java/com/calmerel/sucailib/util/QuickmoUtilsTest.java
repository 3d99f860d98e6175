/*
 * Checks how QuickmoUtils filters the SDK's per-frame code results before handing them to its
 * listener. A registered code that is ready is passed on as the same object. An unregistered code
 * is only flagged and described to the text callback. Nothing is passed on once drawing is
 * stopped.
 */
package com.calmerel.sucailib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.calmerel.lightidlib.engine.QuicmoInfo;
import com.calmerel.lightidlib.engine.QuicmoStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scan screen's handling of the SDK's per-frame results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App starts the SDK, which this test does not need
public class QuickmoUtilsTest {

    /**
     * A double-brace anonymous subclass, so the code's id and status can be set in one expression.
     */
    private static QuicmoInfo code(long lid, QuicmoStatus status) {
        return new QuicmoInfo() {{
            setQuicmo(lid);
            setQuicmoStatus(status);
        }};
    }

    @Test
    public void onlyARecognisedRegisteredCodeIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<QuicmoInfo> reported = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        QuickmoUtils utils = new QuickmoUtils(activity, reported::add);
        utils.setCallback(texts::add);

        // An unregistered code reaches no listener, yet it marks a code as detected and sends
        // "该快码尚未注册" (code not registered yet) to the text callback.
        utils.drawView(null, Arrays.asList(code(42, QuicmoStatus.NOT_REGISTERED)));
        assertTrue(reported.isEmpty());
        assertTrue(utils.isDetectQuicmo());
        assertEquals("该快码尚未注册", texts.get(0));

        QuicmoInfo ready = code(42, QuicmoStatus.READY);
        // In a mixed list the undecoded code is skipped and the ready one is passed on as the very
        // instance given.
        utils.drawView(null, Arrays.asList(code(7, QuicmoStatus.NOT_DECODED), ready));
        assertEquals(1, reported.size());
        assertSame(ready, reported.get(0));

        // With drawing stopped, even a ready code is dropped, so the count stays at 1.
        utils.setStopDraw(true);
        utils.drawView(null, Arrays.asList(ready));
        assertEquals(1, reported.size());
        // A new instance starts with no code detected, so the flag seen above came from the
        // unregistered result.
        assertFalse(new QuickmoUtils(activity, reported::add).isDetectQuicmo());
    }
}
