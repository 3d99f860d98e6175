// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.BaseTransformationController (not served
// by any registry): moves a node by a gesture while enabled. The stand-in recognises no gestures,
// so no controller is ever transforming.
package com.google.ar.sceneform.ux;

public class BaseTransformationController {
    private boolean enabled = true;

    BaseTransformationController() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isTransforming() {
        return false;
    }
}
