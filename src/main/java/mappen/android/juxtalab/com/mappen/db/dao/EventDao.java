/*
 * Declares the Room data access methods for Event_Table: inserts that either overwrite or skip
 * rows with a clashing key, lookups by owner or by event id returned as a cursor or as a list of
 * entities, an update matched by primary key, and a delete of every row.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;
import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface EventDao {

    /**
     * REPLACE overwrites a stored event that has the same key.
     */
    @Insert(onConflict = REPLACE)
    long insert(EventEntity event);

    @Insert(onConflict = REPLACE)
    long[] insertAll(EventEntity[] events);

    /**
     * With IGNORE, a row whose key already exists is left as stored, and its slot in the returned
     * array holds -1 instead of a row id.
     */
    @Insert(onConflict = IGNORE)
    long[] insertAllNoReplace(EventEntity[] events);


    /**
     * Filters on owner_user_id, not event_id, and can return several rows.
     */
    @Query("SELECT * FROM Event_Table WHERE(owner_user_id= :userId)")
    Cursor selectByOwnerId(String userId);

    /**
     * Runs the same query as selectByOwnerId but maps each row to an EventEntity, so there is no
     * cursor to close. No match gives an empty list.
     */
    @Query("SELECT * FROM Event_Table WHERE(owner_user_id= :userId)")
    List<EventEntity> selectEventsByOwnerId(String userId);

    @Query("SELECT * FROM Event_Table WHERE(event_id= :eventId)")
    Cursor selectByEventId(String eventId);

    /**
     * Finds the stored row by the entity's primary key and returns how many rows changed, or 0 if
     * none matched.
     */
    @Update
    int update(EventEntity event);

    @Query("DELETE FROM Event_Table")
    int deleteAll();
}
