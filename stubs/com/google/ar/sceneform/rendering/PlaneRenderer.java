// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.PlaneRenderer (not served by any
// registry): whether detected planes are shown; the plain renderer shows none either way.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean visible = true;

    public PlaneRenderer() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
