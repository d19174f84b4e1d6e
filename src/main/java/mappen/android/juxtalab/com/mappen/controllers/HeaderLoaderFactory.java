/*
 * Tells Glide how to build a loader that turns HeaderURL models into input streams. Each build
 * call returns a new HeaderLoader for the given context, and teardown has nothing to release.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import mappen.android.juxtalab.com.mappen.models.HeaderURL;

public class HeaderLoaderFactory implements ModelLoaderFactory<HeaderURL, InputStream> {

    @Override
    public ModelLoader<HeaderURL, InputStream> build(Context context, GenericLoaderFactory factories) {
        return new HeaderLoader(context);
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
