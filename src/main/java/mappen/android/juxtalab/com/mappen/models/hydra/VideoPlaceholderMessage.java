/*
 * Reuses ImagePlaceholderMessage unchanged except for returning type code 17.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class VideoPlaceholderMessage extends ImagePlaceholderMessage{

	@Override
	public int getType() {
		return 17;
	}
}
