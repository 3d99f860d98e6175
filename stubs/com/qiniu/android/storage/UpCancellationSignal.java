// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpCancellationSignal (see UploadManager).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
