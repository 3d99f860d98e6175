package com.calmerel.lightidlib;

/**
 * Build flags of the scanning SDK module (a library module's generated BuildConfig).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    /** true: fetch the lid list and match lights locally; false: decode through the gRPC server. */
    public static final boolean LID_LIST_ENABLED = false;
    /** true: QuicmoDecoder.resolveLocalResult; false: QuicmoDecoder.detect. */
    public static final boolean USE_ALT_DECODER = false;
    /** true: g.alt.example:443; false: g.main.example:10001. */
    public static final boolean USE_ALT_SERVER = false;
    /** Tells the native library to detect locally. */
    public static final boolean DETECT_BY_LOCAL = false;
}
