/*
 * Holds the HTML attachment of a photo: logo, title, position, text, type and video URL, all as
 * strings. It can be passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the six fields in the same fixed order.
 */
package com.calmerel.sucailib.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HtmlInfo implements Parcelable {

  private String logo;
  private String title;
  private String position;
  private String text;
  /**
   * UploadSuccessAdapter compares this to "image_text" to choose the banner badge. Every other
   * value gets the video badge.
   */
  private String htmlType;
  private String videoUrl;

  public HtmlInfo() {
  }

  public String getHtmlType() {
    return htmlType;
  }

  public void setHtmlType(String htmlType) {
    this.htmlType = htmlType;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Write order is logo, title, position, text, htmlType, videoUrl. The Parcel constructor must
   * read them in this same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.logo);
    dest.writeString(this.title);
    dest.writeString(this.position);
    dest.writeString(this.text);
    dest.writeString(this.htmlType);
    dest.writeString(this.videoUrl);
  }

  protected HtmlInfo(Parcel in) {
    this.logo = in.readString();
    this.title = in.readString();
    this.position = in.readString();
    this.text = in.readString();
    this.htmlType = in.readString();
    this.videoUrl = in.readString();
  }

  /**
   * Parcelable requires this static CREATOR to rebuild instances and typed arrays.
   */
  public static final Creator<HtmlInfo> CREATOR = new Creator<HtmlInfo>() {
    @Override
    public HtmlInfo createFromParcel(Parcel source) {
      return new HtmlInfo(source);
    }

    @Override
    public HtmlInfo[] newArray(int size) {
      return new HtmlInfo[size];
    }
  };

  @Override public String toString() {
    return "HtmlInfo{" +
        ", logo='" + logo + '\'' +
        ", title='" + title + '\'' +
        ", position='" + position + '\'' +
        ", text='" + text + '\'' +
        ", htmlType='" + htmlType + '\'' +
        ", videoUrl='" + videoUrl + '\'' +
        '}';
  }
}
