/*
 * A BaseMessage holding a list of user ids under the key onlineUserIds, and null when that key is
 * absent.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import java.util.List;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class OnlineUsers extends BaseMessage{

	public List<String> onlineUserIds;
}
