/*
 * A timed message that adds one string under the key l and reports type code 31.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class StoryCommentMessage extends AbstractBasicTimedMessage{
	@SerializedName("l")
	public String storyType;

	@Override
	public int getType() {
		return 31;
	}
}
