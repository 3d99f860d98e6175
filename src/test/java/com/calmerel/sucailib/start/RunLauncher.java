/*
 * Starts the stub servers from the directory named by the stubserver.dir property and runs one
 * Robolectric test that launches SplashActivity. The test prints the visible texts and controls of
 * every window root and, on x86-64 hosts, saves a PNG screenshot. main picks the Native subclass,
 * which turns on native graphics, only for the amd64 and x86_64 architecture names. Both classes
 * run Legacy's single test, which checks its runtime class to decide whether to write the file.
 * The result goes to stderr and the exit code.
 */
package com.calmerel.sucailib.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerel.stubserver.StubServers;
import com.calmerel.sucailib.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity (SplashActivity) under Robolectric, the app's host here,
 * on the stand-in phone (DeviceApplication: normal permissions, camera, gallery, storage, device id) with the stand-in servers running, prints what the screen shows (texts and controls of every window) and, where Robolectric's native
 * graphics run (x86_64), writes a PNG screenshot. Usage: RunLauncher [out.png]
 */
public class RunLauncher {
    /**
     * Default screenshot path. main replaces it with the first argument before JUnit runs; the
     * test instance JUnit creates sees it only through this static field.
     */
    static String out = "target/launcher.png";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) out = args[0];
        // The servers start before JUnit and stop after it, so requests the activity makes during
        // setup find them running. The directory defaults to "stubs", relative to the working
        // directory.
        StubServers servers = StubServers.start(new File(System.getProperty("stubserver.dir", "stubs")));
        String arch = System.getProperty("os.arch");
        // Both spellings that os.arch uses for 64-bit x86 count. Any other architecture, such as
        // aarch64, falls back to Legacy.
        boolean nativeGraphics = "amd64".equals(arch) || "x86_64".equals(arch);
        // JUnitCore runs the chosen class inside this JVM, so it shares the static out field and
        // the servers started above.
        Result r = new JUnitCore().run(nativeGraphics ? Native.class : Legacy.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        servers.stop();
        // Exits with status 0 only when the single test passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs the same inherited test with Robolectric's native graphics mode, so draw produces real
     * pixels for the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends Legacy {
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Legacy {
        @Test
        public void start() throws Exception {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Runs main-looper tasks due within the next 200 ms of virtual time. This lets delayed
            // work posted by the splash screen, including any dialogs it opens, finish before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. createBitmap throws if layout left
            // either dimension at zero.
            int w = screen.getWidth(), h = screen.getHeight();
            Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            java.util.List<View> roots = new java.util.ArrayList<>();
            // Collects every window root the process holds, so dialogs and popups are printed and
            // drawn, not just the activity.
            for (String name : wm.getViewRootNames()) roots.add(wm.getRootView(name));
            // The comparator returns -1 when a is the decor view and b is not. List.sort is
            // stable, so the remaining roots keep their original order after it.
            roots.sort((a, b) -> Boolean.compare(b == screen, a == screen)); // the activity first, its dialogs over it
            for (View root : roots) {
                String name = root == screen ? activity.getLocalClassName() : "dialog";
                System.out.println("== window " + name);
                print(root, "  ");
                canvas.save();
                // Smaller windows are centred on the screen. For example, a 1080x1920 screen with
                // a 900x600 dialog gives an offset of (90, 660). A root larger than the screen is
                // pinned at 0 rather than shifted negative.
                canvas.translate(Math.max(0, (w - root.getWidth()) / 2f), Math.max(0, (h - root.getHeight()) / 2f));
                root.draw(canvas);
                canvas.restore();
            }
            // getClass returns the runtime class, so the check passes in Native, which inherits
            // this method. Under Legacy the bitmap is drawn but never saved.
            if (getClass() == Native.class) {
                try (FileOutputStream f = new FileOutputStream(out)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                System.out.println("screenshot: " + out);
            }
        }

        /**
         * Walks the tree depth-first and prints one line per visible field, check, button, text or
         * clickable view with a listener. A view that is not VISIBLE is skipped together with its
         * whole subtree. Children reuse the parent's indent, so each window prints flat.
         */
        static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            // The order of the instanceof tests matters. EditText and CompoundButton are TextView
            // subclasses, and many checks are also Buttons, so the more specific kinds must be
            // tested first.
            String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? "check"
                    : v instanceof Button ? "button" : v instanceof TextView ? "text" : null;
            if (kind == null && v.isClickable() && v.hasOnClickListeners()) kind = "control";
            if (kind != null) {
                CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
                CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
                String id = "";
                try {
                    // getResourceEntryName throws a RuntimeException for ids that have no resource
                    // entry, for example generated ones. The id is then printed empty.
                    if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId());
                } catch (RuntimeException notOurs) {
                    // a view id without a resource name
                }
                // The hint is appended in parentheses only when the text is empty. For example, an
                // empty field with id name and hint Phone prints "field name:  (Phone)".
                System.out.println(indent + kind + " " + id + ": " + t + (hint != null && t.length() == 0 ? " (" + hint + ")" : ""));
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
            }
        }
    }
}
