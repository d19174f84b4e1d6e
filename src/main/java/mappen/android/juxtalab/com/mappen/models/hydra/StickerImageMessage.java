/*
 * An ImageMessage that adds sticker and pack ids under the keys stid and spid, with type code 19.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class StickerImageMessage extends ImageMessage{
	
	@SerializedName("stid")
	public String stickerId;

	@SerializedName("spid")
	public String packId;

	@Override
	public int getType() {
		return 19;
	}	
	
}
