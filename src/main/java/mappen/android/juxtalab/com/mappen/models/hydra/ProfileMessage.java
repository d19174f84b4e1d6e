/*
 * An AbstractIdMessage that adds a sender id, a media id and a sender name under the keys f, id
 * and n, and does not override getType here.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ProfileMessage extends AbstractIdMessage {

	@SerializedName("f")
	public String senderUserId;
	
	@SerializedName("id")
	public String mediaId;
	
	@SerializedName("n")
	public String senderName;
}
