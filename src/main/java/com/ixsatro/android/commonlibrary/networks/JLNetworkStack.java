/*
 * Sends JSON requests through Volley over a queue that this instance owns, and checks device
 * connectivity. Each send method builds a JLRequestWithJsonInput with a response listener and a
 * JLErrorListener that wrap the caller's listener. It tags the request with its path, turns off
 * caching, sets a 30-second timeout with zero retries, enqueues it and returns a RequestFuture
 * bound to the queued request. The dialog variants pass the dialog down so the listeners can
 * dismiss it. The blocking variants give the error listener the path, params and headers so its
 * broadcast lets a receiver resend the call.
 */
package com.ixsatro.android.commonlibrary.networks;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.ixsatro.android.commonlibrary.base.JLApplication;
import com.ixsatro.android.commonlibrary.networks.listeners.JLErrorListener;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseListener;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JLNetworkStack {
    /**
     * Null when built with the no-arg constructor; it is handed to every JLErrorListener, which
     * sends no error broadcast without a context.
     */
    private Context mContext;
    /**
     * Created and started in the constructor, so requests are dispatched as soon as they are
     * added.
     */
    private JLRequestQueue mRequestQueue;

    public JLNetworkStack() {
        mContext = null;
        // No context available, so use the queue without a disk cache
        mRequestQueue = new JLRequestQueue();
    }

    public JLNetworkStack(Context context) {
        mContext = context;
        mRequestQueue = new JLRequestQueue(mContext);
    }

    /**
     * Every request is tagged with its path, so this cancels all pending requests to that path on
     * this queue, not just one caller's.
     */
    public void cancelRequest(String tag) {
        mRequestQueue.getRequestQueue().cancelAll(tag);
    }

    /*-------------------------------------------------------------------------
     * POST
     */
    public RequestFuture<JSONObject> sendPOSTWithJsonInput(String path, JSONObject params, Map<String, String> headers, JLResponseManagerListener listener) {
        // Plain POST: errors reach the listener, and also a non-blocking error broadcast when a
        // context is set.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JLRequestWithJsonInput request = new JLRequestWithJsonInput(Request.Method.POST, path, params, new JLResponseListener(listener), new JLErrorListener(listener, mContext), headers);
        request.setTag(path);
        // Keeps the response out of the queue's cache even when the queue has a disk cache. Under
        // the policy below the request fails after 30000 ms with no second attempt; the 1.0
        // backoff multiplier never comes into play because retries is 0.
        request.setShouldCache(false);

        // Disable retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        // add returns the same request, and setRequest lets cancelling the future also cancel the
        // queued request.
        future.setRequest(mRequestQueue.getRequestQueue().add(request));
        return future;
    }

    public RequestFuture<JSONObject> sendPOSTWithJsonInput(final Dialog progressDialog, String path, JSONObject params,
                                                           Map<String, String> header, JLResponseManagerListener listener) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The dialog goes to both listeners and to the request; JLErrorListener dismisses it on
        // any error.
        final JLRequestWithJsonInput request = new JLRequestWithJsonInput(Request.Method.POST, path, params, new JLResponseListener(progressDialog, listener),
                new JLErrorListener(progressDialog, listener, mContext), header, progressDialog);
        request.setTag(path);
        request.setShouldCache(false);

        // Disable retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        future.setRequest(mRequestQueue.getRequestQueue().add(request));
        return future;
    }

    public RequestFuture<JSONObject> sendPOSTWithJsonInput(String path, JSONObject params, Map<String, String> headers,
                                                           boolean shouldblock, JLResponseManagerListener listener) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JLErrorListener errorListener;
        // Only in blocking mode do path, params and headers go to the error listener, so that its
        // broadcast can carry them for a replay.
        if (shouldblock) {
            errorListener = new JLErrorListener(listener, mContext, shouldblock, path, params, headers);
        } else {
            errorListener = new JLErrorListener(listener, mContext, shouldblock);
        }
        // params is dereferenced here, so it must not be null. The event id is copied so that a
        // 430 error broadcast can name the canceled event.
        if (params.has("eventId")) {
            try {
                errorListener.setEventId(params.getString("eventId"));
            } catch (JSONException e) {
                // On failure the event id stays unset and the request is still sent.
                e.printStackTrace();
            }
        }
        final JLRequestWithJsonInput request = new JLRequestWithJsonInput(Request.Method.POST, path, params, new JLResponseListener(listener), errorListener, headers);
        request.setTag(path);
        request.setShouldCache(false);

        // Disable retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        future.setRequest(mRequestQueue.getRequestQueue().add(request));
        return future;
    }

    public RequestFuture<JSONObject> sendPOSTWithJsonInput(final Dialog progressDialog, String path, JSONObject params, Map<String, String> headers,
                                                           boolean shouldblock, JLResponseManagerListener listener) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JLErrorListener errorListener;
        if (shouldblock) {
            // Same split as the non-dialog blocking variant, with the dialog also passed along for
            // dismissal.
            errorListener = new JLErrorListener(progressDialog, listener, mContext, shouldblock, path, params, headers);
        } else {
            errorListener = new JLErrorListener(progressDialog, listener, mContext, shouldblock);
        }
        if (params.has("eventId")) {
            try {
                errorListener.setEventId(params.getString("eventId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final JLRequestWithJsonInput request = new JLRequestWithJsonInput(Request.Method.POST, path, params, new JLResponseListener(progressDialog, listener),
                errorListener, headers, progressDialog);
        request.setTag(path);
        request.setShouldCache(false);
        // Disable retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        future.setRequest(mRequestQueue.getRequestQueue().add(request));
        return future;
    }

    /*-------------------------------------------------------------------------
     * GET
     */
    public RequestFuture<JSONObject> getJson(String path, JSONObject params, JLResponseManagerListener listener, Map<String, String> headers) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Blocking mode is on, but the error listener gets no path, params or headers, so its
        // broadcast carries the action and no replay data.
        JLRequestWithJsonInput request = new JLRequestWithJsonInput(Request.Method.GET, path, params,
                new JLResponseListener(listener), new JLErrorListener(listener, mContext, true), headers);
        request.setTag(path);
        request.setShouldCache(false);

        // Disable retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        future.setRequest(mRequestQueue.getRequestQueue().add(request));
        return future;
    }

    public static boolean isConnected() {
        // Uses the application context, so callers need no Context of their own.
        return isConnected(JLApplication.getAppContext());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        // With no active network this is null and the method returns false; a network that is
        // still connecting counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
