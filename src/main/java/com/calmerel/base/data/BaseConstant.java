/*
 * Preference keys and network timeout values; the token key matches the one HeaderIntercepter
 * reads and StatusCodeUtil clears on a 401.
 */
package com.calmerel.base.data;

public interface BaseConstant {


    String KEY_USERNAME = "KEY_USERNAME";
    String KEY_USERPWD = "KEY_USERPWD";
    String KEY_PHONE = "KEY_PHONE";
    String KEY_COMPANY = "KEY_COMPANY";

    //存储token
    String KEY_TOKEN = "token";


    String KEY_INDEXPAGE = "KEY_INDEXPAGE";
    String KEY_SCANPAGE = "KEY_SCANPAGE";
    String KEY_VERSION = "KEY_VERSION";

    int CONNECT_TIME_OUT = 30;

    int READ_TIME_OUT = 30;


}
