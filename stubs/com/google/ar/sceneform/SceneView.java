// Stand-in for Google Sceneform's com.google.ar.sceneform.SceneView (not served by any registry):
// the surface that shows a Scene. This plain renderer draws no 3D content (only a dark backdrop);
// while resumed it runs a frame update on the main looper every 16 ms and passes touches to the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;

public class SceneView extends SurfaceView {
    private static final long FRAME_MS = 16;
    private final Scene scene = new Scene(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::doFrame;
    private boolean resumed;

    public SceneView(Context context) {
        this(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF303030);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() throws CameraNotAvailableException {
        if (resumed) return;
        resumed = true;
        mainHandler.post(frame);
    }

    public void pause() {
        resumed = false;
        mainHandler.removeCallbacks(frame);
    }

    /** Frees the renderer's shared resources: this plain renderer holds none. */
    public static void destroyAllResources() {
    }

    /** Runs before the scene's update in each frame. */
    void onBeginFrame() {
    }

    private void doFrame() {
        if (!resumed) return;
        onBeginFrame();
        scene.dispatchUpdate(new FrameTime());
        mainHandler.postDelayed(frame, FRAME_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.onTouchEvent(event);
        return true;
    }
}
