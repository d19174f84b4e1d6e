/*
 * Declares the Room queries on the Event_updates table, which holds event ids one per row; insert
 * replaces a conflicting row instead of failing.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity;

@Dao
public interface EventUpdateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EventUpdateEntity event);

    @Query("DELETE FROM Event_updates WHERE event_id = :eventId")
    int deleteByEventId(String eventId);

    @Query("DELETE FROM Event_updates")
    int deleteAll();

    /**
     * A null eventId matches no row, since event_id = NULL is never true.
     */
    @Query("SELECT * FROM Event_updates WHERE(event_id= :eventId)")
    Cursor getByEventId(String eventId);

    @Query("SELECT * FROM Event_updates")
    Cursor getAll();

    @Query("SELECT COUNT(*) FROM Event_updates")
    int count();

}
