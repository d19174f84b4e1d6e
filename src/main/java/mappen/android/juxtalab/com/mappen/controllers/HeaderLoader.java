/*
 * Glide URL loader for HeaderURL models. The URL comes unchanged from headerCustomUrl, and every
 * request carries a fixed Connection: close header whatever the requested width and height.
 * HeaderLoaderFactory creates it with a context.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import mappen.android.juxtalab.com.mappen.models.HeaderURL;

public class HeaderLoader extends BaseGlideUrlLoader<HeaderURL> {

    /**
     * Built once and shared by all requests; it asks the server to close the connection after each
     * response.
     */
    private static final Headers REQUEST_HEADERS =
            new LazyHeaders.Builder()
                    .addHeader("Connection", "close")
                    .build();
    private static final String CLOSE = "close";

    public HeaderLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(HeaderURL model, int width, int height) {
        return model.headerCustomUrl();
    }

    @Override
    protected Headers getHeaders(HeaderURL model, int width, int height) {
        return REQUEST_HEADERS;
    }
}
