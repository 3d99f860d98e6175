/*
 * Contract for the camera side: a QuicmoCallBack is attached to receive scan results, init and
 * release bracket camera use, setPreview takes the TextureView, and stopAll and getStatus control
 * and report state.
 */
package com.calmerel.lightidlib.camera;

import android.view.TextureView;

import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.interfaces.QuicmoCallBack;

/**
 * What QuicmoSdk asks of the camera side (CameraManager).
 */
public interface CameraController {
    void attach(QuicmoCallBack callBack);

    void detach();

    QuicmoManager.STATUS getStatus();

    void init() throws SdkException;

    void release();

    void setPreview(TextureView textureView);

    void stopAll() throws SdkException;
}
