// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpProgressHandler (see UploadManager).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent is the share sent, 0..1. */
    void progress(String key, double percent);
}
