/*
 * An acknowledgement built from four ids with type code 4. The constructor never sets dcid, so it
 * stays null until it is assigned.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class UnheartedMessage extends AbstractAckMessage{

    public String dcid;

    public UnheartedMessage(String groupId, String messageGuid, String messageId, String userSenderId) {
        super(groupId, messageGuid, messageId, userSenderId);
    }

    @Override
	public int getType() {
		return 4;
	}

}
