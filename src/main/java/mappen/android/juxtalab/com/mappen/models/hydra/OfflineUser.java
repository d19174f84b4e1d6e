/*
 * A BaseMessage with a single unannotated userId, so Gson reads it from the JSON key userId.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class OfflineUser extends BaseMessage{

	public String userId;
}
