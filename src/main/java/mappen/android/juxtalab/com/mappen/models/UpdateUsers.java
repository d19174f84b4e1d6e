/*
 * BaseMessage carrying a batch of User objects for one event; the constructor stores the given
 * array as it is.
 */
package mappen.android.juxtalab.com.mappen.models;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class UpdateUsers extends BaseMessage{
    public User[] users;
    public String eventId;

    public UpdateUsers(User[] users, String eventId) {
        this.users = users;
        this.eventId = eventId;
    }
}
