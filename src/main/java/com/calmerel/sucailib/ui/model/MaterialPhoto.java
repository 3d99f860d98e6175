/*
 * Carries one image's id, URL and optional page link between screens as a Parcelable. Only the URL
 * can be replaced after creation.
 */
package com.calmerel.sucailib.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a carousel or AR-ball material. htmlInfo, when set, is the page the image opens.
 */
public class MaterialPhoto implements Parcelable {

  private String materialPhotoId;
  private String photoUrl;
  /**
   * Written and read as a nested Parcelable, so HtmlInfo must itself be Parcelable.
   */
  private HtmlInfo htmlInfo;

  public MaterialPhoto() {
  }

  public String getMaterialPhotoId() {
    return materialPhotoId;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public HtmlInfo getHtmlInfo() {
    return htmlInfo;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** In the order the Parcel constructor reads. */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.materialPhotoId);
    dest.writeString(this.photoUrl);
    // A null htmlInfo is written as a null marker and read back as null.
    dest.writeParcelable(this.htmlInfo, flags);
  }

  protected MaterialPhoto(Parcel in) {
    this.materialPhotoId = in.readString();
    this.photoUrl = in.readString();
    // HtmlInfo's class loader is passed so that the nested object can be rebuilt.
    this.htmlInfo = in.readParcelable(HtmlInfo.class.getClassLoader());
  }

  /**
   * The platform uses this to rebuild instances from a Parcel; newArray returns an array of nulls
   * of the requested size.
   */
  public static final Creator<MaterialPhoto> CREATOR = new Creator<MaterialPhoto>() {
    @Override
    public MaterialPhoto createFromParcel(Parcel source) {
      return new MaterialPhoto(source);
    }

    @Override
    public MaterialPhoto[] newArray(int size) {
      return new MaterialPhoto[size];
    }
  };

  @Override
  public String toString() {
    return "MaterialPhoto{materialPhotoId='" + materialPhotoId + "', photoUrl='" + photoUrl
        + "', htmlInfo=" + htmlInfo + '}';
  }
}
