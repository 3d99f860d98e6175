/*
 * Collects per-frame log fields as strings through setters and renders them with toString as one
 * brace-wrapped line of uppercase KEY='value' pairs.
 */
package com.calmerel.lightidlib.data;

public class LogInfo {
    String logLevel;
    String version;
    String frameInterval;
    String uuid;
    String frameIndex;
    String captureState;

    public void setCaptureState(String captureState) {
        this.captureState = captureState;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFrameIndex(String frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setFrameInterval(String frameInterval) {
        this.frameInterval = frameInterval;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Unset fields print as 'null' in quotes, e.g. after only setUuid("a1") the UUID entry reads
     * UUID='a1' and every other value reads 'null'; setCaptureState fills the entry keyed
     * CAPTURE_PICTURE_STATE.
     */
    @Override
    public String toString() {
        return "{" +
                "LOG_LEVEL='" + logLevel + '\'' +
                ",VERSION='" + version + '\'' +
                ", FRAME_INTERVAL='" + frameInterval + '\'' +
                ", UUID='" + uuid + '\'' +
                ", FRAME_INDEX='" + frameIndex + '\'' +
                ", CAPTURE_PICTURE_STATE='" + captureState + '\'' +
                '}';
    }
}
