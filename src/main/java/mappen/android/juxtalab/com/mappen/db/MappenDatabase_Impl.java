/*
 * Builds and opens the SQLite database behind MappenDatabase, defines its nine tables, checks
 * their shape after a migration, and hands out one DAO instance per table group. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops or validates the schema, and passes the
 * result to the configured helper factory. The open callback stores the opened database and starts
 * the invalidation tracker, whose table list must name the same tables the delegate creates.
 * clearAllTables empties every table in one transaction, then compacts the file. Each DAO getter
 * creates its DAO lazily and caches it in a volatile field shared across threads.
 */
package mappen.android.juxtalab.com.mappen.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import mappen.android.juxtalab.com.mappen.db.dao.CheerLocationDao;
import mappen.android.juxtalab.com.mappen.db.dao.CheerLocationDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.CommentDao;
import mappen.android.juxtalab.com.mappen.db.dao.CommentDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.EventDao;
import mappen.android.juxtalab.com.mappen.db.dao.EventDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.EventUpdateDao;
import mappen.android.juxtalab.com.mappen.db.dao.EventUpdateDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.LocalSettingDao;
import mappen.android.juxtalab.com.mappen.db.dao.LocalSettingDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.PhraseDao;
import mappen.android.juxtalab.com.mappen.db.dao.PhraseDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.PossibleContactDao;
import mappen.android.juxtalab.com.mappen.db.dao.PossibleContactDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.SingleDeviceContactDao;
import mappen.android.juxtalab.com.mappen.db.dao.SingleDeviceContactDao_Impl;
import mappen.android.juxtalab.com.mappen.db.dao.UserDao;
import mappen.android.juxtalab.com.mappen.db.dao.UserDao_Impl;

/**
 * Every table appears in four places here: the CREATE statements, the DROP statements, the
 * validateMigration checks and the invalidation tracker list, plus the DELETE list in
 * clearAllTables. Adding or renaming a column or table means changing all of these together, and
 * the identity hash must change with them.
 */
public class MappenDatabase_Impl extends MappenDatabase {
  /**
   * Each DAO field starts null and is filled once by its getter. It is volatile so that a thread
   * reading it outside the lock sees a fully built DAO, not a half-published reference.
   */
  private volatile UserDao _userDao;

  private volatile PossibleContactDao _possibleContactDao;

  private volatile LocalSettingDao _localSettingDao;

  private volatile SingleDeviceContactDao _singleDeviceContactDao;

  private volatile PhraseDao _phraseDao;

  private volatile EventDao _eventDao;

  private volatile CommentDao _commentDao;

  private volatile EventUpdateDao _eventUpdateDao;

  private volatile CheerLocationDao _cheerLocationDao;

  /**
   * Called by RoomDatabase during setup. The SQL here only runs when the helper first opens the
   * file, not when this method returns.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version handed to the delegate. Raising it without a matching migration,
    // or a destructive fallback, makes Room fail on devices that hold version 3 or lower.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs only for a brand-new database file; IF NOT EXISTS keeps a repeated call from failing
      // on tables that are already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // user_id is the primary key and must be non-null. Every Java primitive field maps to an
        // INTEGER NOT NULL column, and every nullable object field maps to a plain TEXT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User_Table` (`name` TEXT, `user_id` TEXT NOT NULL, `push_token` TEXT, `user_name` TEXT, `update_name_time` INTEGER NOT NULL, `updated_time` INTEGER NOT NULL, `status` TEXT, `profile_image_url` TEXT, `is_user_contact` INTEGER NOT NULL, `blocked` INTEGER NOT NULL, `confirmed` INTEGER NOT NULL, `phone` TEXT, `place_mark` TEXT, `invitation_received` INTEGER NOT NULL, `score` TEXT, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `possible_contact` (`possible_id` TEXT NOT NULL, `isDeviceContact` INTEGER NOT NULL, `invitation_sent` INTEGER NOT NULL, `invitation_received` INTEGER NOT NULL, `phone` TEXT, `email` TEXT, `name` TEXT, `user_name` TEXT, `profile_image_url` TEXT, `record_id` TEXT, `invited` INTEGER NOT NULL, `source` TEXT, `isReverseDc` INTEGER NOT NULL, PRIMARY KEY(`possible_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Local_Setting_Table` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
        // The plain CREATE INDEX has no IF NOT EXISTS, so it depends on running once on a fresh
        // file. The indexed column is also the primary key.
        _db.execSQL("CREATE  INDEX `index_Local_Setting_Table_name` ON `Local_Setting_Table` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Device_Contact_Table` (`record_id` TEXT NOT NULL, `name` TEXT, `phone` TEXT, `type` TEXT, `email` TEXT, `count` INTEGER NOT NULL, `isSuggestion` INTEGER NOT NULL, `suggestion_action` INTEGER NOT NULL, PRIMARY KEY(`record_id`))");
        _db.execSQL("CREATE  INDEX `index_Device_Contact_Table_record_id` ON `Device_Contact_Table` (`record_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Event_Table` (`event_id` TEXT NOT NULL, `name` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `updated_time` TEXT, `owner_user_id` TEXT, `am_i_going` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `user_name_ids` TEXT, `user_ids` TEXT, `blocked_user_ids` TEXT, `place_mark` TEXT, `viewed` TEXT, `event_invited` TEXT, `sponsored_by` TEXT, `is_sponsored` INTEGER NOT NULL, `interested` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        _db.execSQL("CREATE  INDEX `index_Event_Table_event_id` ON `Event_Table` (`event_id`)");
        // AUTOINCREMENT makes _id an alias of the rowid and stops SQLite from reusing ids of
        // deleted rows. Inserting a row with _id 0 lets SQLite pick the next id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phrase` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `image` TEXT, `place_mark` TEXT, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_phrase__id` ON `phrase` (`_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Comment_Table` (`comment_id` TEXT NOT NULL, `event_id` TEXT, `message` TEXT, `sender_id` TEXT, `sender_name` TEXT, `sender_profile` TEXT, `comment_created` INTEGER NOT NULL, `comment_type` INTEGER NOT NULL, PRIMARY KEY(`comment_id`))");
        // The table holds only an event_id key, so a row can only mark that an id is present.
        // Inserting the same id twice breaks the primary key unless the DAO uses a conflict
        // strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Event_updates` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        _db.execSQL("CREATE  INDEX `index_Event_updates_event_id` ON `Event_updates` (`event_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Cheer_Location_Table` (`cheer_location_id` TEXT NOT NULL, `sender_id` TEXT, `place_mark` TEXT, `cheered_time` INTEGER NOT NULL, PRIMARY KEY(`cheer_location_id`))");
        // Room keeps its bookkeeping table beside the app tables. It is not dropped, cleared or
        // tracked below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for the fixed id. The stored hash must equal the
        // hash string passed to RoomOpenHelper after this delegate; otherwise the open is rejected
        // as a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4b793e998ccda03f9b2a7563125f53c3\")");
      }

      // Used when the database is rebuilt instead of migrated. Order does not matter, because
      // every table's foreign-key set in validateMigration is empty. room_master_table is left in
      // place, and createAllTables rewrites its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `User_Table`");
        _db.execSQL("DROP TABLE IF EXISTS `possible_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `Local_Setting_Table`");
        _db.execSQL("DROP TABLE IF EXISTS `Device_Contact_Table`");
        _db.execSQL("DROP TABLE IF EXISTS `Event_Table`");
        _db.execSQL("DROP TABLE IF EXISTS `phrase`");
        _db.execSQL("DROP TABLE IF EXISTS `Comment_Table`");
        _db.execSQL("DROP TABLE IF EXISTS `Event_updates`");
        _db.execSQL("DROP TABLE IF EXISTS `Cheer_Location_Table`");
      }

      // Runs after the tables exist, so each callback registered on the builder can seed or
      // inspect the new schema in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were added on the builder, so the loop is
        // skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including the first, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker and callbacks run, so any code they trigger that goes through
        // this RoomDatabase finds an open database.
        mDatabase = _db;
        // Sets up the tracker's observation of the tables named in createInvalidationTracker on
        // this connection. Without it, observers of those tables are not notified of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration and rebuilds the expected shape of each table in memory. It then
      // reads the real shape with TableInfo.read. The first table that differs aborts the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map size hint equals the column count, 15 here. A new column needs its own put line
        // below and matching SQL in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(15);
        _columnsUserTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // Column arguments are name, declared type, not-null flag and primary-key position. For
        // user_id, "TEXT", true, 1 means a NOT NULL TEXT column and the first and only key column.
        // For name, false, 0 means a nullable column outside the key.
        _columnsUserTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsUserTable.put("push_token", new TableInfo.Column("push_token", "TEXT", false, 0));
        _columnsUserTable.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsUserTable.put("update_name_time", new TableInfo.Column("update_name_time", "INTEGER", true, 0));
        _columnsUserTable.put("updated_time", new TableInfo.Column("updated_time", "INTEGER", true, 0));
        _columnsUserTable.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsUserTable.put("profile_image_url", new TableInfo.Column("profile_image_url", "TEXT", false, 0));
        _columnsUserTable.put("is_user_contact", new TableInfo.Column("is_user_contact", "INTEGER", true, 0));
        _columnsUserTable.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0));
        _columnsUserTable.put("confirmed", new TableInfo.Column("confirmed", "INTEGER", true, 0));
        _columnsUserTable.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserTable.put("place_mark", new TableInfo.Column("place_mark", "TEXT", false, 0));
        _columnsUserTable.put("invitation_received", new TableInfo.Column("invitation_received", "INTEGER", true, 0));
        _columnsUserTable.put("score", new TableInfo.Column("score", "TEXT", false, 0));
        // Both sets are empty because User_Table declares no foreign keys and no extra indexes. A
        // migration that added an index would therefore fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("User_Table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        // Reads the live column, foreign-key and index definitions from SQLite for the named
        // table.
        final TableInfo _existingUserTable = TableInfo.read(_db, "User_Table");
        // The comparison covers every column with its type, nullability and key position, plus the
        // foreign keys and indexes. One migrated column left nullable when NOT NULL is expected is
        // enough to fail.
        if (! _infoUserTable.equals(_existingUserTable)) {
          // The message prints both shapes, so a failed migration log shows which column or index
          // differs.
          throw new IllegalStateException("Migration didn't properly handle User_Table(mappen.android.juxtalab.com.mappen.db.data.User).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPossibleContact = new HashMap<String, TableInfo.Column>(13);
        _columnsPossibleContact.put("possible_id", new TableInfo.Column("possible_id", "TEXT", true, 1));
        _columnsPossibleContact.put("isDeviceContact", new TableInfo.Column("isDeviceContact", "INTEGER", true, 0));
        _columnsPossibleContact.put("invitation_sent", new TableInfo.Column("invitation_sent", "INTEGER", true, 0));
        _columnsPossibleContact.put("invitation_received", new TableInfo.Column("invitation_received", "INTEGER", true, 0));
        _columnsPossibleContact.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsPossibleContact.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsPossibleContact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPossibleContact.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsPossibleContact.put("profile_image_url", new TableInfo.Column("profile_image_url", "TEXT", false, 0));
        _columnsPossibleContact.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0));
        _columnsPossibleContact.put("invited", new TableInfo.Column("invited", "INTEGER", true, 0));
        _columnsPossibleContact.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsPossibleContact.put("isReverseDc", new TableInfo.Column("isReverseDc", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPossibleContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPossibleContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPossibleContact = new TableInfo("possible_contact", _columnsPossibleContact, _foreignKeysPossibleContact, _indicesPossibleContact);
        final TableInfo _existingPossibleContact = TableInfo.read(_db, "possible_contact");
        if (! _infoPossibleContact.equals(_existingPossibleContact)) {
          throw new IllegalStateException("Migration didn't properly handle possible_contact(mappen.android.juxtalab.com.mappen.db.data.PossibleContact).\n"
                  + " Expected:\n" + _infoPossibleContact + "\n"
                  + " Found:\n" + _existingPossibleContact);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalSettingTable = new HashMap<String, TableInfo.Column>(2);
        _columnsLocalSettingTable.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsLocalSettingTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSettingTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSettingTable = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and column list. false means a non-unique index on
        // name, matching the CREATE INDEX statement exactly by name.
        _indicesLocalSettingTable.add(new TableInfo.Index("index_Local_Setting_Table_name", false, Arrays.asList("name")));
        final TableInfo _infoLocalSettingTable = new TableInfo("Local_Setting_Table", _columnsLocalSettingTable, _foreignKeysLocalSettingTable, _indicesLocalSettingTable);
        final TableInfo _existingLocalSettingTable = TableInfo.read(_db, "Local_Setting_Table");
        if (! _infoLocalSettingTable.equals(_existingLocalSettingTable)) {
          throw new IllegalStateException("Migration didn't properly handle Local_Setting_Table(mappen.android.juxtalab.com.mappen.db.data.LocalSetting).\n"
                  + " Expected:\n" + _infoLocalSettingTable + "\n"
                  + " Found:\n" + _existingLocalSettingTable);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceContactTable = new HashMap<String, TableInfo.Column>(8);
        _columnsDeviceContactTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 1));
        _columnsDeviceContactTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDeviceContactTable.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsDeviceContactTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDeviceContactTable.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsDeviceContactTable.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsDeviceContactTable.put("isSuggestion", new TableInfo.Column("isSuggestion", "INTEGER", true, 0));
        _columnsDeviceContactTable.put("suggestion_action", new TableInfo.Column("suggestion_action", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceContactTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceContactTable = new HashSet<TableInfo.Index>(1);
        _indicesDeviceContactTable.add(new TableInfo.Index("index_Device_Contact_Table_record_id", false, Arrays.asList("record_id")));
        final TableInfo _infoDeviceContactTable = new TableInfo("Device_Contact_Table", _columnsDeviceContactTable, _foreignKeysDeviceContactTable, _indicesDeviceContactTable);
        final TableInfo _existingDeviceContactTable = TableInfo.read(_db, "Device_Contact_Table");
        if (! _infoDeviceContactTable.equals(_existingDeviceContactTable)) {
          throw new IllegalStateException("Migration didn't properly handle Device_Contact_Table(mappen.android.juxtalab.com.mappen.db.data.SingleDeviceContact).\n"
                  + " Expected:\n" + _infoDeviceContactTable + "\n"
                  + " Found:\n" + _existingDeviceContactTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEventTable = new HashMap<String, TableInfo.Column>(17);
        _columnsEventTable.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1));
        _columnsEventTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsEventTable.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsEventTable.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsEventTable.put("updated_time", new TableInfo.Column("updated_time", "TEXT", false, 0));
        _columnsEventTable.put("owner_user_id", new TableInfo.Column("owner_user_id", "TEXT", false, 0));
        _columnsEventTable.put("am_i_going", new TableInfo.Column("am_i_going", "INTEGER", true, 0));
        _columnsEventTable.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0));
        _columnsEventTable.put("user_name_ids", new TableInfo.Column("user_name_ids", "TEXT", false, 0));
        _columnsEventTable.put("user_ids", new TableInfo.Column("user_ids", "TEXT", false, 0));
        _columnsEventTable.put("blocked_user_ids", new TableInfo.Column("blocked_user_ids", "TEXT", false, 0));
        _columnsEventTable.put("place_mark", new TableInfo.Column("place_mark", "TEXT", false, 0));
        _columnsEventTable.put("viewed", new TableInfo.Column("viewed", "TEXT", false, 0));
        _columnsEventTable.put("event_invited", new TableInfo.Column("event_invited", "TEXT", false, 0));
        _columnsEventTable.put("sponsored_by", new TableInfo.Column("sponsored_by", "TEXT", false, 0));
        _columnsEventTable.put("is_sponsored", new TableInfo.Column("is_sponsored", "INTEGER", true, 0));
        _columnsEventTable.put("interested", new TableInfo.Column("interested", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventTable = new HashSet<TableInfo.Index>(1);
        _indicesEventTable.add(new TableInfo.Index("index_Event_Table_event_id", false, Arrays.asList("event_id")));
        final TableInfo _infoEventTable = new TableInfo("Event_Table", _columnsEventTable, _foreignKeysEventTable, _indicesEventTable);
        final TableInfo _existingEventTable = TableInfo.read(_db, "Event_Table");
        if (! _infoEventTable.equals(_existingEventTable)) {
          throw new IllegalStateException("Migration didn't properly handle Event_Table(mappen.android.juxtalab.com.mappen.db.data.EventEntity).\n"
                  + " Expected:\n" + _infoEventTable + "\n"
                  + " Found:\n" + _existingEventTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPhrase = new HashMap<String, TableInfo.Column>(5);
        // Key position 1 and not-null match the AUTOINCREMENT column. Validation checks the
        // declared type, not the AUTOINCREMENT keyword.
        _columnsPhrase.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsPhrase.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPhrase.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPhrase.put("place_mark", new TableInfo.Column("place_mark", "TEXT", false, 0));
        _columnsPhrase.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhrase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhrase = new HashSet<TableInfo.Index>(1);
        _indicesPhrase.add(new TableInfo.Index("index_phrase__id", false, Arrays.asList("_id")));
        final TableInfo _infoPhrase = new TableInfo("phrase", _columnsPhrase, _foreignKeysPhrase, _indicesPhrase);
        final TableInfo _existingPhrase = TableInfo.read(_db, "phrase");
        if (! _infoPhrase.equals(_existingPhrase)) {
          throw new IllegalStateException("Migration didn't properly handle phrase(mappen.android.juxtalab.com.mappen.db.data.Phrase).\n"
                  + " Expected:\n" + _infoPhrase + "\n"
                  + " Found:\n" + _existingPhrase);
        }
        final HashMap<String, TableInfo.Column> _columnsCommentTable = new HashMap<String, TableInfo.Column>(8);
        _columnsCommentTable.put("comment_id", new TableInfo.Column("comment_id", "TEXT", true, 1));
        _columnsCommentTable.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0));
        _columnsCommentTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsCommentTable.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0));
        _columnsCommentTable.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0));
        _columnsCommentTable.put("sender_profile", new TableInfo.Column("sender_profile", "TEXT", false, 0));
        _columnsCommentTable.put("comment_created", new TableInfo.Column("comment_created", "INTEGER", true, 0));
        _columnsCommentTable.put("comment_type", new TableInfo.Column("comment_type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommentTable = new TableInfo("Comment_Table", _columnsCommentTable, _foreignKeysCommentTable, _indicesCommentTable);
        final TableInfo _existingCommentTable = TableInfo.read(_db, "Comment_Table");
        if (! _infoCommentTable.equals(_existingCommentTable)) {
          throw new IllegalStateException("Migration didn't properly handle Comment_Table(mappen.android.juxtalab.com.mappen.db.data.CommentEntity).\n"
                  + " Expected:\n" + _infoCommentTable + "\n"
                  + " Found:\n" + _existingCommentTable);
        }
        // Single-column table. Its key column and its index both cover event_id, and both must be
        // present after a migration.
        final HashMap<String, TableInfo.Column> _columnsEventUpdates = new HashMap<String, TableInfo.Column>(1);
        _columnsEventUpdates.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventUpdates = new HashSet<TableInfo.Index>(1);
        _indicesEventUpdates.add(new TableInfo.Index("index_Event_updates_event_id", false, Arrays.asList("event_id")));
        final TableInfo _infoEventUpdates = new TableInfo("Event_updates", _columnsEventUpdates, _foreignKeysEventUpdates, _indicesEventUpdates);
        final TableInfo _existingEventUpdates = TableInfo.read(_db, "Event_updates");
        if (! _infoEventUpdates.equals(_existingEventUpdates)) {
          throw new IllegalStateException("Migration didn't properly handle Event_updates(mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity).\n"
                  + " Expected:\n" + _infoEventUpdates + "\n"
                  + " Found:\n" + _existingEventUpdates);
        }
        // Like Comment_Table, this table has no index, so its index set stays empty and a
        // migration must not add one.
        final HashMap<String, TableInfo.Column> _columnsCheerLocationTable = new HashMap<String, TableInfo.Column>(4);
        _columnsCheerLocationTable.put("cheer_location_id", new TableInfo.Column("cheer_location_id", "TEXT", true, 1));
        _columnsCheerLocationTable.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0));
        _columnsCheerLocationTable.put("place_mark", new TableInfo.Column("place_mark", "TEXT", false, 0));
        _columnsCheerLocationTable.put("cheered_time", new TableInfo.Column("cheered_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheerLocationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheerLocationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheerLocationTable = new TableInfo("Cheer_Location_Table", _columnsCheerLocationTable, _foreignKeysCheerLocationTable, _indicesCheerLocationTable);
        final TableInfo _existingCheerLocationTable = TableInfo.read(_db, "Cheer_Location_Table");
        if (! _infoCheerLocationTable.equals(_existingCheerLocationTable)) {
          throw new IllegalStateException("Migration didn't properly handle Cheer_Location_Table(mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity).\n"
                  + " Expected:\n" + _infoCheerLocationTable + "\n"
                  + " Found:\n" + _existingCheerLocationTable);
        }
      }
    }, "4b793e998ccda03f9b2a7563125f53c3");
    // The open helper gets the app context, the file name from the builder, and the callback
    // above. That callback is where schema creation, migration checks and onOpen are wired in.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so the SQLite implementation can be swapped without
    // changing this class. Nothing opens the file here; that waits for the first readable or
    // writable database request.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Observers can only watch the table names given here. A table created above but left out of
   * this list produces no change notifications.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "User_Table","possible_contact","Local_Setting_Table","Device_Contact_Table","Event_Table","phrase","Comment_Table","Event_updates","Cheer_Location_Table");
  }

  /**
   * Empties all nine app tables without dropping them, leaving the schema and room_master_table
   * intact.
   */
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since deletes plus VACUUM can block for a long time.
    super.assertNotMainThread();
    // Opens the database if it is not open yet, which can trigger createAllTables or a migration
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure part way through rolls back every table
      // rather than leaving some emptied.
      super.beginTransaction();
      // No table declares foreign keys, so the delete order has no constraint to respect.
      _db.execSQL("DELETE FROM `User_Table`");
      _db.execSQL("DELETE FROM `possible_contact`");
      _db.execSQL("DELETE FROM `Local_Setting_Table`");
      _db.execSQL("DELETE FROM `Device_Contact_Table`");
      _db.execSQL("DELETE FROM `Event_Table`");
      _db.execSQL("DELETE FROM `phrase`");
      _db.execSQL("DELETE FROM `Comment_Table`");
      _db.execSQL("DELETE FROM `Event_updates`");
      _db.execSQL("DELETE FROM `Cheer_Location_Table`");
      // Without this mark, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a delete threw, so the transaction is always closed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller had already opened an outer
      // transaction, the file is left uncompacted rather than throwing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Same lazy getter pattern as every DAO below. One UserDao_Impl is built per database instance
   * and bound to it through this.
   */
  @Override
  public UserDao user() {
    // Fast path without locking once the DAO exists. The volatile read makes the cached object
    // visible to every thread.
    if (_userDao != null) {
      return _userDao;
    } else {
      // All getters lock on this database object, so concurrent first calls to different getters
      // wait on the same lock briefly.
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO between the
        // first check and acquiring the lock. Without the second check two instances could be
        // created.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for possible_contact, using the same double-checked locking
   * as user().
   */
  @Override
  public PossibleContactDao possibleContact() {
    if (_possibleContactDao != null) {
      return _possibleContactDao;
    } else {
      synchronized(this) {
        if(_possibleContactDao == null) {
          _possibleContactDao = new PossibleContactDao_Impl(this);
        }
        return _possibleContactDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for Local_Setting_Table. Calls return the same instance
   * after the first.
   */
  @Override
  public LocalSettingDao setting() {
    if (_localSettingDao != null) {
      return _localSettingDao;
    } else {
      synchronized(this) {
        if(_localSettingDao == null) {
          _localSettingDao = new LocalSettingDao_Impl(this);
        }
        return _localSettingDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for Device_Contact_Table, locking on the database only while
   * it is still null.
   */
  @Override
  public SingleDeviceContactDao deviceContact() {
    if (_singleDeviceContactDao != null) {
      return _singleDeviceContactDao;
    } else {
      synchronized(this) {
        if(_singleDeviceContactDao == null) {
          _singleDeviceContactDao = new SingleDeviceContactDao_Impl(this);
        }
        return _singleDeviceContactDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for the phrase table with the shared double-checked pattern.
   */
  @Override
  public PhraseDao phrase() {
    if (_phraseDao != null) {
      return _phraseDao;
    } else {
      synchronized(this) {
        if(_phraseDao == null) {
          _phraseDao = new PhraseDao_Impl(this);
        }
        return _phraseDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for Event_Table. Concurrent first calls still yield a single
   * instance.
   */
  @Override
  public EventDao event() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for Comment_Table, following the same double-checked
   * locking.
   */
  @Override
  public CommentDao comment() {
    if (_commentDao != null) {
      return _commentDao;
    } else {
      synchronized(this) {
        if(_commentDao == null) {
          _commentDao = new CommentDao_Impl(this);
        }
        return _commentDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for the Event_updates table on first request.
   */
  @Override
  public EventUpdateDao eventUpdate() {
    if (_eventUpdateDao != null) {
      return _eventUpdateDao;
    } else {
      synchronized(this) {
        if(_eventUpdateDao == null) {
          _eventUpdateDao = new EventUpdateDao_Impl(this);
        }
        return _eventUpdateDao;
      }
    }
  }

  /**
   * Lazily creates and caches the DAO for Cheer_Location_Table, the last of the nine table groups.
   */
  @Override
  public CheerLocationDao cheerLocation() {
    if (_cheerLocationDao != null) {
      return _cheerLocationDao;
    } else {
      synchronized(this) {
        if(_cheerLocationDao == null) {
          _cheerLocationDao = new CheerLocationDao_Impl(this);
        }
        return _cheerLocationDao;
      }
    }
  }
}
