package com.calmerel.lightidlib.camera;

import com.calmerel.lightidlib.jni.CameraParams;

/**
 * Receives the camera parameters (ISO suggestion) the native library sends up.
 */
public interface CameraParamsListener {
    void onCameraParamsChanged(CameraParams cameraParams);
}
