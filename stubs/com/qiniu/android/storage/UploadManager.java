// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadManager (the served 7.3.15 jar
// is built on OkHttp 3 internals and fails on the OkHttp 4 the app needs). put() sends the file with
// the upload token as a multipart form POST (fields token, key, file) to the storage service over
// OkHttp and answers the handler on the main thread with the key and the service's JSON reply.
// The upload URL is the setting qiniu.upload.url (a system property), by default the Qiniu upload host.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class UploadManager {
    public static final String UPLOAD_URL_SETTING = "qiniu.upload.url";
    private static final String DEFAULT_UPLOAD_URL = "http://upload.qiniup.com/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());

    public void put(String filePath, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        put(new File(filePath), key, token, completion, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        // Nothing is checked before sending; the Qiniu SDK answers an empty token or an empty or
        // missing file through the handler at once, with its own error codes.
        new Thread(() -> {
            ResponseInfo info;
            JSONObject reply = null;
            try {
                Response response = CLIENT.newCall(request(file, key, token, options)).execute();
                String text = response.body().string();
                JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                if (response.code() == 200) {
                    info = new ResponseInfo(200, null);
                    reply = json;
                } else {
                    info = new ResponseInfo(response.code(), json.optString("error", "HTTP " + response.code()));
                }
            } catch (Exception e) {
                // A cancelled upload also ends here with NetworkError; the Qiniu SDK gives
                // cancellation its own Cancelled status code.
                info = new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e.getMessage()));
            }
            final ResponseInfo result = info;
            final JSONObject body = reply;
            main.post(() -> completion.complete(key, result, body));
        }, "qiniu-upload").start();
    }

    private Request request(File file, String key, String token, UploadOptions options) {
        MediaType type = MediaType.parse(options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
        RequestBody fileBody = RequestBody.create(file, type);
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        if (key != null) form.addFormDataPart("key", key);
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> p : options.params.entrySet()) form.addFormDataPart(p.getKey(), p.getValue());
        }
        RequestBody body = form.addFormDataPart("file", file.getName(), fileBody).build();
        if (options != null && (options.progressHandler != null || options.cancellationSignal != null)) {
            body = new Watched(body, key, options);
        }
        // One fixed upload host is used with no retry; the Qiniu SDK picks hosts from its zone
        // setup and retries on backup hosts.
        return new Request.Builder().url(System.getProperty(UPLOAD_URL_SETTING, DEFAULT_UPLOAD_URL)).post(body).build();
    }

    /** Reports the share of the body written and stops the upload when it is cancelled. */
    private final class Watched extends RequestBody {
        private final RequestBody body;
        private final String key;
        private final UploadOptions options;

        Watched(RequestBody body, String key, UploadOptions options) {
            this.body = body;
            this.key = key;
            this.options = options;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        throw new IOException("cancelled by user");
                    }
                    super.write(source, byteCount);
                    written += byteCount;
                    if (options.progressHandler != null && total > 0) {
                        final double percent = (double) written / total;
                        main.post(() -> options.progressHandler.progress(key, percent));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
