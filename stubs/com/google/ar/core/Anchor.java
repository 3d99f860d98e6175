// Stand-in for ARCore's com.google.ar.core.Anchor (not served by the registry): a fixed pose the
// session would track; this project never creates one.
package com.google.ar.core;

public class Anchor {
    private Anchor() {
    }

    /** Stops tracking this anchor: the stand-in session tracks none, so nothing is left to stop. */
    public void detach() {
    }
}
