/*
 * Implements CheerLocationDao on top of a RoomDatabase. The constructor builds one insertion
 * adapter and two reusable delete statements, all bound to the same database. Each write runs
 * inside its own begin, set-successful and end transaction, so a throw before the success mark
 * rolls the write back. Delete statements are acquired before and released after each call so they
 * can be reused. The lookup reads bind the id into a RoomSQLiteQuery and return the open Cursor to
 * the caller, while count reads and closes its own cursor.
 */
package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;

@SuppressWarnings("unchecked")
public class CheerLocationDao_Impl implements CheerLocationDao {
  /**
   * Database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Turns a CheerLocationEntity into one INSERT OR REPLACE row; insert and insertAll share it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCheerLocationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CheerLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCheerLocationEntity = new EntityInsertionAdapter<CheerLocationEntity>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind indexes in bind: 1 is the id, 2 the sender, 3 the
        // placemark and 4 the time.
        return "INSERT OR REPLACE INTO `Cheer_Location_Table`(`cheer_location_id`,`sender_id`,`place_mark`,`cheered_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheerLocationEntity value) {
        // Each String field gets an explicit bindNull branch because Android's bindString rejects
        // a null value.
        if (value.cheerId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cheerId);
        }
        if (value.senderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.senderId);
        }
        if (value.placemark == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.placemark);
        }
        // cheeredTime has no null branch and is always bound as a long.
        stmt.bindLong(4, value.cheeredTime);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Cheer_Location_Table WHERE cheer_location_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Cheer_Location_Table";
        return _query;
      }
    };
  }

  @Override
  public long insert(CheerLocationEntity cheerLocation) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the insert back.
    __db.beginTransaction();
    try {
      // Holds the SQLite row id of the new row, which may be a row that replaced an older one.
      long _result = __insertionAdapterOfCheerLocationEntity.insertAndReturnId(cheerLocation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(CheerLocationEntity[] cheerLocations) {
    __db.beginTransaction();
    try {
      // All entities are written in one transaction, so a failure on any element keeps none of
      // them. The returned ids follow the order of the array.
      long[] _result = __insertionAdapterOfCheerLocationEntity.insertAndReturnIdsArray(cheerLocations);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String cheerId) {
    // The shared compiled statement is released in finally, after endTransaction, so the next call
    // can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and because "= NULL" is never true in SQL, the delete then removes 0
      // rows.
      if (cheerId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cheerId);
      }
      // Returns the number of rows deleted, which is 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows the table held before the delete.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor getCheer(String cheerId) {
    // The cursor is returned open and belongs to the caller. An unknown or null id gives an empty
    // cursor.
    final String _sql = "SELECT * FROM Cheer_Location_Table WHERE(cheer_location_id= ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cheerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cheerId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Cheer_Location_Table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields a single row, so the 0 branch only covers a cursor with no first row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // count closes its cursor and releases its query itself, unlike the reads that return a
      // Cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getCheers() {
    // Rows come back newest first by cheered_time, and the caller must close the cursor.
    final String _sql = "SELECT * FROM Cheer_Location_Table ORDER BY cheered_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }
}
