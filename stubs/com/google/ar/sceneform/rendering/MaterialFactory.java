// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.MaterialFactory (not served by any
// registry): opaque materials holding the colour or texture they were made with.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {
    public static CompletableFuture<Material> makeOpaqueWithColor(Context context, Color color) {
        return Loader.onMainLooper(() -> {
            Material m = new Material();
            m.setFloat4("color", color);
            return m;
        });
    }

    public static CompletableFuture<Material> makeOpaqueWithTexture(Context context, Texture texture) {
        return Loader.onMainLooper(() -> {
            Material m = new Material();
            m.parameters.put("texture", texture);
            return m;
        });
    }
}
