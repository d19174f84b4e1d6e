/*
 * Declares the Room queries for Local_Setting_Table, which holds settings as name and value pairs
 * that are looked up by name.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.LocalSetting;

@Dao
public interface LocalSettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LocalSetting localSetting);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(LocalSetting[] settings);

    /**
     * Changes only an existing row and returns how many rows changed; for a name not yet stored it
     * returns 0 and adds nothing, so insert must come first.
     */
    @Query("UPDATE Local_Setting_Table SET value = :value WHERE name = :name")
    int updateByName(String name, String value);

    @Query("DELETE FROM Local_Setting_Table WHERE name = :name")
    int deleteByName(String name);

    @Query("DELETE FROM Local_Setting_Table")
    int deleteAll();

    @Query("SELECT COUNT(*) FROM Local_Setting_Table")
    int count();

    @Query("SELECT * FROM Local_Setting_Table WHERE(name= :name)")
    Cursor selectByName(String name);

    @Query("SELECT * FROM Local_Setting_Table ORDER BY name ASC")
    Cursor getAll();

    /**
     * Reads only the value column of the row with this name.
     */
    @Query("SELECT value FROM Local_Setting_Table WHERE(name= :name)")
    String getValue(String name);
}
