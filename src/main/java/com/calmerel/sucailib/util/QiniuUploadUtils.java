package com.calmerel.sucailib.util;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Uploads files to Qiniu storage, each under a new object key (kept in the response's "key").
 * The handlers are called once per file with the file's local path as their key, so callers can
 * match results to their list.
 */
public class QiniuUploadUtils {
    private final UploadManager uploadManager = new UploadManager();

    public void uploadFile(String token, List<File> files, UpCompletionHandler completion) {
        for (File file : files) {
            upload(token, file.getPath(), completion, null);
        }
    }

    public void uploadWithProgress(String token, List<String> paths, UpCompletionHandler completion,
                                   UpProgressHandler progress) {
        for (String path : paths) {
            upload(token, path, completion, progress);
        }
    }

    private void upload(String token, String path, UpCompletionHandler completion, UpProgressHandler progress) {
        UploadOptions options = progress == null ? null
                : new UploadOptions(null, null, false, (key, percent) -> progress.progress(path, percent), null);
        uploadManager.put(path, objectKey(path), token,
                (key, info, response) -> completion.complete(path, info, response), options);
    }

    /** A fresh name that keeps the file's extension, for example "3f2a…e1.mp4". */
    static String objectKey(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
    }
}
