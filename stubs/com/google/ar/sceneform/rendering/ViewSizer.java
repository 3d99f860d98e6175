// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.ViewSizer (not served by any
// registry): the size in metres at which a view is shown.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public interface ViewSizer {
    Vector3 getSize(View view);
}
