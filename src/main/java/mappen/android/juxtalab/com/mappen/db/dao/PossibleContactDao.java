package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * Room DAO over possible_contact; returned Cursors belong to the caller and must be closed.
 */
@Dao
public interface PossibleContactDao {

    @Insert(onConflict = REPLACE)
    long insert(PossibleContact possibleContact);

    @Insert(onConflict = REPLACE)
    long[] insertAll(PossibleContact[] possibleContacts);

    @Update
    int update(PossibleContact possibleContact);

    @Query("DELETE FROM possible_contact WHERE possible_id = :contactId")
    int deleteById(String contactId);

    @Query("DELETE FROM possible_contact")
    int deleteAll();

    @Query("SELECT * FROM possible_contact")
    Cursor selectAll();

    /**
     * Friend requests: people who invited me.
     */
    @Query("SELECT * FROM possible_contact WHERE(invitation_received= 1)")
    Cursor selectAllRequests();

    @Query("SELECT * FROM possible_contact WHERE(isDeviceContact= 1)")
    Cursor selectAllReverseContact();

    /**
     * Contacts with no local action yet (SuggestionAction.NONE).
     */
    @Query("SELECT * FROM possible_contact WHERE(invited= 0)")
    Cursor getNotSelectedContact();

    @Query("SELECT * FROM possible_contact WHERE(possible_id= :contactId)")
    Cursor selectById(String contactId);

    /**
     * Contacts whose name contains the text, ignoring case for ASCII letters.
     */
    @Query("SELECT * FROM possible_contact WHERE name LIKE '%' || :name || '%'")
    Cursor searchByName(String name);
}
