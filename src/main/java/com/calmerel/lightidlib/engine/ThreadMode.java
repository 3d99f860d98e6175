package com.calmerel.lightidlib.engine;

/**
 * Where the SDK's EventBus calls a subscriber.
 */
public enum ThreadMode {
    /** on the posting thread */
    POSTING,
    /** on a background thread: the posting thread, unless that is the main thread */
    BACKGROUND
}
