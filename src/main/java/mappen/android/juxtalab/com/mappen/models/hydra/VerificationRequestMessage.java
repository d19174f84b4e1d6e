/*
 * A timed message that adds a user id under the key uid and reports type code 8.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class VerificationRequestMessage extends AbstractBasicTimedMessage{

	@SerializedName("uid")
	public String userId;

	@Override
	public int getType() {
		return 8;
	}
}
