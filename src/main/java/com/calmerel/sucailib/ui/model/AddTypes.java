package com.calmerel.sucailib.ui.model;

/**
 * A tile of the "add material" chooser: logo, title, requirement label and requirement text.
 */
public class AddTypes {
  private final int logoResId;
  private final String title;
  private final String require;
  private final String desc;

  public AddTypes(int logoResId, String title, String require, String desc) {
    this.logoResId = logoResId;
    this.title = title;
    this.require = require;
    this.desc = desc;
  }

  public int getLogoResId() {
    return logoResId;
  }

  public String getTitle() {
    return title;
  }

  public String getRequire() {
    return require;
  }

  public String getDesc() {
    return desc;
  }
}
