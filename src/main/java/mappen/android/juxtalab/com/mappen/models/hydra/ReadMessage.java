/*
 * An acknowledgement that passes its group id, guid, message id and sender id straight to
 * AbstractAckMessage and reports type code 2.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class ReadMessage extends AbstractAckMessage{

    public ReadMessage(String groupId, String messageGuid, String messageId, String senderUserId) {
        super(groupId, messageGuid, messageId, senderUserId);
    }

    @Override
	public int getType() {
		return 2;
	}

}
