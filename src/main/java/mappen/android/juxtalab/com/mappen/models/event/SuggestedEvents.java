/*
 * Holds a suggested event as public fields and converts part of it into an EventEntity. The part
 * copied is the name, ID, times, sponsorship, interest, cover and the placemark as JSON text.
 */
package mappen.android.juxtalab.com.mappen.models.event;

import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class SuggestedEvents {
    public String name;
    public String eventId;
    public long startTime;
    public long endTime;
    public String lastUpdatedTime;

    public PlaceMark placemark;
    public String sponsoredBy;

    public int interested;
    public int isSponsored;
    public int requireFriendToClone;

    public String cover;

    public long createdTime;
    public long availabilityRadius;
    public int dateMode;

    public EventEntity toEventEntity() {
        EventEntity eventEntity = new EventEntity();

        eventEntity.name = name;
        eventEntity.eventId = this.eventId;
        eventEntity.startTime = startTime;
        eventEntity.endTime = endTime;
        eventEntity.lastUpdatedTime = lastUpdatedTime;

        eventEntity.isSponsored = isSponsored;
        eventEntity.interested = interested;
        eventEntity.cover = cover;
        eventEntity.sponsoredBy = sponsoredBy;

        // A missing placemark is stored as the text "{}" rather than left unset.
        if (placemark != null) {
            eventEntity.placemarkTxt = MappenContextWrapper.toJSON(placemark);
        } else {
            eventEntity.placemarkTxt = "{}";
        }

        return eventEntity;
    }

    /**
     * Comma-joins the array without escaping: {"x","y"} gives "x,y" and an empty array gives "".
     * toEventEntity here does not call it.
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
