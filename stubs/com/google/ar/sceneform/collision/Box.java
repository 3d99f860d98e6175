// Stand-in for Google Sceneform's com.google.ar.sceneform.collision.Box (not served by any registry):
// an axis-aligned box in a node's own space, the bounds that touches are tested against.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box {
    private final Vector3 size;
    private final Vector3 center;

    public Box(Vector3 size, Vector3 center) {
        this.size = new Vector3(size.x, size.y, size.z);
        this.center = new Vector3(center.x, center.y, center.z);
    }

    public Vector3 getSize() {
        return new Vector3(size.x, size.y, size.z);
    }

    public Vector3 getCenter() {
        return new Vector3(center.x, center.y, center.z);
    }
}
