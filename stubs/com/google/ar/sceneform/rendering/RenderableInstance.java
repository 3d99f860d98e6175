// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.RenderableInstance (not served
// by any registry): a renderable as attached to one node.
package com.google.ar.sceneform.rendering;

import com.google.android.filament.gltfio.FilamentAsset;

public class RenderableInstance {
    private final Renderable renderable;

    RenderableInstance(Renderable renderable) {
        this.renderable = renderable;
    }

    /** The glTF asset of a model loaded as Filament glTF, else null. */
    public FilamentAsset getFilamentAsset() {
        return renderable instanceof ModelRenderable ? ((ModelRenderable) renderable).asset : null;
    }
}
