// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.PlaneDiscoveryController (not served by
// any registry): the hint asking the user to move the phone until a plane is found.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private final View instructionsView;

    PlaneDiscoveryController(View instructionsView) {
        this.instructionsView = instructionsView;
    }

    public void hide() {
        instructionsView.setVisibility(View.GONE);
    }
}
