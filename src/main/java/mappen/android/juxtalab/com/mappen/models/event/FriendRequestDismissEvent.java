/*
 * BaseMessage that declares no fields, only an empty no-argument constructor.
 */
package mappen.android.juxtalab.com.mappen.models.event;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class FriendRequestDismissEvent extends BaseMessage {
    public FriendRequestDismissEvent() {

    }
}
