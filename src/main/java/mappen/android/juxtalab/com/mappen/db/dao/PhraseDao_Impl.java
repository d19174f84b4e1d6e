package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.Phrase;

/**
 * Room implementation of PhraseDao over phrase. An id of 0 is written as NULL, so SQLite assigns
 * the next _id.
 */
@SuppressWarnings("unchecked")
public class PhraseDao_Impl implements PhraseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPhrase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhraseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhrase = new EntityInsertionAdapter<Phrase>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `phrase`(`_id`,`name`,`image`,`place_mark`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Phrase value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.image == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.image);
        }
        if (value.placeMark == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.placeMark);
        }
        stmt.bindLong(5, value.type);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM phrase";
        return _query;
      }
    };
  }

  @Override
  public long insert(Phrase phrase) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPhrase.insertAndReturnId(phrase);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(Phrase[] phrases) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfPhrase.insertAndReturnIdsArray(phrases);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor selectAll() {
    final String _sql = "SELECT * FROM phrase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getPhrase() {
    final String _sql = "SELECT * FROM phrase WHERE(type= 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getRecent() {
    final String _sql = "SELECT * FROM phrase WHERE(type= 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public int delete() {
    return deleteAll();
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
}
