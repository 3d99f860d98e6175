package com.calmerel.base.entity;

import com.calmerel.base.http.Api;

/**
 * The server's answer envelope: {"code", "message", "data"}. Code 0 is what an unparsed answer
 * holds; success is Api.RequestCodeSuccess.
 */
public class BaseEntity<T> {
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == Api.RequestCodeSuccess;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
