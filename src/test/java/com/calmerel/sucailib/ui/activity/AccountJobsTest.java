/*
 * Robolectric tests that drive logging in, the admin home screen with its log-out, and the about
 * and legal pages through their real buttons, against servers started once for the class. A test
 * taps a control, pops the intent the activity started with next, and builds the target activity
 * from it, so the chain follows the app's own navigation. Server answers arrive on the main
 * looper, so waitFor idles it in a polling loop until a condition holds. started combines an
 * action with that wait. Login state is read back from SPutils: the token, the saved user name and
 * the absent password.
 */
package com.calmerel.sucailib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerel.base.utils.SPutils;
import com.calmerel.sucailib.BuildConfig;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Jobs 8 (log in), 9 (admin home, log out) and 2 (about pages), as a user runs them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Started once for all tests in the class, not before each one.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        TestServers.start();
    }

    @Test
    public void logIn() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The button does nothing until gin/version has allowed logging in: the user taps again.
        Intent[] opened = new Intent[1];
        // Each pass taps again and checks for a started screen. The loop ends on the first tap
        // made after the version answer allows logging in.
        waitFor(() -> {
            scan.findViewById(R.id.logintBtn).performClick();
            return (opened[0] = next(scan)) != null;
        });
        assertEquals(LoginActivity.class.getName(), opened[0].getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened[0]).setup().get();
        EditText user = login.findViewById(R.id.phoneValue);
        EditText pwd = login.findViewById(R.id.pwdValue);
        login.findViewById(R.id.loginBtn).performClick();
        // An empty user name is rejected before the password is looked at. Once a name is set, the
        // password message comes next.
        assertEquals(login.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        user.setText("admin");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());

        pwd.setText("wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password reaches the server and its error appears as a toast. No screen
        // starts, and the token stays empty.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(login));
        assertEquals("", SPutils.getString("token"));

        pwd.setText("admin123");
        Intent home = started(login, () -> login.findViewById(R.id.loginBtn).performClick());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(SPutils.getString("token").isEmpty());
        assertEquals("admin", SPutils.getString("KEY_USERNAME"));
        assertEquals("", SPutils.getString("KEY_USERPWD")); // the password is not kept
    }

    @Test
    public void adminHomeOpensLibraryAndShowsAndLogsOut() throws Exception {
        HomeActivity home = loggedIn();
        home.findViewById(R.id.libraryIcon).performClick();
        // The library and show icons start their screens directly, without waiting for the server.
        assertEquals(LibraryActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.showIcon).performClick();
        assertEquals(ShowActivity.class.getName(), next(home).getComponent().getClassName());

        home.findViewById(R.id.userImg).performClick();
        // The user image opens a popup, and the logout button is found inside that popup.
        waitFor(() -> home.getPopupWindow().isShowing());
        Intent scan = started(home, () -> home.getPopupWindow().findViewById(R.id.logoutBtn).performClick());
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("", SPutils.getString("token"));
        assertTrue(home.isFinishing());

        HomeActivity again = loggedIn();
        again.onBackPressed();
        assertFalse(again.isFinishing()); // open, with its loading dialog, until the server answers
        // The action is empty because back already sent the logout; started only waits for the
        // scan screen that follows.
        Intent back = started(again, () -> { });
        assertEquals(ScanActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("", SPutils.getString("token"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndLegalPages() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.about).performClick();
        SettingsActivity about = Robolectric.buildActivity(SettingsActivity.class, next(scan)).setup().get();
        // The version row shows the build's VERSION_NAME after a fixed prefix.
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.agreement).performClick();
        assertEquals("用户协议 https://web.example/private/subway/user-service.html", page(about));
        about.findViewById(R.id.policy).performClick();
        assertEquals("隐私保护 https://web.example/private/subway/app-private.html", page(about));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.privateProtocol).performClick();
        assertEquals("隐私协议 https://docs.example/private/privacy.html", page(login));
        login.findViewById(R.id.userProtocol).performClick();
        assertEquals("用户协议 https://docs.example/private/user-service.html", page(login));
    }

    /** Logs in as the seeded admin through the login screen and opens the home screen it starts. */
    private static HomeActivity loggedIn() throws Exception {
        // Uses the seeded admin credentials. The returned home activity is built from the intent
        // the login screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneValue)).setText("admin");
        ((EditText) login.findViewById(R.id.pwdValue)).setText("admin123");
        Intent home = started(login, () -> login.findViewById(R.id.loginBtn).performClick());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** The title and address the browser screen started from the activity shows. */
    private static String page(Activity from) {
        Intent intent = next(from);
        assertEquals(BaseBrowserActivity.class.getName(), intent.getComponent().getClassName());
        BaseBrowserActivity browser = Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup().get();
        // The browser's content view holds one container whose first child is the title TextView
        // and whose second is the WebView. page depends on this order.
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText() + " " + shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
    }

    /** Does the action, then waits until the activity starts another; that one's intent. */
    private static Intent started(Activity from, Runnable action) throws InterruptedException {
        action.run();
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, since a lambda cannot assign
        // a local variable.
        waitFor(() -> (next[0] = next(from)) != null);
        return next[0];
    }

    /** The next screen of this app the activity started (the system's permission requests are passed over), or null. */
    private static Intent next(Activity from) {
        Intent intent;
        // Intents with no component, such as permission requests, are skipped. The loop stops at
        // the first intent with a component, or returns null when none remain.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Lets the main looper run the server's answers until the condition holds (30 s at most, for a loaded machine). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because idle only runs queued work and does not wait
        // for server threads.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // idle runs the tasks queued so far. The 50 ms sleep between passes gives replies on
            // other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
