package com.calmerel.lightidlib.engine;

/**
 * QuicmoStatus sdk 内部状态
 */

public enum QuicmoStatus {

    /**
     * receive detection frame from onPreviewFrame callback
     */
    READY,
    /**
     * on board position judge error, not get lid
     */
    NOT_DETECTED,
    /**
     * get lid  but decode error or not get quicmo info, not get lid result info
     */
    NOT_DECODED,
    /**
     * get lid and get result but nearby camera center, get result bu not positioning
     */
    INVALID_POSITION,

    /**
     * get lid and get result but not get register
     */
    NOT_REGISTERED
}
