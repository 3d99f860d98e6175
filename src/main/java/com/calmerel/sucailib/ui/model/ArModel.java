/*
 * Describes one AR model placed in a scene, and can be passed between Android components as a
 * Parcelable. It holds identifiers, behaviour flags, a 4x4 transform, material size, movement
 * offsets, a cycle value, platform download URLs, material URLs and attached MaterialPhotos.
 * Identity, through equals and hashCode, depends only on arModelId. writeToParcel and the Parcel
 * constructor must list fields in exactly the same order. The isChoose and indexChoose flags are
 * not parcelled, so they come back false on the receiving side.
 */
package com.calmerel.sucailib.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ArModel implements Parcelable {

  private String arModelId;
  private String sceneId;
  private String materialId;
  /**
   * These two URL fields and cycle are package-private, so same-package code can set them without
   * the accessors.
   */
  String iosDownloadUrl;
  String androidDownloadUrl;
  private boolean lookCamera;
  private boolean horizontal;
  private boolean del;
  private boolean move;
  /**
   *  4x4 矩阵代表模型 scene 中的位置
   */
  private double[][] transform = new double[4][4];

  private double materialWidth;
  private double materialHeight;

  private double moveX;
  private double moveY;
  private double moveZ;
  double cycle;

  private List<String> urlArr;
  private String materialType;

  private String materialThumbnail;

  private String materialName;

  /**
   * This and indexChoose are UI selection state. They are left out of the parcel, equals and
   * toString.
   */
  boolean isChoose=false;

  boolean indexChoose=false;
  private ArrayList<MaterialPhoto> materialPhotos;

   public boolean isIndexChoose() {
    return indexChoose;
  }

   public void setIndexChoose(boolean indexChoose) {
    this.indexChoose = indexChoose;
  }

  public double getCycle() {
    return cycle;
  }

  public void setCycle(double cycle) {
    this.cycle = cycle;
  }

  public String getIosDownloadUrl() {
    return iosDownloadUrl;
  }

  public void setIosDownloadUrl(String iosDownloadUrl) {
    this.iosDownloadUrl = iosDownloadUrl;
  }

  public String getAndroidDownloadUrl() {
    return androidDownloadUrl;
  }

  public void setAndroidDownloadUrl(String androidDownloadUrl) {
    this.androidDownloadUrl = androidDownloadUrl;
  }

  /**
   * Only arModelId is compared, so two models with different transforms but the same id are equal.
   * Two models whose ids are both null are also equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ArModel that = (ArModel) o;
    return Objects.equals(arModelId, that.arModelId);
  }

  /**
   * Hashes the same single field that equals compares, keeping hash-based collections consistent.
   */
  @Override
  public int hashCode() {
    return Objects.hash(arModelId);
  }

  public ArModel() {
  }

  /**
   * Reads fields in the order writeToParcel writes them. Inserting or reordering a field on only
   * one side shifts every later read. Note that androidDownloadUrl comes before iosDownloadUrl on
   * both sides.
   */
  protected ArModel(Parcel in) {
    arModelId = in.readString();
    sceneId = in.readString();
    materialId = in.readString();
    lookCamera = in.readByte() != 0;
    horizontal = in.readByte() != 0;
    del = in.readByte() != 0;
    move = in.readByte() != 0;
    // The transform travels as a Serializable, so the cast back to double[][] matches what
    // writeSerializable stored.
    transform = (double[][]) in.readSerializable();
    materialWidth = in.readDouble();
    materialHeight = in.readDouble();
    moveX = in.readDouble();
    moveY = in.readDouble();
    moveZ = in.readDouble();
    cycle = in.readDouble();
    // If a null list was written, this yields null rather than an empty list. The same holds for
    // materialPhotos below.
    urlArr = in.createStringArrayList();
    materialType = in.readString();
    materialThumbnail = in.readString();
    materialName = in.readString();
    androidDownloadUrl=in.readString();
    iosDownloadUrl=in.readString();
    materialPhotos = in.createTypedArrayList(MaterialPhoto.CREATOR);
  }

  /**
   * Parcelable requires this static CREATOR to rebuild instances and typed arrays.
   */
  public static final Creator<ArModel> CREATOR = new Creator<ArModel>() {
    @Override
    public ArModel createFromParcel(Parcel in) {
      return new ArModel(in);
    }

    @Override
    public ArModel[] newArray(int size) {
      return new ArModel[size];
    }
  };

  public boolean isChoose() {
    return isChoose;
  }

  public void setChoose(boolean choose) {
    isChoose = choose;
  }

  public boolean isDel() {
    return del;
  }

  public void setDel(boolean del) {
    this.del = del;
  }

  public boolean isMove() {
    return move;
  }

  public void setMove(boolean move) {
    this.move = move;
  }

  public boolean isLookCamera() {
    return lookCamera;
  }

  public void setLookCamera(boolean lookCamera) {
    this.lookCamera = lookCamera;
  }

  public boolean isHorizontal() {
    return horizontal;
  }

  public void setHorizontal(boolean horizontal) {
    this.horizontal = horizontal;
  }

  public void setMaterialWidth(double materialWidth) {
    this.materialWidth = materialWidth;
  }

  public void setMaterialHeight(double materialHeight) {
    this.materialHeight = materialHeight;
  }

  public double getMoveX() {
    return moveX;
  }

  public void setMoveX(double moveX) {
    this.moveX = moveX;
  }

  public double getMoveY() {
    return moveY;
  }

  public void setMoveY(double moveY) {
    this.moveY = moveY;
  }

  public double getMoveZ() {
    return moveZ;
  }

  public void setMoveZ(double moveZ) {
    this.moveZ = moveZ;
  }

  public ArrayList<MaterialPhoto> getMaterialPhotos() {
    return materialPhotos;
  }

  public void setMaterialPhotos(ArrayList<MaterialPhoto> materialPhotos) {
    this.materialPhotos = materialPhotos;
  }

  public String getMaterialName() {
    return materialName;
  }

  public void setMaterialName(String materialName) {
    this.materialName = materialName;
  }

  public String getArModelId() {
    return arModelId;
  }

  public void setArModelId(String arModelId) {
    this.arModelId = arModelId;
  }

  public String getSceneId() {
    return sceneId;
  }

  public void setSceneId(String sceneId) {
    this.sceneId = sceneId;
  }

  public String getMaterialId() {
    return materialId;
  }

  public void setMaterialId(String materialId) {
    this.materialId = materialId;
  }

  /**
   * Returns the stored array itself. Edits made through it change this model's transform directly.
   */
  public double[][] getTransform() {
    return transform;
  }

  /**
   * Stores the given reference. The caller and the model then share the same matrix.
   */
  public void setTransform(double[][] transform) {
    this.transform = transform;
  }


  public double getMaterialWidth() {
    return materialWidth;
  }

  public double getMaterialHeight() {
    return materialHeight;
  }

  public List<String> getUrlArr() {
    return urlArr;
  }

  public void setUrlArr(List<String> urlArr) {
    this.urlArr = urlArr;
  }

  public String getMaterialType() {
    return materialType;
  }

  public void setMaterialType(String materialType) {
    this.materialType = materialType;
  }

  public String getMaterialThumbnail() {
    return materialThumbnail;
  }

  public void setMaterialThumbnail(String materialThumbnail) {
    this.materialThumbnail = materialThumbnail;
  }

  @Override
  public String toString() {
    return "ArModel{" +
        "arModelId='" + arModelId + '\'' +
        ", sceneId='" + sceneId + '\'' +
        ", materialId='" + materialId + '\'' +
        ", androidDownloadUrl='" + androidDownloadUrl + '\'' +
        ", iosDownloadUrl='" + iosDownloadUrl + '\'' +
        ", lookCamera=" + lookCamera +
        ", horizontal=" + horizontal +
        ", del=" + del +
        ", move=" + move +
        ", cycle=" + cycle +
        ", transform=" + Arrays.toString(transform) +
        ", materialWidth=" + materialWidth +
        ", materialHeight=" + materialHeight +
        ", moveX=" + moveX +
        ", moveY=" + moveY +
        ", moveZ=" + moveZ +
        ", urlArr=" + urlArr +
        ", materialType='" + materialType + '\'' +
        ", materialThumbnail='" + materialThumbnail + '\'' +
        ", materialName='" + materialName + '\'' +
        ", materialPhotos=" + materialPhotos +
        '}';
  }

  /**
   * 0 means the parcel carries no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Booleans are written as bytes, 1 for true and 0 for false. The constructor reads them back as
   * != 0.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(arModelId);
    dest.writeString(sceneId);
    dest.writeString(materialId);
    dest.writeByte((byte) (lookCamera ? 1 : 0));
    dest.writeByte((byte) (horizontal ? 1 : 0));
    dest.writeByte((byte) (del ? 1 : 0));
    dest.writeByte((byte) (move ? 1 : 0));
    dest.writeSerializable(transform);
    dest.writeDouble(materialWidth);
    dest.writeDouble(materialHeight);
    dest.writeDouble(moveX);
    dest.writeDouble(moveY);
    dest.writeDouble(moveZ);
    dest.writeDouble(cycle);
    dest.writeStringList(urlArr);
    dest.writeString(materialType);
    dest.writeString(materialThumbnail);
    dest.writeString(materialName);
    dest.writeString(androidDownloadUrl);
    dest.writeString(iosDownloadUrl);
    // Each photo is written through MaterialPhoto's own writeToParcel, and read back with
    // MaterialPhoto.CREATOR.
    dest.writeTypedList(materialPhotos);
  }
}
