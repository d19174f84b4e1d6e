/*
 * BaseMessage about a change to an event, giving the message, user, start time and place mark
 * involved.
 */
package mappen.android.juxtalab.com.mappen.models;

public class EventUpdate extends BaseMessage {
    public String eventId;
    public String messageId;
    public String userId;

    public long startTime;
    public String placeMark;
}
