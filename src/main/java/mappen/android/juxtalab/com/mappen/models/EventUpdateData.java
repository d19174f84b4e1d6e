/*
 * Serializable bundle of changes to one event: its hidden flag and arrays of user ids to block,
 * unblock, add and remove.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.io.Serializable;

public class EventUpdateData implements Serializable {

    public String eventId;
    public int hidden;
    public String [] blockedId;
    public String [] unBlockedId;
    public String[] toAddUserIds;
    public String[] toRemoveUserIds;

    /**
     * Takes hidden before eventId. The arrays are stored as given, without copying, and any of
     * them may be null.
     */
    public EventUpdateData(int hidden, String eventId, String[] blockedId, String[] unBlockedId, String[] toAddUserIds, String[] toRemoveUserIds) {
        this.blockedId = blockedId;
        this.hidden = hidden;
        this.eventId = eventId;
        this.unBlockedId = unBlockedId;
        this.toAddUserIds = toAddUserIds;
        this.toRemoveUserIds = toRemoveUserIds;
    }
}
