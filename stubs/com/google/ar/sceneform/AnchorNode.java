// Stand-in for Google Sceneform's com.google.ar.sceneform.AnchorNode (not served by any registry):
// a node that would follow an ARCore anchor; this project places it by its world position alone.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {
    public AnchorNode() {
    }

    /** The ARCore anchor followed: none, as this project never attaches one. */
    public Anchor getAnchor() {
        return null;
    }
}
