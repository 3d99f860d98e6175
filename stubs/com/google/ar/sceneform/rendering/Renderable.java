// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.Renderable (not served by any
// registry): what a node shows. The plain renderer draws nothing; a renderable holds its materials
// (one per submesh), its shadow flags and its bounds.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.Box;

import java.util.List;

public abstract class Renderable {
    private final List<Material> materials;
    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;

    Renderable(List<Material> materials) {
        this.materials = materials;
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }

    public void setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public void setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
    }

    public int getSubmeshCount() {
        return materials.size();
    }

    public Material getMaterial(int submeshIndex) {
        return materials.get(submeshIndex);
    }

    /** The bounds in the owning node's space. */
    public abstract Box getCollisionShape();

    /** The per-node instance a node makes when given this renderable. */
    public RenderableInstance createInstance() {
        return new RenderableInstance(this);
    }
}
