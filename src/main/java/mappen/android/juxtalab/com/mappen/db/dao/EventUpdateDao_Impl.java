/*
 * Implements EventUpdateDao over the Event_updates table, whose insert writes only the event_id
 * column. The insert and both deletes each run in a transaction that commits only after the
 * statement succeeds. The deletes reuse shared statements that are acquired and released around
 * each call. getByEventId and getAll return open cursors that the caller must close, while count
 * reads and closes its own.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity;

@SuppressWarnings("unchecked")
public class EventUpdateDao_Impl implements EventUpdateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEventUpdateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByEventId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EventUpdateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventUpdateEntity = new EntityInsertionAdapter<EventUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a conflicting row is replaced rather than raising an error.
        return "INSERT OR REPLACE INTO `Event_updates`(`event_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventUpdateEntity value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
      }
    };
    this.__preparedStmtOfDeleteByEventId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Event_updates WHERE event_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Event_updates";
        return _query;
      }
    };
  }

  @Override
  public long insert(EventUpdateEntity event) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEventUpdateEntity.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByEventId(String eventId) {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement comes back even on failure; returns the number of rows deleted, 0 when the id is
    // not stored.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEventId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null eventId is bound as NULL, which event_id = NULL never matches, so nothing is
      // deleted.
      if (eventId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, eventId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEventId.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor getByEventId(String eventId) {
    final String _sql = "SELECT * FROM Event_updates WHERE(event_id= ?)";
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

  /**
   * The returned cursor stays open; the caller must close it.
   */
  @Override
  public Cursor getAll() {
    final String _sql = "SELECT * FROM Event_updates";
    // Declared with zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Event_updates";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even on an empty table; the fallback to 0 covers only a cursor
      // with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to Room's pool whether or not the read
      // succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
