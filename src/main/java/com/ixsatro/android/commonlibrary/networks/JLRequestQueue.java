/*
 * Builds and starts a Volley RequestQueue over a BasicNetwork that uses JLOkHttpStack. The no-arg
 * constructor gives the queue no cache, while the Context constructor backs it with a JLCache
 * under the app cache directory. Each constructor initializes and then starts, so dispatch runs
 * from construction on.
 */
package com.ixsatro.android.commonlibrary.networks;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;

public class JLRequestQueue {

    private Context mContext;
    private RequestQueue mRequestQueue;
    private Network mNetwork;
    private JLCache mCache;

    public JLRequestQueue() {
        initNetworkStack();
        startNetworkRequest();
    }


    private void initNetworkStack() {
        HttpStack stack = new JLOkHttpStack();
        mNetwork = new BasicNetwork(stack);
        // NoCache stores nothing, so this queue never serves a cached response.
        mRequestQueue = new RequestQueue(new NoCache(), mNetwork);
    }

    public JLRequestQueue(Context context) {
        mContext = context;
        // Disk cache lives in the app cache directory under "IxsaTro", so the system may clear
        // it.
        File cacheLocation = new File(mContext.getCacheDir(), "IxsaTro");
        initNetworkStack(cacheLocation);
        startNetworkRequest();
    }


    private void initNetworkStack(File cachelocation) {
        HttpStack stack = new JLOkHttpStack();
        mNetwork = new BasicNetwork(stack);
        mCache = new JLCache(cachelocation);
        mRequestQueue = new RequestQueue(mCache, mNetwork);
    }

    private void startNetworkRequest() {
        // Both init methods assign the queue before this runs, so the check passes on every shown
        // path.
        if (this.mRequestQueue != null) {
            this.mRequestQueue.start();
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

}
