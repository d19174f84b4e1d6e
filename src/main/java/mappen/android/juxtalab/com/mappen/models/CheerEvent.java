/*
 * BaseMessage carrying the event id and the user id of a cheer.
 */
package mappen.android.juxtalab.com.mappen.models;

public class CheerEvent extends BaseMessage {
    public String eventId;
    public String userId;
}
