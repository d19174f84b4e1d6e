/*
 * Status response carrying the event returned after creation.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import mappen.android.juxtalab.com.mappen.models.event.Event;

public class EventCreateResponse extends SimpleStatusResponse {

    public Event event;
}
