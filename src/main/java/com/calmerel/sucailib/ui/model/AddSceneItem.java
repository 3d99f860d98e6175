/*
 * Plain holder of one material's id, name, thumbnail and type. Only the id can change after
 * construction, through setMaterialId.
 */
package com.calmerel.sucailib.ui.model;

/**
 * A tile of the "add scene" grid. Equality is identity: AddSceneAdapter finds its placeholder
 * (materialId "") by reference.
 */
public class AddSceneItem {
  private String materialId;
  private String materialName;
  private String materialThumbnail;
  private String materialType;

  /**
   * Leaves every field null.
   */
  public AddSceneItem() {
  }

  public AddSceneItem(String materialId, String materialName, String materialThumbnail,
      String materialType) {
    this.materialId = materialId;
    this.materialName = materialName;
    this.materialThumbnail = materialThumbnail;
    this.materialType = materialType;
  }

  public String getMaterialId() {
    return materialId;
  }

  /**
   * This is the only setter, so a tile can be pointed at another material while its name,
   * thumbnail and type stay as built.
   */
  public void setMaterialId(String materialId) {
    this.materialId = materialId;
  }

  public String getMaterialName() {
    return materialName;
  }

  public String getMaterialThumbnail() {
    return materialThumbnail;
  }

  public String getMaterialType() {
    return materialType;
  }
}
