/*
 * Sets app-wide image loader options: manifest module scanning is switched off, and the memory
 * cache for decoded resources is a size-bounded LRU cache.
 */
package com.calmerel.base.utils.glidepuxin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public final class CustomAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }


    @Override
    public void applyOptions(@NonNull final Context context, @NonNull GlideBuilder builder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB limit.
        builder.setMemoryCache(new LruResourceCache(10 * 1024 * 1024));
    }
}
