/*
 * OkHttp interceptor that rebuilds each request passing through it with device, OS version and app
 * version headers, adding a bearer Authorization header when a token is stored. The token is read
 * from preferences on every call, so clearing it (StatusCodeUtil does so on a 401) drops the
 * header from the next request. Only socket timeouts are caught, to show a toast; other I/O
 * failures pass up the chain untouched.
 */
package com.calmerel.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.calmerel.base.R;
import com.calmerel.base.global.AppContext;
import com.calmerel.base.utils.SPutils;
import com.calmerel.base.utils.TDevice;
import com.calmerel.base.utils.ToastUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义header拦截器
 */
public class HeaderIntercepter implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        //在request之前request.url()后就可以拿到url了，就可以根据不同的url添加不同的hearder。
        Request request = chain.request();

        // Read per request rather than cached, so a newly saved or cleared token takes effect at
        // once.
        String token = SPutils.getString("token");

        //创建新的header信息
        Request.Builder builder = request.newBuilder();

        // Brand and model are joined with no separator.
        builder.addHeader("device",TDevice.getDeviceBrand()+TDevice.getSystemModel());
        builder.addHeader("device_oc","android");
        builder.addHeader("oc_version",String.valueOf(TDevice.getAndroidSDKVersion()));
        builder.addHeader("app_version",TDevice.getAppVersionName());

        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Authorization", "Bearer " + token);
        }

        //创建新的request
        Request authRequest = builder.build();

        //okhttp的 chain.proceed(request) 接口，可能出现SocketTimeoutException异常
        try {
            // A timeout toasts here and is rethrown as it is, so observers see the
            // SocketTimeoutException.
            return chain.proceed(authRequest);
        }catch (SocketTimeoutException e){
            Log.d("steven","7777 create retrofit exception :" + e.getMessage());
            ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getString(R.string.net_timeout));
            throw e;
        }
    }
}
