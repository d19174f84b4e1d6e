package com.ixsatro.android.commonlibrary.networks.listeners;

import android.app.Dialog;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The success twin of JLErrorListener: dismisses the dialog, lets the listener parse the JSON text
 * and hands it the result. Each instance serves one request.
 */
public class JLResponseListener implements Response.Listener<JSONObject> {
    private JLResponseManagerListener mListener;
    private Dialog mDialog;

    public JLResponseListener(JLResponseManagerListener listener) {
        mListener = listener;
    }

    public JLResponseListener(Dialog dialog, JLResponseManagerListener listener) {
        mDialog = dialog;
        mListener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // A null listener is a fire-and-forget call.
        if (mListener != null) {
            mListener.onResponse(mListener.parseResponse(response.toString()));
        }
        mDialog = null;
    }
}
