package com.calmerel.lightidlib.config;

import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.NetworkState;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // 有网络时 设置缓存超时时间90秒
        int maxAge = 90;
        Request request = chain.request();

        if (NetworkState.isNetworkAvailable()) {
            // Only requests that carry a body are logged.
            if (null != request.body())
                Logger.d("NetInterceptor request:" + request.toString());
            Response originalResponse = chain.proceed(request);
            String cacheControl = "public, max-age=" + maxAge;
            // Overriding the header after the server answered makes the response cacheable for
            // maxAge seconds, so a repeat of the same GET within 90 s can be served from the
            // cache.
            return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", cacheControl).build();
        } else {
            // Without a network the request goes on with no header changes.
            return chain.proceed(request);
        }
    }
}
