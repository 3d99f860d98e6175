// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.FixedWidthViewSizer (not served by
// any registry): a view shown at a fixed width in metres, its height following the view's aspect.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public class FixedWidthViewSizer implements ViewSizer {
    private final float widthMeters;

    public FixedWidthViewSizer(float widthMeters) {
        this.widthMeters = widthMeters;
    }

    @Override
    public Vector3 getSize(View view) {
        float aspect = view.getWidth() == 0 ? 0f : (float) view.getHeight() / view.getWidth();
        return new Vector3(widthMeters, widthMeters * aspect, 0f);
    }
}
