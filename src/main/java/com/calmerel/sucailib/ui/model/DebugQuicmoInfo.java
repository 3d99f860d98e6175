/*
 * Holds six debug string values with plain getters and setters and a readable toString. No value
 * is parsed, validated or converted. The no-argument constructor leaves every field null.
 */
package com.calmerel.sucailib.ui.model;

public class DebugQuicmoInfo {

  /**
   * All six fields are Strings, including the frame ones, so callers must convert them themselves.
   */
  private String CAPTURE_PICTURE_STATE;
  private String LOG_LEVEL;
  private String VERSION;
  private String FRAME_INTERVAL;
  private String UUID;
  private String FRAME_INDEX;

  public DebugQuicmoInfo() {
  }

  public String getLOG_LEVEL() {
    return LOG_LEVEL;
  }

  public void setLOG_LEVEL(String LOG_LEVEL) {
    this.LOG_LEVEL = LOG_LEVEL;
  }

  public String getVERSION() {
    return VERSION;
  }

  public void setVERSION(String VERSION) {
    this.VERSION = VERSION;
  }

  public String getFRAME_INTERVAL() {
    return FRAME_INTERVAL;
  }

  public void setFRAME_INTERVAL(String FRAME_INTERVAL) {
    this.FRAME_INTERVAL = FRAME_INTERVAL;
  }

  public String getUUID() {
    return UUID;
  }

  public void setUUID(String UUID) {
    this.UUID = UUID;
  }

  public String getFRAME_INDEX() {
    return FRAME_INDEX;
  }

  public void setFRAME_INDEX(String FRAME_INDEX) {
    this.FRAME_INDEX = FRAME_INDEX;
  }

  public String getCAPTURE_PICTURE_STATE() {
    return CAPTURE_PICTURE_STATE;
  }

  public void setCAPTURE_PICTURE_STATE(String CAPTURE_PICTURE_STATE) {
    this.CAPTURE_PICTURE_STATE = CAPTURE_PICTURE_STATE;
  }

  /**
   * Prints CAPTURE_PICTURE_STATE last, even though it is declared first. Null fields print as
   * 'null'.
   */
  @Override public String toString() {
    return "DebugQuicmoInfo{" +
        "LOG_LEVEL='" + LOG_LEVEL + '\'' +
        ", VERSION='" + VERSION + '\'' +
        ", FRAME_INTERVAL='" + FRAME_INTERVAL + '\'' +
        ", UUID='" + UUID + '\'' +
        ", FRAME_INDEX='" + FRAME_INDEX + '\'' +
        ", CAPTURE_PICTURE_STATE='" + CAPTURE_PICTURE_STATE + '\'' +
        '}';
  }
}
