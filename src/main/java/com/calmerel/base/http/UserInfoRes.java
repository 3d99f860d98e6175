/*
 * Holds the user id and mobile phone number read from the user info answer.
 */
package com.calmerel.base.http;

/**
 * The logged-in user, from gin/user/info.
 */
public class UserInfoRes {
    private String userId;
    private String mobilePhone;

    public String getUserId() {
        return userId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
