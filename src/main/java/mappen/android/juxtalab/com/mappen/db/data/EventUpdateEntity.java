/*
 * Stores only an event id in Event_updates, with ContentValues and Cursor converters in the same
 * shape as EventEntity's. A row carries no other column, so the presence of an id is the whole
 * record.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.db.DBEntity;

@Entity(tableName = EventUpdateEntity.TABLE_NAME)
public class EventUpdateEntity extends DBEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Event_updates";

    public EventUpdateEntity() {
    }

    /**
     * Caller-supplied primary key, so each event id appears at most once in this table.
     */
    @ColumnInfo(index = true, name = "event_id")
    @PrimaryKey(autoGenerate = false) @NonNull
    public String eventId;

    /**
     * An absent event_id key leaves eventId null.
     */
    public static EventUpdateEntity fromContentValues(ContentValues values) {
        Log.d("EventUpdate", "EventUpdate fromContentValues" + values);
        EventUpdateEntity event = new EventUpdateEntity();
        if (values.containsKey("event_id")) {
            event.eventId = values.getAsString("event_id");
        }
        return event;
    }

    /**
     * Takes the bare id rather than an entity, so callers need no instance to build insert values.
     */
    public static ContentValues _toContentValue(String eventId) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", eventId);
        return cv;
    }

    public static EventUpdateEntity fromCursor(Cursor cursor) {
        EventUpdateEntity eventEntity = new EventUpdateEntity();
        eventEntity.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        return eventEntity;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(eventId);
        return sb.toString();
    }

}
