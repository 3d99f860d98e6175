/*
 * Base server addresses for production and testing, plus request status code constants for
 * callers.
 */
package com.calmerel.base.http;

public interface Api {

    String URL_APP = "https://api.example/"; //正式地址

    String URL_APP_TEST = "http://192.168.1.71:8881/";  //测试地址


    /**
     * 请求状态码
     */
    int RequestCodeSuccess = 200;  //请求发送成功

    int RequestCodeEmpty = -1;
}
