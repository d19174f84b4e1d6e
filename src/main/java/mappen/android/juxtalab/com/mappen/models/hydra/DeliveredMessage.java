/*
 * Acknowledgment of type 1 whose only constructor requires group, GUID, message ID and sender.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class DeliveredMessage extends AbstractAckMessage {
    public DeliveredMessage(String groupId, String messageGuid, String messageId, String senderUserId) {
        super(groupId, messageGuid, messageId, senderUserId);
    }

    @Override
    public int getType() {
        return 1;
    }
}
