package com.ixsatro.android.commonlibrary.networks;

import android.app.Dialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the JSON object as the body with the given headers and answers with the JSON object the
 * server returns. A null header map leaves Volley's default headers.
 */
public class JLRequestWithJsonInput extends JsonRequest<JSONObject> {
    private Map<String, String> mHeaders;
    private Dialog mDialog;

    public JLRequestWithJsonInput(int method, String url, JSONObject params, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener, Map<String, String> headers) {
        this(method, url, params, listener, errorListener, headers, null);
    }

    /**
     * The listeners dismiss the dialog when the call ends; this request dismisses it when the call
     * is cancelled, after which neither listener runs.
     */
    public JLRequestWithJsonInput(int method, String url, JSONObject params, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener, Map<String, String> headers, Dialog progressDialog) {
        super(method, url, params != null ? params.toString() : null, listener, errorListener);
        mHeaders = headers;
        mDialog = progressDialog;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The error's message starts as the response body; an error body of the form
     * {"status":"error","message":"..."} gives it just the text under "message".
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                volleyError.message = body.optString("message", volleyError.message);
            } catch (JSONException e) {
                // not JSON: the body text stays the message
            }
        }
        return volleyError;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
