/*
 * Extends SentMessage with comment text taken in the constructor; the four ids go to the parent
 * unchanged, and getType stays -1.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class SentCommentMessage extends SentMessage{

	private static final long serialVersionUID = 2546243565311078960L;

	public long pendingMessageId = -1;
	/**
	 * The constructor overwrites this empty default, so passing null leaves message null.
	 */
	public String message = "";

    public SentCommentMessage(String message, String groupId, String messageGuid, String messageId, String senderUserId) {
		super(groupId, messageGuid, messageId, senderUserId);
		this.message = message;
	}
	
	@Override
	public int getType() {
		return -1;
	}
}
