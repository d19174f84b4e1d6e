/*
 * Names the local error broadcast: its intent action, the extra keys, and the values carried under
 * the action key.
 */
package com.ixsatro.android.commonlibrary.networks.listeners;

public class JLConstants {
    /**
     * Intent action of every error broadcast that JLErrorListener sends.
     */
    public static final String NETWORK_ERROR = "network_error";
    public static final String NETWORK_ERROR_RETRY = "nework_error_retry";
    /**
     * Extra key whose value is one of the NETWORK_ERROR_* values below, chosen from the HTTP
     * status.
     */
    public static final String NETWORK_ERROR_ACTION = "action";
    public static final String NETWORK_ERROR_CLIENT_ERROR = "client_error";
    public static final String NETWORK_ERROR_FORCE_LOGOUT = "force_logout";
    public static final String NETWORK_ERROR_EVENT_CANCELED = "event_canceled";
    public static final String NETWORK_ERROR_SCHOOL_LOCKED = "locked";
    public static final String NETWORK_ERROR_FORCE_UPDATE = "force_update";
    public static final String NETWORK_ERROR_MAINTENCE = "maintence";
    public static final String NETWORK_ERROR_TRY_AGAIN = "try_again";
    public static final String NETWORK_ERROR_MESSAGE = "error_message";
    public static final String NETWORK_ERROR_MESSAGE_GENERIC = "error_message_generic";
    /**
     * The keys from here on name the replay extras: path, params as a JSON string, headers,
     * listener and the block flag, plus the event id of a canceled event.
     */
    public static final String SHOULD_BLOCK = "should_block";
    public static final String PATH = "path";
    public static final String PARAMS = "params";
    public static final String HEADER = "header";
    public static final String LISTENER = "listener";
    public static final String EVENT_ID = "event_id";
    public static final String RETRY = "retry";

}
