/*
 * Implements CommentDao on top of a RoomDatabase. The constructor prepares one insertion adapter
 * and three reusable delete statements, all bound to the same database. Inserts and deletes each
 * run in their own transaction that commits only after setTransactionSuccessful, and each delete
 * statement is released in finally. The event and comment lookups return open cursors that the
 * caller owns, while count consumes and closes its own cursor.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.CommentEntity;

@SuppressWarnings("unchecked")
public class CommentDao_Impl implements CommentDao {
  private final RoomDatabase __db;

  /**
   * Turns a CommentEntity into one INSERT OR REPLACE row; insert and insertAll share it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCommentEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CommentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentEntity = new EntityInsertionAdapter<CommentEntity>(__db) {
      @Override
      public String createQuery() {
        // The eight columns map to bind indexes 1 to 8: id, event, message, sender id, sender
        // name, sender profile, created time and type.
        return "INSERT OR REPLACE INTO `Comment_Table`(`comment_id`,`event_id`,`message`,`sender_id`,`sender_name`,`sender_profile`,`comment_created`,`comment_type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommentEntity value) {
        // String fields bind NULL explicitly for null values because bindString does not accept
        // null.
        if (value.commentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.commentId);
        }
        if (value.eventId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.eventId);
        }
        if (value.message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.message);
        }
        if (value.senderId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.senderId);
        }
        if (value.senderName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.senderName);
        }
        if (value.senderProfile == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.senderProfile);
        }
        // created and type are bound with bindLong and have no null branch.
        stmt.bindLong(7, value.created);
        stmt.bindLong(8, value.type);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Comment_Table WHERE comment_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Comment_Table WHERE message = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Comment_Table";
        return _query;
      }
    };
  }

  @Override
  public long insert(CommentEntity comment) {
    // A throw inside the try skips the success mark, so endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCommentEntity.insertAndReturnId(comment);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(CommentEntity[] comments) {
    __db.beginTransaction();
    try {
      // The whole array is stored in one transaction, so it is all or nothing. The ids come back
      // in the same order as the array.
      long[] _result = __insertionAdapterOfCommentEntity.insertAndReturnIdsArray(comments);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String commentId) {
    // The acquired statement must reach release in finally, or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and no row equals NULL in SQL, so 0 rows are deleted.
      if (commentId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, commentId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteByMessage(String msg) {
    // Deletes every row whose message is equal to msg and returns the count. With a null msg
    // nothing matches, not even rows whose message is NULL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMessage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (msg == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, msg);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMessage.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of comments removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor getEventComments(String eventId) {
    // The caller must close the returned cursor. A null or unknown eventId yields no rows.
    final String _sql = "SELECT * FROM Comment_Table WHERE(event_id= ?)  ORDER BY comment_created ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getComment(String commentId) {
    // Returns at most the rows whose comment_id equals the argument, in an open cursor the caller
    // closes.
    final String _sql = "SELECT * FROM Comment_Table WHERE(comment_id= ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (commentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, commentId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Comment_Table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row, so the 0 fallback applies only if that row is missing.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and query are freed here because nothing escapes this method.
      _cursor.close();
      _statement.release();
    }
  }
}
