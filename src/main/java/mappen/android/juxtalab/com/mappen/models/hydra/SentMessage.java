/*
 * An acknowledgement whose constructor takes only the four ids, so pendingMessageId stays -1 until
 * setPendingMessageId assigns it. getType returns the fixed code -1.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class SentMessage extends AbstractAckMessage{

	private static final long serialVersionUID = 2546243565311078960L;

	public long pendingMessageId = -1;


    public SentMessage(String groupId, String messageGuid, String messageId, String senderUserId) {
        super(groupId, messageGuid, messageId, senderUserId);
    }


    public void setPendingMessageId(long pendingMessageId) {
		this.pendingMessageId = pendingMessageId;
	}
	
	@Override
	public int getType() {
		return -1;
	}
}
