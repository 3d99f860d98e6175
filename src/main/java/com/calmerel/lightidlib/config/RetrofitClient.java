/*
 * Holds one process-wide Retrofit and OkHttpClient pair and hands out ApiService proxies bound to
 * it. resetApiService(url) builds the Retrofit for a base URL, creating the OkHttpClient on first
 * use and reusing it on later resets. getApiService() then serves proxies for the last URL set and
 * returns null before any reset. The shared client caches responses on disk and adds
 * RequestInterceptor at application level and CacheControlInterceptor at network level.
 */
package com.calmerel.lightidlib.config;

import com.calmerel.lightidlib.engine.QuicmoManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit封装
 */

public class RetrofitClient {
    /**
     * Replaced on every resetApiService call and read without a lock by getApiService.
     */
    private Retrofit retrofit;
    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RetrofitClient instance;

    /**
     * Reached only through createApiService while retrofit is still null; it builds the client if
     * needed and stores the Retrofit in the field.
     */
    private Retrofit createRetrofit(String url) {
        if (retrofit == null) {
            synchronized (this) {
                initOkHttpClient();
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
        }
        return retrofit;
    }

    private ApiService createApiService(String url) {
        if (retrofit == null) {
            createRetrofit(url);
        }
        return retrofit.create(ApiService.class);
    }

    private OkHttpClient okHttpClient;

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until resetApiService has set a base URL, so callers must check for null or
     * reset first.
     */
    public ApiService getApiService() {
        if (retrofit == null) {
            return null;
        }
        return retrofit.create(ApiService.class);
    }

    /**
     * Rebuilding under the instance lock swaps the base URL but keeps the same OkHttpClient, and
     * with it the same disk cache and interceptors; createApiService then finds retrofit set and
     * only creates the proxy.
     */
    public ApiService resetApiService(String url) {
        synchronized (this) {
            if (okHttpClient == null) {
                initOkHttpClient();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return createApiService(url);
    }

    /**
     * QuicmoManager.initQuicmo must have run first, because the cache directory is taken from the
     * Application it stores.
     */
    private void initOkHttpClient() {
        if (okHttpClient == null) {
            File httpCacheDirectory = new File(QuicmoManager.getContext().getCacheDir(), "whCache");
            // The cache holds at most 10 * 1024 * 1024 = 10,485,760 bytes in the whCache folder
            // under the app cache directory.
            Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            // Connecting gives up after 2 s, while reads and writes each allow 20 s; OkHttp
            // retries a failed connection.
            okHttpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(new RequestInterceptor())
                    .addNetworkInterceptor(new CacheControlInterceptor())
                    .connectTimeout(2L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }
}
