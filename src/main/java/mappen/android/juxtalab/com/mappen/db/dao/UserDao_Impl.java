package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.User;

/**
 * Room implementation of UserDao over User_Table.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final EntityInsertionAdapter __insertionAdapterOfUser_1;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `User_Table`(`name`,`user_id`,`push_token`,`user_name`,`update_name_time`,`updated_time`,`status`,`profile_image_url`,`is_user_contact`,`blocked`,`confirmed`,`phone`,`place_mark`,`invitation_received`,`score`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.pushToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pushToken);
        }
        if (value.userName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userName);
        }
        stmt.bindLong(5, value.updateNameTime);
        stmt.bindLong(6, value.updatedTime);
        if (value.status == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.status);
        }
        if (value.getProfileImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProfileImageUrl());
        }
        stmt.bindLong(9, value.isContact);
        final int _tmp_10;
        _tmp_10 = value.blocked ? 1 : 0;
        stmt.bindLong(10, _tmp_10);
        stmt.bindLong(11, value.confirmed);
        if (value.phone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.phone);
        }
        if (value.placemark == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.placemark);
        }
        stmt.bindLong(14, value.invitationReceived);
        if (value.score == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.score);
        }
      }
    };
    this.__insertionAdapterOfUser_1 = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `User_Table`(`name`,`user_id`,`push_token`,`user_name`,`update_name_time`,`updated_time`,`status`,`profile_image_url`,`is_user_contact`,`blocked`,`confirmed`,`phone`,`place_mark`,`invitation_received`,`score`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.pushToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pushToken);
        }
        if (value.userName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userName);
        }
        stmt.bindLong(5, value.updateNameTime);
        stmt.bindLong(6, value.updatedTime);
        if (value.status == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.status);
        }
        if (value.getProfileImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProfileImageUrl());
        }
        stmt.bindLong(9, value.isContact);
        final int _tmp_10;
        _tmp_10 = value.blocked ? 1 : 0;
        stmt.bindLong(10, _tmp_10);
        stmt.bindLong(11, value.confirmed);
        if (value.phone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.phone);
        }
        if (value.placemark == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.placemark);
        }
        stmt.bindLong(14, value.invitationReceived);
        if (value.score == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.score);
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `User_Table` SET `name` = ?,`user_id` = ?,`push_token` = ?,`user_name` = ?,`update_name_time` = ?,`updated_time` = ?,`status` = ?,`profile_image_url` = ?,`is_user_contact` = ?,`blocked` = ?,`confirmed` = ?,`phone` = ?,`place_mark` = ?,`invitation_received` = ?,`score` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.pushToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pushToken);
        }
        if (value.userName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userName);
        }
        stmt.bindLong(5, value.updateNameTime);
        stmt.bindLong(6, value.updatedTime);
        if (value.status == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.status);
        }
        if (value.getProfileImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProfileImageUrl());
        }
        stmt.bindLong(9, value.isContact);
        final int _tmp_10;
        _tmp_10 = value.blocked ? 1 : 0;
        stmt.bindLong(10, _tmp_10);
        stmt.bindLong(11, value.confirmed);
        if (value.phone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.phone);
        }
        if (value.placemark == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.placemark);
        }
        stmt.bindLong(14, value.invitationReceived);
        if (value.score == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.score);
        }
        if (value.userId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.userId);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User_Table WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User_Table";
        return _query;
      }
    };
  }

  @Override
  public long insert(User user) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(User[] users) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfUser.insertAndReturnIdsArray(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAllNotUpdate(User[] users) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfUser_1.insertAndReturnIdsArray(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(User user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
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
  public Cursor getAll() {
    final String _sql = "SELECT * FROM User_Table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getAllFriends() {
    final String _sql = "SELECT * FROM User_Table WHERE(is_user_contact= 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor getAllContacts() {
    final String _sql = "SELECT * FROM User_Table WHERE(length(user_id)= 12)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Cursor selectById(String userId) {
    final String _sql = "SELECT * FROM User_Table WHERE(user_id= ?)";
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
}
