/*
 * Declares the Room data access methods for Cheer_Location_Table: inserts that overwrite any row
 * with a clashing key, deletes of one cheer by id or of every row, raw cursor reads of one cheer
 * or of all cheers newest first, and a row count.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface CheerLocationDao {

    /**
     * REPLACE removes the stored row with the same key before inserting, so inserting a known
     * cheer overwrites it.
     */
    @Insert(onConflict = REPLACE)
    long insert(CheerLocationEntity cheerLocation);

    @Insert(onConflict = REPLACE)
    long[] insertAll(CheerLocationEntity[] cheerLocations);

    @Query("DELETE FROM Cheer_Location_Table WHERE cheer_location_id = :cheerId")
    int deleteById(String cheerId);

    @Query("DELETE FROM Cheer_Location_Table")
    int deleteAll();

    /**
     * The returned Cursor stays open and the caller must close it.
     */
    @Query("SELECT * FROM Cheer_Location_Table WHERE(cheer_location_id= :cheerId)")
    Cursor getCheer(String cheerId);

    @Query("SELECT * FROM Cheer_Location_Table ORDER BY cheered_time DESC")
    Cursor getCheers();

    /**
     * Returns 0 when the table is empty.
     */
    @Query("SELECT COUNT(*) FROM Cheer_Location_Table")
    int count();



}
