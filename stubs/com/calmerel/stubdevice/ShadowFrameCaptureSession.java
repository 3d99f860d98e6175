/*
 * Stand-in for the capture side of a camera2 session (on Robolectric's session): a repeating
 * request starts FrameSource on its target surfaces; stopRepeating, abortCaptures and close stop
 * it.
 */
package com.calmerel.stubdevice;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class ShadowFrameCaptureSession extends ShadowCameraCaptureSessionImpl {
    private final List<Surface> targets = new ArrayList<>();

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        for (Surface surface : request.getTargets()) {
            targets.add(surface);
            FrameSource.start(surface);
        }
        return super.setRepeatingRequest(request, callback, handler);
    }

    /**
     * On Android, stopRepeating throws IllegalStateException once the session is closed; this stub
     * checks nothing and only stops FrameSource on the surfaces that repeating requests targeted.
     */
    @Implementation
    protected void stopRepeating() {
        stopFrames();
    }

    @Implementation
    protected void abortCaptures() {
        stopFrames();
    }

    @Override
    @Implementation
    protected void close() {
        stopFrames();
        super.close();
    }

    private void stopFrames() {
        for (Surface surface : targets) {
            FrameSource.stop(surface);
        }
        targets.clear();
    }
}
