package com.calmerel.sucailib.ar;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewSizer;
import com.google.ar.sceneform.utilities.Preconditions;
import com.calmerel.sucailib.ui.model.ArModel;

/**
 * Sizes a View in the world from the material width and height of an {@link ArModel}.
 */
public class CalmerelSizer implements ViewSizer {

  private static final float DEFAULT_SIZE_Z = 0.0f;
  ArModel model;

  /**
   * Creates a sizer for the given model.
   *
   * @param model The model whose material width and height are used; the width must be positive.
   */
  public CalmerelSizer(ArModel model) {
    this.model=model;
    // Only the width is checked; a zero or negative height passes.
    if (model.getMaterialWidth() <= 0.0) {
      throw new IllegalArgumentException("width must be greater than zero.");
    }
  }

  @Override
  public Vector3 getSize(View view) {
    Preconditions.checkNotNull(view, "Parameter \"view\" was null.");
    // Flat view with no depth; width 0.5 and height 0.3 give (0.5, 0.3, 0).
    return new Vector3((float) model.getMaterialWidth(), (float) model.getMaterialHeight(), DEFAULT_SIZE_Z);
  }

  @Override
  public String toString() {
    return "CalmerelSizer{" +
        "model=" + model +
        '}';
  }
}
