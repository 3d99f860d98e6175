// Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (the served 7.3.15 jar is
// built on OkHttp 3 internals and fails on the OkHttp 4 the app needs): the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** statusCode when no HTTP answer came (connection failed). */
    public static final int NetworkError = -1;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
