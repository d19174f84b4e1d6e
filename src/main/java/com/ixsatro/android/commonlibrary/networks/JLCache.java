package com.ixsatro.android.commonlibrary.networks;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The queue's disk cache; Volley's DiskBasedCache does the work with its default size.
 */
public class JLCache extends DiskBasedCache {

    public JLCache(File rootDirectory) {
        super(rootDirectory);
    }
}
