// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadOptions (see UploadManager):
// extra form fields, the file's MIME type, progress and cancellation of one upload.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    /** checkCrc is accepted for the SDK's form; the stand-in sends no CRC. */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
