// Stand-in for Google Sceneform's com.google.ar.sceneform.rendering.Texture (not served by any
// registry): a texture as a value, the drawable resource it was loaded from.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.CompletableFuture;

public class Texture {
    final Drawable drawable;

    private Texture(Drawable drawable) {
        this.drawable = drawable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private int resId;

        public Builder setSource(Context context, int resId) {
            this.context = context;
            this.resId = resId;
            return this;
        }

        /** Completes with the loaded texture, or exceptionally when the resource does not load. */
        public CompletableFuture<Texture> build() {
            return Loader.onMainLooper(() -> new Texture(context.getDrawable(resId)));
        }
    }
}
