package com.calmerel.base.http;

/**
 * Login answer: the token later sent as "Authorization: Bearer ...".
 */
public class LoginRes {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
