/*
 * Request callback typed by E; it is Serializable so JLErrorListener can put it in an intent
 * extra.
 */
package com.ixsatro.android.commonlibrary.networks.listeners;

import com.android.volley.VolleyError;

import java.io.Serializable;

public interface JLResponseManagerListener<E> extends Serializable{

    void onResponse(E response);

    E parseResponse(String json);

    void onErrorResponse(VolleyError error);

}
