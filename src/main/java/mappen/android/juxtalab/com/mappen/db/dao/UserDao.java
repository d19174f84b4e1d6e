package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.User;

import static android.arch.persistence.room.OnConflictStrategy.IGNORE;
import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * Room DAO over User_Table; returned Cursors belong to the caller and must be closed.
 */
@Dao
public interface UserDao {

    @Insert(onConflict = REPLACE)
    long insert(User user);

    @Insert(onConflict = REPLACE)
    long[] insertAll(User[] users);

    /**
     * IGNORE keeps stored users untouched; their ids come back as -1.
     */
    @Insert(onConflict = IGNORE)
    long[] insertAllNotUpdate(User[] users);

    @Update
    int update(User user);

    @Query("DELETE FROM User_Table WHERE user_id = :userId")
    int deleteById(String userId);

    @Query("DELETE FROM User_Table")
    int deleteAll();

    @Query("SELECT * FROM User_Table")
    Cursor getAll();

    @Query("SELECT * FROM User_Table WHERE(is_user_contact= 1)")
    Cursor getAllFriends();

    /**
     * Users of the app, whose ids are 12 characters long (User.isMappenUser).
     */
    @Query("SELECT * FROM User_Table WHERE(length(user_id)= 12)")
    Cursor getAllContacts();

    @Query("SELECT * FROM User_Table WHERE(user_id= :userId)")
    Cursor selectById(String userId);
}
