// Stand-in for Google Sceneform's com.google.ar.sceneform.HitTestResult (not served by any registry):
// the node, if any, that a touch ray reached first.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

public class HitTestResult {
    private final Node node;
    /** Where the ray met the node's bounds, in the node's own coordinates. */
    final Vector3 localPoint;

    HitTestResult(Node node, Vector3 localPoint) {
        this.node = node;
        this.localPoint = localPoint;
    }

    /** The nearest node whose bounds the ray reached, or null when it reached none. */
    public Node getNode() {
        return node;
    }
}
