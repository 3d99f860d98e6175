// Stand-in for OkGo 3.0.4's com.lzy.okgo.request.GetRequest (not served): a GET over OkHttp whose
// body the callback converts off the main thread; success and error reach the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private final OkHttpClient client;
    private final String url;
    private Object tag;

    public GetRequest(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).tag(tag).get().build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(Response.<T>error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Any status outside 200 to 299 goes to onError in this stub, whereas OkGo 3
                    // treats only 404 and codes of 500 and up as errors and passes other statuses
                    // to convertResponse.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    T body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(Response.<T>error(e)));
                } finally {
                    response.close();
                }
            }
        });
    }
}
