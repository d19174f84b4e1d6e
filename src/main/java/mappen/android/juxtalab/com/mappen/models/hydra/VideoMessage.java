/*
 * A timed message with group id, url and expiry under the keys g, l and e. Expiry is an Integer,
 * so it is null when absent. Type code 18.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class VideoMessage extends AbstractBasicTimedMessage{
	
	@SerializedName("e")
	public Integer expiry;

	@SerializedName("g")
	public String groupId;
	
	@SerializedName("l")
	public String url;
	
	@Override
	public int getType() {
		return 18;
	}	
}
