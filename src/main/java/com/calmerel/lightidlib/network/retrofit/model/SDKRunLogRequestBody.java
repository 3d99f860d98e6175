/*
 * Request body for the run-log upload, filled through setters and serialised field by field. It
 * carries the device identity (uuid, IMEI, IMSI, model, OS version, platform), the lid version,
 * key, lidSingnature and nonce, a logsLevel and the list of log entries. Each LogsEntity is one
 * record with an error type and description, a record date, a latitude and longitude, and
 * lidLogModel.
 */
package com.calmerel.lightidlib.network.retrofit.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of POST log/detect-collect/v1: the SDK's run log.
 */
public class SDKRunLogRequestBody {
    private String deviceUuid;
    private String deviceImei;
    private String deviceImsi;
    private String lidVersion;
    private String deviceModel;
    private String osVersion;
    private String platform;
    private String lidKey;
    private String lidSingnature;
    private String lidNonce;
    private int logsLevel;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * up in the body.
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

    public void setLidNonce(String lidNonce) {
        this.lidNonce = lidNonce;
    }

    public void setLogsLevel(int logsLevel) {
        this.logsLevel = logsLevel;
    }

    public void setLogs(List<LogsEntity> logs) {
        this.logs = logs;
    }

    /**
     * Serializable because LogFileStore writes lists of entries with ObjectOutputStream, which
     * needs every element to be serializable, and then reads them back for upload.
     */
    public static class LogsEntity implements Serializable {
        private int errorType;
        private String errorDesc;
        private String recordDate;
        private double latitude;
        private double longitude;
        private int lidLogModel;

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setErrorDesc(String errorDesc) {
            this.errorDesc = errorDesc;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLidLogModel(int lidLogModel) {
            this.lidLogModel = lidLogModel;
        }
    }
}
