/*
 * Turns a Retrofit HttpException into the message RxObserverFilter.handleError toasts. Each
 * handled status gets fixed text, except 400 and 404, which try the server's own message from the
 * error body; unlisted codes fall back to the HTTP status message. A 401 also clears the stored
 * token, so HeaderIntercepter sends later requests without an Authorization header.
 */
package com.calmerel.base.http;

import android.util.Log;

import com.calmerel.base.data.BaseConstant;
import com.calmerel.base.entity.BaseEntity;
import com.calmerel.base.utils.GsonUtils;
import com.calmerel.base.utils.SPutils;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 根据code 对照code表
 */
public class StatusCodeUtil {


    /**
     * 根据异常的code码，判断报错的类型，然后给用户反馈
     */
    public static String convertStatusCode(HttpException httpException) {

        String msg;
        Log.d("steven", "httpException.response() ==" + httpException.response());
        if (httpException.code() == 307) {
            msg = "请求被重定向到其他页面 ：" + httpException.code();

        } else if (httpException.code() == 400) {
            try {
                Response<?> response = httpException.response();
                // Parses the error body as a BaseEntity; the body can be read only once, and a
                // read failure falls back to the status message.
                msg = GsonUtils.fromJson(response.errorBody().string(), BaseEntity.class).getMessage();

            } catch (IOException e) {
                e.printStackTrace();
                msg = httpException.message();
            }
        } else if (httpException.code() == 401) {
            Log.d("steven", "authentication res :" + httpException.response());
            // Storing an empty string makes the interceptor's empty-token check skip the header.
            SPutils.put(BaseConstant.KEY_TOKEN, "");

            msg = "Token 已过期，请退出程序重新登录 ：" + httpException.code();
        } else if (httpException.code() == 403) {
            msg = "请求被服务器拒绝：" + httpException.code();
        } else if (httpException.code() == 404) {
            try {
                Response<?> response = httpException.response();
                msg = GsonUtils.fromJson(response.errorBody().string(), BaseEntity.class).getMessage();

            } catch (IOException e) {
                e.printStackTrace();
                msg = "请求地址不存在 ：" + httpException.code();
            }
        } else if (httpException.code() == 500) {
            msg = "服务器内部错误 ：" + httpException.code();
        }else if (httpException.code() == 504) {
            msg = "当前网络异常，请检查网络设置";
        }
        else {
            msg = httpException.message();
        }

        return msg;
    }

}
