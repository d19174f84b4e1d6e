// Stands in for the Mapbox Android map SDK 5.x IconFactory, which can't be had.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {

    private static IconFactory instance;

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    /** The icon keeps a copy: callers recycle the bitmap right after. */
    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
