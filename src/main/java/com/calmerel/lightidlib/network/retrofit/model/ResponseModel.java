package com.calmerel.lightidlib.network.retrofit.model;

/**
 * Response of the two log uploads.
 */
public class ResponseModel {
    private int code;
    private String message;

    @Override
    public String toString() {
        return "ResponseModel{code=" + code + ", message='" + message + "'}";
    }
}
