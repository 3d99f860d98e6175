/*
 * Builds two shared Retrofit instances for the app backend lazily. Each is made once under a lock
 * on the class and then returned on every later call. Both come from create, which wires an OkHttp
 * client with a 15 s connect timeout and 20 s read and write timeouts to the Gson converter and
 * the RxJava2 call adapter. The two differ only in the cache passed to create.
 */
package com.calmerel.sucailib.api;

import com.calmerel.base.global.AppContext;
import com.calmerel.base.http.HeaderIntercepter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The two Retrofit clients of the app backend (UrlManager.URL_APP). Both send the headers of
 * HeaderIntercepter; only getRetrofit() keeps an HTTP cache (10 MiB in appCache), which serves
 * what the server's Cache-Control allows.
 */
public class ApiClient {
    /**
     * Each stays null until its getter first runs and is then reused for the life of the process.
     */
    private static Retrofit retrofit, retrofitWithoutCache;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                // Checked again inside the lock so that two threads arriving together build only
                // one instance.
                if (retrofit == null) {
                    // The directory lies under the app's cache dir, so AppContext must already be
                    // initialised, as App.onCreate does before anything else.
                    File dir = new File(AppContext.getContext().getCacheDir(), "appCache");
                    // 10 * 1024 * 1024 = 10,485,760 bytes.
                    retrofit = create(new Cache(dir, 10 * 1024 * 1024));
                }
            }
        }
        return retrofit;
    }

    public static Retrofit getRetrofitWithoutCache() {
        if (retrofitWithoutCache == null) {
            synchronized (ApiClient.class) {
                if (retrofitWithoutCache == null) {
                    retrofitWithoutCache = create(null);
                }
            }
        }
        return retrofitWithoutCache;
    }

    /**
     * Passing a null cache leaves OkHttp with no response cache.
     */
    private static Retrofit create(Cache cache) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new HeaderIntercepter())
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(UrlManager.URL_APP)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
