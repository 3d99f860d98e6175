package com.calmerel.lightidlib.camera;

import android.util.Size;

import com.calmerel.lightidlib.jni.BaseQuicmoInfo;

import java.util.List;

/**
 * Carries the detection results of the camera thread to CameraManager.
 */
public interface LightDetectCallback<T> {
    /**
     * @param size   the output size of the detection frames
     * @param format their image format
     */
    void onOutputSizeChanged(Size size, int format);

    /**
     * @param detectResults the lights found in one frame, or null when none
     */
    void onDetectResult(List<BaseQuicmoInfo> detectResults);
}
