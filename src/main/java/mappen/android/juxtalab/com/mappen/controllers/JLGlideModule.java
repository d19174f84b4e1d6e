/*
 * Configures Glide for the app. It sets a disk cache in the app's internal cache directory and
 * registers a loader factory that turns HeaderURL models into InputStreams.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import mappen.android.juxtalab.com.mappen.models.HeaderURL;

public class JLGlideModule implements GlideModule {
    /**
     * 150 MiB expressed in bytes (150 * 1024 * 1024), the size cap given to the internal disk
     * cache.
     */
    private static final int DISK_CACHE_SIZE_FOR_SMALL_INTERNAL_STORAGE_MIB = 150 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE_FOR_SMALL_INTERNAL_STORAGE_MIB));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(HeaderURL.class, InputStream.class, new HeaderLoaderFactory());
    }
}
