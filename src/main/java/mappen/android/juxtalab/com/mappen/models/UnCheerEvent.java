/*
 * BaseMessage carrying the event id and user id of a cheer that was taken back.
 */
package mappen.android.juxtalab.com.mappen.models;

public class UnCheerEvent extends BaseMessage {
    public String eventId;
    public String userId;
}
