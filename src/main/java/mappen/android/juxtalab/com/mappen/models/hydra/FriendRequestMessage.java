/*
 * BaseMessage carrying one User, with an explicit no-argument constructor that sets nothing.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class FriendRequestMessage extends BaseMessage {
    public User user;

    public FriendRequestMessage() {

    }
}
