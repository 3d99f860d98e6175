package com.calmerel.lightidlib.interfaces;

import com.calmerel.lightidlib.engine.QuicmoInfo;

import java.util.List;

/**
 * Results of a scan: a SdkException.StatusCode ordinal and the lights found in the frame (null
 * when the call only reports a status).
 */
public interface QuicmoCallBack {
    void result(int statusCode, List<? extends QuicmoInfo> list);
}
