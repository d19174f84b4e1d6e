/*
 * A group message that names the member to remove under the key uid, with type code 23.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class RemoveGroupMemberMessage extends AbstractGroupMessage {

	@SerializedName("uid")
	public String removeeId;

	@Override
	public int getType() {
		return 23;
	}
}
