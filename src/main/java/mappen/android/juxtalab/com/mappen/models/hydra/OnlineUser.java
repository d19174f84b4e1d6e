/*
 * A BaseMessage with one unannotated userId field, read from the JSON key userId.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class OnlineUser extends BaseMessage{
	public String userId;
}
