/*
 * Request body for the scan upload, filled through setters: device identity fields, the lid
 * version, key and lidSingnature, the appId, and a list of LogsEntity records. Each LogsEntity
 * pairs a decoded light id with the device's x, y and z location and a record date.
 */
package com.calmerel.lightidlib.network.retrofit.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of POST log/scan-collect/v1: the lights this device decoded, with where it stood.
 */
public class UserRequestBody {
    private String deviceUuid;
    private String deviceImei;
    private String deviceImsi;
    private String lidVersion;
    private String deviceModel;
    private String osVersion;
    private String platform;
    private String lidKey;
    private String lidSingnature;
    private String appId;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list appear in the
     * serialised body.
     */
    private List<LogsEntity> logs;

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setDeviceImsi(String deviceImsi) {
        this.deviceImsi = deviceImsi;
    }

    public void setLidVersion(String lidVersion) {
        this.lidVersion = lidVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLidKey(String lidKey) {
        this.lidKey = lidKey;
    }

    public void setLidSingnature(String lidSingnature) {
        this.lidSingnature = lidSingnature;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogs(List<LogsEntity> logs) {
        this.logs = logs;
    }

    /**
     * Serializable, because a list of these entries can only go through ObjectOutputStream, as
     * LogFileStore uses it, when every element is serializable.
     */
    public static class LogsEntity implements Serializable {
        private float locationX;
        private float locationY;
        private float locationZ;
        private long lid;
        private String recordDate;

        public void setLocationX(float locationX) {
            this.locationX = locationX;
        }

        public void setLocationY(float locationY) {
            this.locationY = locationY;
        }

        public void setLocationZ(float locationZ) {
            this.locationZ = locationZ;
        }

        public void setLid(long lid) {
            this.lid = lid;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }
    }
}
