/*
 * Timed message linked to an event ID under key e, the same key ChatMessage uses for expiry.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class CommentMessage extends AbstractBasicTimedMessage {
    @SerializedName("e")
    public String eventId;

    @Override
    public String toString() {
        return String.format("[CommentMessage][Topic: %s][Timestamp: %tc][Type: %d][From: %s - %s][Message: %s - %s]",
                this.topic,
                (long) (timestamp * 1000),
                type,
                senderUserId,
                senderName,
                profileUrl,
                message);
    }

    /**
     * Returns 0 like ChatMessage, so the type code alone does not separate the two.
     */
    @Override
    public int getType() {
        return 0;
    }
}
