/*
 * Stands in for com.android.volley.VolleyError of Volley 1.2.1 (the served AAR), with the same
 * constructors and members, plus the public `message` field of the fork the code was written
 * against: the text of the error that JLErrorListener and the presenters read and rewrite. It is
 * the response body for an error with a response (JLRequestWithJsonInput narrows it to the
 * server's "message"), else the detail message. The compiled class replaces the AAR's.
 */
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    public String message;
    private long networkTimeMs;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
        message = response != null && response.data != null ? new String(response.data) : null;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
        message = exceptionMessage;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
        message = exceptionMessage;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
        message = getMessage();
    }

    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
