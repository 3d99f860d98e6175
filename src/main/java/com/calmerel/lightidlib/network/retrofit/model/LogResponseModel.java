/*
 * Holds a log response as Gson deserializes it: a code, a message, an integer result, a timestamp
 * and a time string, which are read back through getters and printed by toString.
 */
package com.calmerel.lightidlib.network.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class LogResponseModel {
    private int code;
    /**
     * Gson fills this from the JSON key "UTC+8", which is not a legal Java name; the other fields
     * bind by their own names.
     */
    @SerializedName("UTC+8") private String utc;
    private String message;
    private int resData;
    /**
     * Fields missing from the JSON keep their defaults: 0 for the numbers and null for the
     * strings.
     */
    private long timestamp;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getResData() {
        return resData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUtc() {
        return utc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResData(int resData) {
        this.resData = resData;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        return "LogResponseModel{" +
                "code=" + code +
                ", utc='" + utc + '\'' +
                ", message='" + message + '\'' +
                ", resData=" + resData +
                ", timestamp=" + timestamp +
                '}';
    }
}
