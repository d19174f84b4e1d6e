/*
 * Timed chat message of type 0 with an expiry that defaults to 0, a group ID and a school ID.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ChatMessage extends AbstractBasicTimedMessage {
    public static final int EXPIRY_SCREENSHOT = -2;

    @SerializedName("e")
    public Integer expiry = 0;
    @SerializedName("g")
    public String groupId;
    @SerializedName("sid")
    public String schoolId;

    /**
     * Converts the timestamp from seconds to milliseconds for %tc, so 1.5 becomes 1500. It prints
     * the type field rather than getType().
     */
    @Override
    public String toString() {
        return String.format("[ChatMessage][Topic: %s][Timestamp: %tc][Type: %d][From: %s - %s][Message: %s - %s]",
                this.topic,
                (long) (timestamp * 1000),
                    type,
                    senderUserId,
                    senderName,
                    profileUrl,
                    message);
    }

    @Override
    public int getType() {
        return 0;
    }
}
