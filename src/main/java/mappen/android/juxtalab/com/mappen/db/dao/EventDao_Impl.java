/*
 * Implements EventDao with Room on the Event_Table table. Writes go through three statement
 * adapters and one shared delete statement, all built once in the constructor; reads run their own
 * queries. Every write wraps its statement in a begin, setSuccessful and end transaction, so an
 * exception before setTransactionSuccessful leaves the table unchanged. The two insert paths
 * differ only in conflict handling: REPLACE for insert and insertAll, IGNORE for
 * insertAllNoReplace, while update matches rows by event_id. The two Cursor reads hand an open
 * cursor to the caller, while selectEventsByOwnerId copies each row into an EventEntity and closes
 * its own cursor.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;

@SuppressWarnings("unchecked")
public class EventDao_Impl implements EventDao {
  /**
   * Database that every adapter and statement here compiles against; it also supplies the
   * transaction and query calls each method uses.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for INSERT OR REPLACE, used by insert and insertAll: a row that conflicts on a unique
   * constraint is removed and the new row is stored in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEventEntity;

  /**
   * Adapter for INSERT OR IGNORE, used by insertAllNoReplace: a conflicting row is left as it was,
   * and the new row is dropped without an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEventEntity_1;

  /**
   * Update adapter; its handle call returns how many rows its UPDATE changed.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEventEntity;

  /**
   * One reusable DELETE for the whole table; each acquire must be matched by a release so the
   * compiled statement can be shared between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each adapter's createQuery and bind must agree: placeholder n in the SQL takes the value bound
   * at index n.
   */
  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // The 17 columns listed here are in the same order as the binds below, for example index 5
        // is updated_time from lastUpdatedTime and index 9 is user_name_ids from nameUserIds, so
        // reordering only one side stores values in the wrong columns.
        return "INSERT OR REPLACE INTO `Event_Table`(`event_id`,`name`,`start_time`,`end_time`,`updated_time`,`owner_user_id`,`am_i_going`,`hidden`,`user_name_ids`,`user_ids`,`blocked_user_ids`,`place_mark`,`viewed`,`event_invited`,`sponsored_by`,`is_sponsored`,`interested`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // bindString does not accept null, so every reference field is tested first and a null is
        // stored as SQL NULL.
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // Primitive fields cannot be null, so they are bound directly; int flags such as iAmGoing
        // and hidden are widened to long.
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        if (value.lastUpdatedTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lastUpdatedTime);
        }
        if (value.ownerUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ownerUserId);
        }
        stmt.bindLong(7, value.iAmGoing);
        stmt.bindLong(8, value.hidden);
        if (value.nameUserIds == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.nameUserIds);
        }
        if (value.userIdsTxt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.userIdsTxt);
        }
        if (value.blockedTxt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.blockedTxt);
        }
        if (value.placemarkTxt == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.placemarkTxt);
        }
        if (value.viewedTxt == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.viewedTxt);
        }
        if (value.invitedTxt == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.invitedTxt);
        }
        if (value.sponsoredBy == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.sponsoredBy);
        }
        stmt.bindLong(16, value.isSponsored);
        stmt.bindLong(17, value.interested);
      }
    };
    // Binds exactly like the REPLACE adapter above; only the conflict clause in the SQL differs.
    this.__insertionAdapterOfEventEntity_1 = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Event_Table`(`event_id`,`name`,`start_time`,`end_time`,`updated_time`,`owner_user_id`,`am_i_going`,`hidden`,`user_name_ids`,`user_ids`,`blocked_user_ids`,`place_mark`,`viewed`,`event_invited`,`sponsored_by`,`is_sponsored`,`interested`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        if (value.lastUpdatedTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lastUpdatedTime);
        }
        if (value.ownerUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ownerUserId);
        }
        stmt.bindLong(7, value.iAmGoing);
        stmt.bindLong(8, value.hidden);
        if (value.nameUserIds == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.nameUserIds);
        }
        if (value.userIdsTxt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.userIdsTxt);
        }
        if (value.blockedTxt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.blockedTxt);
        }
        if (value.placemarkTxt == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.placemarkTxt);
        }
        if (value.viewedTxt == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.viewedTxt);
        }
        if (value.invitedTxt == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.invitedTxt);
        }
        if (value.sponsoredBy == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.sponsoredBy);
        }
        stmt.bindLong(16, value.isSponsored);
        stmt.bindLong(17, value.interested);
      }
    };
    this.__updateAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // event_id is in both SET and WHERE, so it is bound twice; SET writes back the same key
        // the row was matched on, so an update never changes an event's id.
        return "UPDATE OR ABORT `Event_Table` SET `event_id` = ?,`name` = ?,`start_time` = ?,`end_time` = ?,`updated_time` = ?,`owner_user_id` = ?,`am_i_going` = ?,`hidden` = ?,`user_name_ids` = ?,`user_ids` = ?,`blocked_user_ids` = ?,`place_mark` = ?,`viewed` = ?,`event_invited` = ?,`sponsored_by` = ?,`is_sponsored` = ?,`interested` = ? WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.startTime);
        stmt.bindLong(4, value.endTime);
        if (value.lastUpdatedTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lastUpdatedTime);
        }
        if (value.ownerUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ownerUserId);
        }
        stmt.bindLong(7, value.iAmGoing);
        stmt.bindLong(8, value.hidden);
        if (value.nameUserIds == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.nameUserIds);
        }
        if (value.userIdsTxt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.userIdsTxt);
        }
        if (value.blockedTxt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.blockedTxt);
        }
        if (value.placemarkTxt == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.placemarkTxt);
        }
        if (value.viewedTxt == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.viewedTxt);
        }
        if (value.invitedTxt == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.invitedTxt);
        }
        if (value.sponsoredBy == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.sponsoredBy);
        }
        stmt.bindLong(16, value.isSponsored);
        stmt.bindLong(17, value.interested);
        // Index 18 feeds the WHERE clause: an entity with eventId "e1" changes only the row whose
        // event_id is "e1", and a null eventId matches no row because = NULL is never true in SQL.
        if (value.eventId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.eventId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Event_Table";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the stored row; a conflicting row is replaced rather than raising an
   * error.
   */
  @Override
  public long insert(EventEntity event) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEventEntity.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All elements are written in one transaction, so an exception on any of them rolls back the
   * whole batch; the returned array holds one row id per input element, in input order.
   */
  @Override
  public long[] insertAll(EventEntity[] events) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfEventEntity.insertAndReturnIdsArray(events);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Events already present are skipped rather than overwritten; under Room's IGNORE handling a
   * skipped element gets -1 in the returned array, so callers can tell new events from existing
   * ones.
   */
  @Override
  public long[] insertAllNoReplace(EventEntity[] events) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfEventEntity_1.insertAndReturnIdsArray(events);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * _total starts at 0 and adds the count from handle, so the result is the number of rows with a
   * matching event_id, and 0 when there is none; a constraint violation aborts the UPDATE, and
   * endTransaction then rolls back.
   */
  @Override
  public int update(EventEntity eventEntity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfEventEntity.handle(eventEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, 0 on an empty table; the statement is released in finally,
   * after endTransaction, so it goes back for reuse even when the delete throws.
   */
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

  /**
   * Returns the cursor unread and open, and the caller must close it. A null userId is bound as
   * NULL, which owner_user_id = NULL never matches, so it gives an empty cursor rather than the
   * rows that have no owner.
   */
  @Override
  public Cursor selectByOwnerId(String userId) {
    final String _sql = "SELECT * FROM Event_Table WHERE(owner_user_id= ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  /**
   * Same pattern keyed on event_id: the caller closes the cursor, and a null eventId matches no
   * row.
   */
  @Override
  public Cursor selectByEventId(String eventId) {
    final String _sql = "SELECT * FROM Event_Table WHERE(event_id= ?)";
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
   * Runs the same query as selectByOwnerId but builds a list. Column positions are looked up by
   * name once, before the loop, so the mapping does not depend on the column order of SELECT *,
   * and getColumnIndexOrThrow fails at once if a column is missing.
   */
  @Override
  public List<EventEntity> selectEventsByOwnerId(String userId) {
    final String _sql = "SELECT * FROM Event_Table WHERE(owner_user_id= ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("event_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfLastUpdatedTime = _cursor.getColumnIndexOrThrow("updated_time");
      final int _cursorIndexOfOwnerUserId = _cursor.getColumnIndexOrThrow("owner_user_id");
      final int _cursorIndexOfIAmGoing = _cursor.getColumnIndexOrThrow("am_i_going");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfNameUserIds = _cursor.getColumnIndexOrThrow("user_name_ids");
      final int _cursorIndexOfUserIdsTxt = _cursor.getColumnIndexOrThrow("user_ids");
      final int _cursorIndexOfBlockedTxt = _cursor.getColumnIndexOrThrow("blocked_user_ids");
      final int _cursorIndexOfPlacemarkTxt = _cursor.getColumnIndexOrThrow("place_mark");
      final int _cursorIndexOfViewedTxt = _cursor.getColumnIndexOrThrow("viewed");
      final int _cursorIndexOfInvitedTxt = _cursor.getColumnIndexOrThrow("event_invited");
      final int _cursorIndexOfSponsoredBy = _cursor.getColumnIndexOrThrow("sponsored_by");
      final int _cursorIndexOfIsSponsored = _cursor.getColumnIndexOrThrow("is_sponsored");
      final int _cursorIndexOfInterested = _cursor.getColumnIndexOrThrow("interested");
      // Sized to the row count; an owner with no events gets an empty list, not null.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventEntity _item;
        _item = new EventEntity();
        _item.eventId = _cursor.getString(_cursorIndexOfEventId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.lastUpdatedTime = _cursor.getString(_cursorIndexOfLastUpdatedTime);
        _item.ownerUserId = _cursor.getString(_cursorIndexOfOwnerUserId);
        _item.iAmGoing = _cursor.getInt(_cursorIndexOfIAmGoing);
        _item.hidden = _cursor.getInt(_cursorIndexOfHidden);
        _item.nameUserIds = _cursor.getString(_cursorIndexOfNameUserIds);
        _item.userIdsTxt = _cursor.getString(_cursorIndexOfUserIdsTxt);
        _item.blockedTxt = _cursor.getString(_cursorIndexOfBlockedTxt);
        _item.placemarkTxt = _cursor.getString(_cursorIndexOfPlacemarkTxt);
        _item.viewedTxt = _cursor.getString(_cursorIndexOfViewedTxt);
        _item.invitedTxt = _cursor.getString(_cursorIndexOfInvitedTxt);
        _item.sponsoredBy = _cursor.getString(_cursorIndexOfSponsoredBy);
        _item.isSponsored = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.interested = _cursor.getInt(_cursorIndexOfInterested);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even if reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
