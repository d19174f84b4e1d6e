/*
 * Base for acknowledgment messages that identify a message by GUID, message ID, group and sender,
 * serialized by Gson under the short keys i, g and f.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public abstract class AbstractAckMessage extends AbstractIdMessage {

    @SerializedName("i")
    public String messageId;
    @SerializedName("g")
    public String groupId;
    @SerializedName("f")
    public String senderUserId;

    /**
     * Sets messageGuid, declared in AbstractIdMessage, along with this class's three fields.
     */
    public AbstractAckMessage(String groupId, String messageGuid, String messageId, String senderUserId) {
        this.messageGuid = messageGuid;
        this.messageId = messageId;
        this.groupId = groupId;
        this.senderUserId = senderUserId;
    }
}
