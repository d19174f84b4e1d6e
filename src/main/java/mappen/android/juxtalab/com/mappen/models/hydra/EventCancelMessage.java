/*
 * BaseMessage carrying an event ID and a text read from and written to the JSON key notify.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class EventCancelMessage extends BaseMessage {
    public String eventId;

    @SerializedName("notify")
    public String msg;
}
