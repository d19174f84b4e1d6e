/*
 * A timed message with no fields of its own, only type code 9.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class VerifiedMessage extends AbstractBasicTimedMessage{

	@Override
	public int getType() {
		return 9;
	}
	
}
