/*
 * An id message carrying group and sender ids under the keys g and f, with type code 5.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class TypingMessage extends AbstractIdMessage {

	@SerializedName("g")
	public String groupId;

	@SerializedName("f")
	public String senderUserId;

	@Override
	public int getType() {
		return 5;

	}

}
