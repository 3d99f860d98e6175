/*
 * Rewrites string image addresses before they are fetched: a width marker in the address is
 * replaced by one width picked for the requested view size, and the result goes to the GlideUrl
 * stream loader. The Factory wraps that loader and gives every instance the same static cache of
 * built URLs.
 */
package com.calmerel.base.utils.glidepuxin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomBaseGlideUrlLoader extends BaseGlideUrlLoader<String> {
    /**
     * Shared by all loaders built by the Factory; holds at most 150 entries.
     */
    private static final ModelCache<String, GlideUrl> urlCache = new ModelCache<>(150);
    /**
     * Matches markers like "__w-100-200-400__", capturing "100-200-400" in group 1.
     */
    private static final Pattern PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    public CustomBaseGlideUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, ModelCache<String, GlideUrl> modelCache) {
        super(concreteLoader, modelCache);
    }

    @Override
    protected String getUrl(@NonNull String model, int requestWidth, int requestHeight, @Nullable Options options) {
        Matcher matcher = PATTERN.matcher(model);
        if (matcher.find()) {
            // Pick the first listed width that covers the requested width, or the last one
            String[] matchs = matcher.group(1).split("-");
            // Example: model "a__w-100-200-400__.jpg" with requestWidth 150: 100 is too small and
            // 200 ends the loop, giving "aw200.jpg"; with requestWidth 500 the loop runs out and
            // keeps 400.
            int width = 0;
            for (String match : matchs) {
                width = Integer.parseInt(match);
                if (width >= requestWidth) {
                    break;
                }
            }

            // A chosen width of zero or below leaves the model as it was.
            if (width > 0) {
                model = matcher.replaceFirst("w" + width);
            }
        }

        return model;
    }

    @Override
    public boolean handles(@NonNull String model) {
        // Accepts every String model without checking its form.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new CustomBaseGlideUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class), urlCache);
        }

        @Override
        public void teardown() {
        }
    }
}
