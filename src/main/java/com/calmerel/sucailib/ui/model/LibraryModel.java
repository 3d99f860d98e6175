/*
 * Describes one library material entry. It serves as a row for a multi-type list through
 * MultiItemEntity, where getItemType returns viewType. It also serves as a Parcelable for passing
 * between components. Identity, through equals and hashCode, depends only on materialId. The
 * parcel carries isChoose and viewType first and then the data fields. The use flag is never
 * written, so it comes back false after unparcelling.
 */
package com.calmerel.sucailib.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LibraryModel implements MultiItemEntity , Parcelable{


    /**
     * Public and parcelled. getItemType returns it, so a multi-type adapter picks the row layout
     * from it. The default is 0.
     */
    public int viewType = 0;

    private String materialId;
    private String materialName;
    private String text;
    private boolean del;
    private double materialWidth;
    private double materialHeight;
    private List<String> urlArr;
    private String materialType;
    private String groupId;
    private String position;
    private String materialThumbnail;
    private String brandName;
    private String brandLogo;
    private String updateUser;
    /**
     * Not written to the parcel, so an unparcelled copy always has use == false.
     */
    private boolean use;


   /**
    * Unlike ArModel's selection flag, this one is parcelled. It is the first value in the stream.
    * equals ignores it.
    */
   public boolean isChoose=false;

    public String getIosDownloadUrl() {
        return iosDownloadUrl;
    }

    public void setIosDownloadUrl(String iosDownloadUrl) {
        this.iosDownloadUrl = iosDownloadUrl;
    }

    String iosDownloadUrl;

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public void setAndroidDownloadUrl(String androidDownloadUrl) {
        this.androidDownloadUrl = androidDownloadUrl;
    }

    String androidDownloadUrl;
    private ArrayList<MaterialPhoto> materialPhotos;

    public ArrayList<MaterialPhoto> getMaterialPhotos() {
        return materialPhotos;
    }

    public void setMaterialPhotos(ArrayList<MaterialPhoto> materialPhotos) {
        this.materialPhotos = materialPhotos;
    }

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public boolean isDel() {
        return del;
    }

    /**
     * Overloaded with the int version below. Both store into the same double field.
     */
    public void setMaterialHeight(double materialHeight) {
        this.materialHeight = materialHeight;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    /**
     * Returns the same value as isDel.
     */
    public boolean getDel() {
        return del;
    }

    public void setMaterialWidth(double materialWidth) {
        this.materialWidth = materialWidth;
    }

    public double getMaterialWidth() {
        return materialWidth;
    }

    /**
     * An int argument selects this overload and is widened to double, so setMaterialHeight(5)
     * stores 5.0.
     */
    public void setMaterialHeight(int materialHeight) {
        this.materialHeight = materialHeight;
    }

    public double getMaterialHeight() {
        return materialHeight;
    }

    public void setUrlArr(List<String> urlArr) {
        this.urlArr = urlArr;
    }

    public List<String> getUrlArr() {
        return urlArr;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public void setMaterialThumbnail(String materialThumbnail) {
        this.materialThumbnail = materialThumbnail;
    }

    public String getMaterialThumbnail() {
        return materialThumbnail;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    /**
     * Only materialId is compared, so copies differing in selection or text are still equal. Two
     * null ids count as equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LibraryModel that = (LibraryModel) o;
        return Objects.equals(materialId, that.materialId);
    }

    /**
     * Hashes the same single field that equals compares, keeping hash-based collections
     * consistent.
     */
    @Override public int hashCode() {
        return Objects.hash(materialId);
    }

    /**
     * Prints only the selection flag, id and name. Other fields are omitted.
     */
    @Override public String toString() {
        return "LibraryModel{" +
                "isChoose=" + isChoose +
                ", materialId='" + materialId + '\'' +
                ", materialName='" + materialName + '\'' +
                '}';
    }

    /**
     * Returns the public viewType field, so changing that field changes the row type the adapter
     * uses.
     */
    @Override public int getItemType() {
        return viewType;
    }


    public LibraryModel() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them, starting with isChoose and
     * viewType. Any mismatch shifts every later read.
     */
    protected LibraryModel(Parcel in) {
        isChoose = in.readByte() != 0;
        viewType = in.readInt();
        materialId = in.readString();
        materialName = in.readString();
        text = in.readString();
        del = in.readByte() != 0;
        materialWidth = in.readDouble();
        materialHeight = in.readDouble();
        urlArr = in.createStringArrayList();
        materialType = in.readString();
        groupId = in.readString();
        position = in.readString();
        materialThumbnail = in.readString();
        brandName = in.readString();
        brandLogo = in.readString();
        updateUser = in.readString();
        iosDownloadUrl=in.readString();
        androidDownloadUrl=in.readString();
        // A null list written on the other side comes back as null here.
        materialPhotos=in.createTypedArrayList(MaterialPhoto.CREATOR);
    }

    public static final Creator<LibraryModel> CREATOR = new Creator<LibraryModel>() {
        @Override
        public LibraryModel createFromParcel(Parcel in) {
            return new LibraryModel(in);
        }

        @Override
        public LibraryModel[] newArray(int size) {
            return new LibraryModel[size];
        }
    };

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false. Each photo goes through
     * MaterialPhoto's own parcel writer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeInt(viewType);
        dest.writeString(materialId);
        dest.writeString(materialName);
        dest.writeString(text);
        dest.writeByte((byte) (del ? 1 : 0));
        dest.writeDouble(materialWidth);
        dest.writeDouble(materialHeight);
        dest.writeStringList(urlArr);
        dest.writeString(materialType);
        dest.writeString(groupId);
        dest.writeString(position);
        dest.writeString(materialThumbnail);
        dest.writeString(brandName);
        dest.writeString(brandLogo);
        dest.writeString(updateUser);
        dest.writeString(iosDownloadUrl);
        dest.writeString(androidDownloadUrl);
        dest.writeTypedList(materialPhotos);
    }

    /**
     * 0 means no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
