/*
 * Holds the server base address plus response codes for unknown and successful requests.
 */
package com.calmerel.sucailib.api;

public interface UrlManager {
    // 服务端地址
    String URL_APP = "https://backend.example/";

    // API请求的响应代码(未知响应)
    int RequestCodeEmpty = -1;
    // API请求的响应代码（成功）
    int RequestCodeSuccess = 200;
}
