/*
 * Declares the Room data access methods for Comment_Table: overwrite-on-conflict inserts, deletes
 * by comment id, by exact message text or of every row, cursor reads of one comment or of an
 * event's comments oldest first, and a row count.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.CommentEntity;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface CommentDao {

    /**
     * REPLACE overwrites a stored comment that has the same key.
     */
    @Insert(onConflict = REPLACE)
    long insert(CommentEntity comment);

    @Insert(onConflict = REPLACE)
    long[] insertAll(CommentEntity[] comments);

    @Query("DELETE FROM Comment_Table WHERE comment_id = :commentId")
    int deleteById(String commentId);

    /**
     * Matches the whole message text exactly, so every comment with that text is removed across
     * all events.
     */
    @Query("DELETE FROM Comment_Table WHERE message = :msg")
    int deleteByMessage(String msg);

    @Query("DELETE FROM Comment_Table")
    int deleteAll();

    /**
     * Rows are sorted ascending by comment_created, oldest first, and the caller must close the
     * cursor.
     */
    @Query("SELECT * FROM Comment_Table WHERE(event_id= :eventId)  ORDER BY comment_created ASC")
    Cursor getEventComments(String eventId);

    @Query("SELECT * FROM Comment_Table WHERE(comment_id= :commentId)")
    Cursor getComment(String commentId);

    @Query("SELECT COUNT(*) FROM Comment_Table")
    int count();
}
