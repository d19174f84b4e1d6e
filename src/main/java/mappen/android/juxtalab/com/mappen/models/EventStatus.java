/*
 * BaseMessage that names an event by its id only.
 */
package mappen.android.juxtalab.com.mappen.models;

public class EventStatus extends BaseMessage {
    public String eventId;
}
