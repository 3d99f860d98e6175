// Stand-in for Google Sceneform's com.google.ar.sceneform.NodeParent (not served by any registry):
// what a node can be attached to, a Node or the Scene; it keeps the children in order.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    final List<Node> children = new ArrayList<>();

    /** This parent and all its descendants, depth first, as a snapshot. */
    List<Node> descendants() {
        List<Node> out = new ArrayList<>();
        for (Node child : new ArrayList<>(children)) {
            out.add(child);
            out.addAll(child.descendants());
        }
        return out;
    }
}
