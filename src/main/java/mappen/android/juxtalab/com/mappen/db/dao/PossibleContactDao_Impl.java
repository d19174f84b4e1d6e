package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

/**
 * Room implementation of PossibleContactDao over possible_contact.
 */
@SuppressWarnings("unchecked")
public class PossibleContactDao_Impl implements PossibleContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPossibleContact;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPossibleContact;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PossibleContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPossibleContact = new EntityInsertionAdapter<PossibleContact>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `possible_contact`(`possible_id`,`isDeviceContact`,`invitation_sent`,`invitation_received`,`phone`,`email`,`name`,`user_name`,`profile_image_url`,`record_id`,`invited`,`source`,`isReverseDc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PossibleContact value) {
        if (value.possibleId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.possibleId);
        }
        stmt.bindLong(2, value.isDeviceContact);
        stmt.bindLong(3, value.invitationSent);
        stmt.bindLong(4, value.invitationReceived);
        if (value.phone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phone);
        }
        if (value.email == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.email);
        }
        if (value.name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.name);
        }
        if (value.username == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.username);
        }
        if (value.getProfileImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProfileImageUrl());
        }
        if (value.recordId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.recordId);
        }
        stmt.bindLong(11, value.invitationStatus);
        if (value.source == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.source);
        }
        stmt.bindLong(13, value.isReverseDc);
      }
    };
    this.__updateAdapterOfPossibleContact = new EntityDeletionOrUpdateAdapter<PossibleContact>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `possible_contact` SET `possible_id` = ?,`isDeviceContact` = ?,`invitation_sent` = ?,`invitation_received` = ?,`phone` = ?,`email` = ?,`name` = ?,`user_name` = ?,`profile_image_url` = ?,`record_id` = ?,`invited` = ?,`source` = ?,`isReverseDc` = ? WHERE `possible_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PossibleContact value) {
        if (value.possibleId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.possibleId);
        }
        stmt.bindLong(2, value.isDeviceContact);
        stmt.bindLong(3, value.invitationSent);
        stmt.bindLong(4, value.invitationReceived);
        if (value.phone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phone);
        }
        if (value.email == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.email);
        }
        if (value.name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.name);
        }
        if (value.username == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.username);
        }
        if (value.getProfileImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProfileImageUrl());
        }
        if (value.recordId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.recordId);
        }
        stmt.bindLong(11, value.invitationStatus);
        if (value.source == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.source);
        }
        stmt.bindLong(13, value.isReverseDc);
        if (value.possibleId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.possibleId);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM possible_contact WHERE possible_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM possible_contact";
        return _query;
      }
    };
  }

  @Override
  public long insert(PossibleContact possibleContact) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPossibleContact.insertAndReturnId(possibleContact);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(PossibleContact[] possibleContacts) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfPossibleContact.insertAndReturnIdsArray(possibleContacts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PossibleContact possibleContact) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfPossibleContact.handle(possibleContact);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String contactId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (contactId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, contactId);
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
  public Cursor selectAll() {
    final String _sql = "SELECT * FROM possible_contact";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor selectAllRequests() {
    final String _sql = "SELECT * FROM possible_contact WHERE(invitation_received= 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor selectAllReverseContact() {
    final String _sql = "SELECT * FROM possible_contact WHERE(isDeviceContact= 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getNotSelectedContact() {
    final String _sql = "SELECT * FROM possible_contact WHERE(invited= 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor selectById(String contactId) {
    final String _sql = "SELECT * FROM possible_contact WHERE(possible_id= ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor searchByName(String name) {
    final String _sql = "SELECT * FROM possible_contact WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }
}
