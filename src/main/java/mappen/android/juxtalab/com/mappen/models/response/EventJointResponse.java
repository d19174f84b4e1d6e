/*
 * Status response carrying one event, which the event detail response reuses unchanged.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import mappen.android.juxtalab.com.mappen.models.event.Event;

public class EventJointResponse extends SimpleStatusResponse {

    public Event event;
}
