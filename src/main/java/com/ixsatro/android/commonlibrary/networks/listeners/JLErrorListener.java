/*
 * Handles a failed Volley request. It dismisses an optional dialog, maps the HTTP status to an
 * action sent as a local broadcast, then passes the error to the caller's listener. The broadcast
 * goes out only when an HTTP response exists and a context is set. In blocking mode with params,
 * it also carries path, params, headers and the listener so a receiver can resend the call. After
 * the first error the dialog and context are dropped, so later calls on the same instance neither
 * dismiss nor broadcast.
 */
package com.ixsatro.android.commonlibrary.networks.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JLErrorListener implements Response.ErrorListener {
    private JLResponseManagerListener mListener;
    private Dialog mDialog;
    private Context mContext;
    private String mPath;
    private JSONObject mParams;
    private Map<String, String> mHeader;
    /**
     * Stays false unless a constructor with shouldBlock sets it.
     */
    private boolean mShouldBlock = false;
    /**
     * Set by the sender after construction when the request params contain eventId; null
     * otherwise.
     */
    private String mEventId;


    public JLErrorListener(Dialog dialog, JLResponseManagerListener listener, Context context) {
        mListener = listener;
        mDialog = dialog;
        mContext = context;
    }

    public JLErrorListener(Dialog dialog, JLResponseManagerListener listener, Context context, boolean shouldBlock) {
        mListener = listener;
        mDialog = dialog;
        mContext = context;
        mShouldBlock = shouldBlock;
    }


    /**
     * Blocking constructor with replay data; the headers map is stored as given and is copied only
     * at broadcast time.
     */
    public JLErrorListener(Dialog dialog, JLResponseManagerListener listener, Context context, boolean shouldBlock, String path, JSONObject params, Map<String, String> headers) {
        mDialog = dialog;
        mListener = listener;
        mContext = context;
        mShouldBlock = shouldBlock;
        mPath = path;
        mParams = params;
        mHeader = headers;
    }


    /**
     * With no context this listener never broadcasts; it only forwards the error.
     */
    public JLErrorListener(JLResponseManagerListener listener) {
        mListener = listener;
        mContext = null;
    }

    public JLErrorListener(JLResponseManagerListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    public JLErrorListener(JLResponseManagerListener listener, Context context, boolean shouldBlock) {
        mListener = listener;
        mContext = context;
        mShouldBlock = shouldBlock;
    }


    public JLErrorListener(JLResponseManagerListener listener, Context context, boolean shouldBlock, String path, JSONObject params, Map<String, String> headers) {
        mListener = listener;
        mContext = context;
        mShouldBlock = shouldBlock;
        mPath = path;
        mParams = params;
        mHeader = headers;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // error may be null; the log then shows null and the listener is still called with it.
        Log.d("newNetworkCall", "onErrorResponse called:" + (error != null ? error.getLocalizedMessage() : null));
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Errors without an HTTP response, such as a timeout or no connection, skip the broadcast
        // and go straight to the listener.
        if (error != null && error.networkResponse != null) {
            Log.d("newNetworkCall", "onErrorResponse: " + new String(error.networkResponse.data));
            Intent intent = new Intent(JLConstants.NETWORK_ERROR);

            // The status picks the action value: for example 503 sets action to "try_again", and
            // 404 falls to the default "error_message_generic".
            switch (error.networkResponse.statusCode) {
                case 401:
                    Log.d("newNetworkCall", "onErrorResponse: force logout");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_FORCE_LOGOUT);
                    break;
                case 426:
                    Log.d("newNetworkCall", "onErrorResponse: force Update");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_FORCE_UPDATE);
                    break;
                case 427:
                    Log.d("newNetworkCall", "onErrorResponse: maintence");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_MAINTENCE);
                    break;
                case 421:
                    // A 421 with an empty message adds no action extra, yet the intent is still
                    // broadcast.
                    if (!TextUtils.isEmpty(error.message)) {
                        Log.d("newNetworkCall", "onErrorResponse: error message");
                        intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_MESSAGE);
                        intent.putExtra(JLConstants.NETWORK_ERROR_MESSAGE, error.message);
                    }
                    break;
                case 500:
                case 503:
                case 504:
                    Log.d("newNetworkCall", "onErrorResponse: try again");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_TRY_AGAIN);
                    break;
                case 430:
                    Log.d("newNetworkCall", "onErrorResponse: event cancelled");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_EVENT_CANCELED);
                    // Null unless setEventId was called before the error.
                    intent.putExtra(JLConstants.EVENT_ID, mEventId);
                    break;
                case 433:
                    Log.d("newNetworkCall", "onErrorResponse: school locked");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_SCHOOL_LOCKED);
                    break;
                case 400:
                    Log.d("newNetworkCall", "onErrorResponse: miss some required fields");
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_CLIENT_ERROR);
                    break;
                default:
                    Log.d("newNetworkCall", "onErrorResponse: " + new String(error.networkResponse.data));
                    intent.putExtra(JLConstants.NETWORK_ERROR_ACTION, JLConstants.NETWORK_ERROR_MESSAGE_GENERIC);
                    break;
            }
            Log.d("newNetworkCall", "onErrorResponse: send broadcast");
            // No broadcast without a context, which also covers any call after cleanUp.
            if (mContext != null) {
                // Blocking mode adds the original path, params and headers so a receiver can
                // replay the call; a call without params (a GET) has nothing to replay. A null
                // mHeader goes out as a null extra. The listener goes in as a Serializable extra.
                if (mShouldBlock && mParams != null) {
                    // Intent extras take a Serializable, so the Map is copied into a HashMap;
                    // JSONObject is not Serializable, so params are sent as their string form.
                    HashMap<String, String> headers = mHeader != null ? new HashMap<>(mHeader) : null;
                    intent.putExtra(JLConstants.PATH, mPath);
                    intent.putExtra(JLConstants.PARAMS, mParams.toString());
                    intent.putExtra(JLConstants.HEADER, headers);
                    // Accepted as a Serializable extra because JLResponseManagerListener extends
                    // Serializable.
                    intent.putExtra(JLConstants.LISTENER, mListener);
                    intent.putExtra(JLConstants.SHOULD_BLOCK, mShouldBlock);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        // Runs after any broadcast, on every error, including those with no response.
        if (mListener != null) {
            mListener.onErrorResponse(error);
        }
        cleanUp();
    }

    /**
     * Releases the dialog and context so they are not held after the error; the listener and the
     * replay fields are kept.
     */
    private void cleanUp() {
        mDialog = null;
        mContext = null;
    }
}
