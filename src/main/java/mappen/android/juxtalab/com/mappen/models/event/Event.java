/*
 * Holds an event as public fields and converts it into an EventEntity for storage. toEventEntity
 * copies scalar fields one to one, joins each of the four ID string arrays into comma-separated
 * text with toSaveString, writes the placemark as JSON text, and hands the comment and user arrays
 * over by reference.
 */
package mappen.android.juxtalab.com.mappen.models.event;

import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class Event {
    public User[] users;
    public String name;
    public String eventId;
    public long startTime;
    public long endTime;
    public String lastUpdatedTime;
    public String ownerUserId;
    public String[] userIds;
    public String[] nameUserIds;
    public String[] comments;
    public String[] blocked;
    public String[] viewed;

    public int iAmGoing;

    public int hidden;

    public int cheeredCount;
    public User[] cheeredUsers;

    public String sponsoredBy;

    public PlaceMark placemark;
    public int interested;

    public int nextCommentId;

    /**
     * Builds a new entity on every call. A null array field becomes the text "{}", while an empty
     * array becomes "" because toSaveString appends nothing for it.
     */
    public EventEntity toEventEntity() {
        EventEntity eventEntity = new EventEntity();

        eventEntity.name = name;
        eventEntity.eventId = this.eventId;
        eventEntity.startTime = startTime;
        eventEntity.endTime = endTime;
        eventEntity.lastUpdatedTime = lastUpdatedTime;

        eventEntity.ownerUserId = ownerUserId;
        eventEntity.iAmGoing = iAmGoing;
        eventEntity.hidden = hidden;

        eventEntity.cheeredCount = cheeredCount;
        eventEntity.sponsoredBy = sponsoredBy;
        eventEntity.interested = interested;

        if (nameUserIds != null) {
            eventEntity.nameUserIds = toSaveString(nameUserIds);
        } else {
            eventEntity.nameUserIds = "{}";
        }

        if (userIds != null) {
            eventEntity.userIdsTxt = toSaveString(userIds);
        } else {
            eventEntity.userIdsTxt = "{}";
        }

        if (blocked != null) {
            eventEntity.blockedTxt = toSaveString(blocked);
        } else {
            eventEntity.blockedTxt = "{}";
        }

        if (viewed != null) {
            eventEntity.viewedTxt = toSaveString(viewed);
        } else {
            eventEntity.viewedTxt = "{}";
        }

        // When comments, users or cheeredUsers are null, the entity keeps whatever values
        // EventEntity gives those fields.
        if (comments != null) {
            eventEntity.comments = comments;
        }

        eventEntity.placemark = placemark;
        if (placemark != null) {
            // eventEntity.placemark is the same object as this event's placemark, so st is also
            // set on the Event's own placemark. It is filled before the JSON below is produced.
            eventEntity.placemark.st = placemark.constructSt();
        }

        if (placemark != null) {
            eventEntity.placemarkTxt = MappenContextWrapper.toJSON(placemark);
        } else {
            eventEntity.placemarkTxt = "{}";
        }

        if (users != null) {
            eventEntity.users = users;
        }

        if (cheeredUsers != null) {
            eventEntity.cheeredUsers = cheeredUsers;
        }

        return eventEntity;
    }

    /**
     * Joins with commas and no escaping, so an element that holds a comma cannot be told apart
     * after splitting. For example, {"a","b","c"} gives "a,b,c" and a one-element array gives that
     * element alone.
     */
    public String toSaveString(String[] data) {
        StringBuilder sb = new StringBuilder();

        if (data.length > 0) {
            sb.append(data[0]);
        }

        for (int i=1; i<data.length; i++) {
            sb.append(",");
            sb.append(data[i]);
        }

        return sb.toString();
    }
}
