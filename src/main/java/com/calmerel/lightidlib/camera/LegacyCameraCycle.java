/*
 * Camera1 implementation of CameraCycleLife that CameraManager uses when Camera2 is unavailable or
 * AI is off. It keeps the detect callback and preview view, and derives its status from the
 * camera, isPreviewing and isPaused; init only clears the pause flag.
 */
package com.calmerel.lightidlib.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera1.0 处理
 */
public class LegacyCameraCycle implements CameraCycleLife {
    private TextureView previewView;
    private Camera camera;
    private LightDetectCallback detectCallback;
    private boolean isPreviewing;
    private boolean isPaused;
    private byte[][] frameBuffers;
    private int frameIndex =0;
    /**
     * Each frame hands back one of two buffers in turn (frameIndex mod 2: 0, 1, 0, ...) so the
     * camera keeps a buffer to fill; the frame data itself is not passed on.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback(){

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Logger.info("onPreviewFrame PreviewFormat:"+LegacyCameraCycle.this.camera.getParameters().getPreviewFormat());

            camera.addCallbackBuffer(frameBuffers[frameIndex%2]);
            frameIndex++;

        }
    };
    private List<Integer> pendingPositions = new ArrayList<>();

    LegacyCameraCycle(Context context, LightDetectCallback callback) {
        detectCallback = callback;

    }

    @Override
    public QuicmoManager.STATUS getStatus() {
        // A null camera means FINISH; paused or not previewing means READY.
        if (camera != null) {
            if (isPreviewing && !isPaused) {
                return QuicmoManager.STATUS.STATUS_PREVIEWING;
            } else {
                return QuicmoManager.STATUS.STATUS_READY;
            }
        } else {
            return QuicmoManager.STATUS.STATUS_FINISH;
        }
    }

    @Override
    public void init() {

        isPaused = false;
    }

    @Override
    public void setPreview(TextureView textureView) {
        previewView = textureView;
    }

    private String isoKey="iso";
    @Override
    public void stopAll() {


    }
}
