package com.calmerel.lightidlib.camera;

import android.view.TextureView;

import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;

/**
 * Life cycle of one camera implementation (Camera2 CameraDetector or LegacyCameraCycle).
 */
public interface CameraCycleLife {
    QuicmoManager.STATUS getStatus();

    void init() throws SdkException;

    void setPreview(TextureView textureView);

    void stopAll() throws SdkException;
}
