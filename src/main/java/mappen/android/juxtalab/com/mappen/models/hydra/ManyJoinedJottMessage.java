/*
 * Inherits every field of JoinedSchoolMessage and only changes getType, which returns the fixed
 * code 16.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class ManyJoinedJottMessage extends JoinedSchoolMessage {

	@Override
	public int getType() {
		return 16;
	}

}
