/*
 * Declares the Room database for users, contacts, settings, events, phrases, comments, event
 * updates and cheer locations at schema version 4. It also hands out one shared instance.
 * getInstance builds that instance lazily on first use and registers the two migrations, so a
 * version 2 or 3 file is upgraded step by step to 4. switchToInMemory swaps the shared instance
 * for a memory-only database, and every later getInstance returns that instead. clean empties
 * tables through the DAOs of whichever instance is current.
 */
package mappen.android.juxtalab.com.mappen.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import mappen.android.juxtalab.com.mappen.db.dao.CheerLocationDao;
import mappen.android.juxtalab.com.mappen.db.dao.CommentDao;
import mappen.android.juxtalab.com.mappen.db.dao.EventDao;
import mappen.android.juxtalab.com.mappen.db.dao.EventUpdateDao;
import mappen.android.juxtalab.com.mappen.db.dao.LocalSettingDao;
import mappen.android.juxtalab.com.mappen.db.dao.PhraseDao;
import mappen.android.juxtalab.com.mappen.db.dao.PossibleContactDao;
import mappen.android.juxtalab.com.mappen.db.dao.SingleDeviceContactDao;
import mappen.android.juxtalab.com.mappen.db.dao.UserDao;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.CommentEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity;
import mappen.android.juxtalab.com.mappen.db.data.LocalSetting;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.SingleDeviceContact;
import mappen.android.juxtalab.com.mappen.db.data.User;

/**
 * Room checks these entity classes against the schema at this version, so the migrations below
 * must leave the tables exactly as the entities describe.
 */
@Database(entities = {User.class, PossibleContact.class, LocalSetting.class, SingleDeviceContact.class, EventEntity.class, Phrase.class, CommentEntity.class, EventUpdateEntity.class, CheerLocationEntity.class}, version = 4)
public abstract class MappenDatabase extends RoomDatabase {
    // Written by getInstance under the class lock and by switchToInMemory without it; clean reads
    // it directly and needs one of those to have run first.
    private static MappenDatabase sInstance;
    // Rebuilds most tables by creating a _temp copy with the target column types, copying rows
    // across, dropping the old table and renaming the copy. SQLite's ALTER TABLE cannot change
    // existing column definitions, so this is how a table gets new NOT NULL constraints and
    // primary keys.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        public void migrate(SupportSQLiteDatabase database) {
            // Cheer_Location_Table is new at version 3, so it is only created and has no rows to
            // copy.
            database.execSQL("Create TABLE Cheer_Location_Table ('cheer_location_id' TEXT NOT NULL, 'place_mark' TEXT, 'sender_id' TEXT, 'cheered_time' INTEGER NOT NULL, PRIMARY KEY('cheer_location_id'))");
            database.execSQL("Create TABLE User_Table_temp ('user_id' TEXT NOT NULL, 'name' TEXT, 'push_token' TEXT, 'user_name' TEXT, 'update_name_time' INTEGER NOT NULL, 'updated_time' INTEGER NOT NULL, 'status' TEXT, 'profile_image_url' TEXT, 'is_user_contact' INTEGER NOT NULL, 'blocked' INTEGER NOT NULL, 'confirmed' INTEGER NOT NULL, 'phone' TEXT, 'score' TEXT, 'place_mark' TEXT, 'invitation_received' INTEGER NOT NULL, PRIMARY KEY('user_id'))");
            // score exists in the new table but is missing from both column lists, so every
            // migrated user starts with a NULL score.
            database.execSQL("INSERT INTO User_Table_temp (user_id, name, push_token, user_name, update_name_time, updated_time, status, profile_image_url, is_user_contact, blocked, confirmed, phone, place_mark, invitation_received) SELECT user_id, name, push_token, user_name, update_name_time, updated_time, status, profile_image_url, is_user_contact, blocked, confirmed, phone, place_mark, invitation_received FROM User_Table");
            database.execSQL("DROP TABLE User_Table");
            database.execSQL("ALTER TABLE User_Table_temp RENAME TO User_Table");
            database.execSQL("Create TABLE possible_contact_temp ('possible_id' TEXT NOT NULL, 'name' TEXT, 'phone' TEXT, 'email' TEXT, 'invitation_sent' INTEGER NOT NULL, 'isDeviceContact' INTEGER NOT NULL, 'user_name' TEXT, 'profile_image_url' TEXT, 'invited' INTEGER NOT NULL, 'record_id' TEXT, 'source' TEXT, 'invitation_received' INTEGER NOT NULL, PRIMARY KEY('possible_id'))");
            database.execSQL("INSERT INTO possible_contact_temp (possible_id, name, email, user_name, invitation_sent, isDeviceContact, record_id, profile_image_url, invited, phone, source, invitation_received) SELECT possible_id, name, email, user_name, invitation_sent, isDeviceContact, record_id, profile_image_url, invited, phone, source, invitation_received FROM possible_contact");
            database.execSQL("DROP TABLE possible_contact");
            database.execSQL("ALTER TABLE possible_contact_temp RENAME TO possible_contact");
            database.execSQL("Create TABLE Local_Setting_Table_temp ('name' TEXT NOT NULL, 'value' TEXT, PRIMARY KEY('name'))");
            // The index is built on the temp table, and SQLite keeps it attached through the
            // rename that follows.
            database.execSQL("CREATE INDEX index_new_Local_Setting_Table_name ON Local_Setting_Table_temp(name)");
            database.execSQL("INSERT INTO Local_Setting_Table_temp (name, value) SELECT name, value FROM Local_Setting_Table");
            database.execSQL("DROP TABLE Local_Setting_Table");
            database.execSQL("ALTER TABLE Local_Setting_Table_temp RENAME TO Local_Setting_Table");
            database.execSQL("Create TABLE Device_Contact_Table_temp ('record_id' TEXT NOT NULL, 'name' TEXT, 'phone' TEXT, 'email' TEXT, 'count' INTEGER NOT NULL, 'isSuggestion' INTEGER NOT NULL, 'type' TEXT, 'suggestion_action' INTEGER NOT NULL, PRIMARY KEY('record_id'))");
            database.execSQL("CREATE INDEX index_Device_Contact_Table_temp_record_id ON Device_Contact_Table_temp(record_id)");
            database.execSQL("INSERT INTO Device_Contact_Table_temp (record_id, name, email, count, isSuggestion, type, suggestion_action, phone) SELECT record_id, name, email, count, isSuggestion, type, suggestion_action, phone FROM Device_Contact_Table");
            database.execSQL("DROP TABLE Device_Contact_Table");
            database.execSQL("ALTER TABLE Device_Contact_Table_temp RENAME TO Device_Contact_Table");
            // updated_time is TEXT here, whereas User_Table stores its updated_time as INTEGER NOT
            // NULL.
            database.execSQL("Create TABLE Event_Table_temp ('event_id' TEXT NOT NULL, 'updated_time' TEXT, 'name' TEXT, 'owner_user_id' TEXT, 'user_name_ids' TEXT, 'user_ids' TEXT, 'blocked_user_ids' TEXT, 'place_mark' TEXT, 'viewed' TEXT, 'event_invited' TEXT, 'sponsored_by' TEXT, 'am_i_going' INTEGER NOT NULL, 'hidden' INTEGER NOT NULL, 'is_sponsored' INTEGER NOT NULL, 'interested' INTEGER NOT NULL, 'start_time' INTEGER NOT NULL, 'end_time' INTEGER NOT NULL, PRIMARY KEY('event_id'))");
            database.execSQL("CREATE INDEX index_Event_Table_temp_event_id ON Event_Table_temp(event_id)");
            database.execSQL("INSERT INTO Event_Table_temp (event_id, name, updated_time, owner_user_id, user_name_ids, viewed, event_invited, sponsored_by, am_i_going, hidden, is_sponsored, interested, start_time, end_time, user_ids, blocked_user_ids, place_mark) SELECT event_id, name, updated_time, owner_user_id, user_name_ids, viewed, event_invited, sponsored_by, am_i_going, hidden, is_sponsored, interested, start_time, end_time, user_ids, blocked_user_ids, place_mark FROM Event_Table");
            database.execSQL("DROP TABLE Event_Table");
            database.execSQL("ALTER TABLE Event_Table_temp RENAME TO Event_Table");
            database.execSQL("Create TABLE phrase_temp ('_id' INTEGER NOT NULL, 'name' TEXT, 'image' TEXT, 'place_mark' TEXT, 'type' INTEGER NOT NULL, PRIMARY KEY('_id'))");
            database.execSQL("CREATE INDEX index_phrase_temp_id ON phrase_temp(_id)");
            database.execSQL("INSERT INTO phrase_temp (_id, name, image, place_mark, type) SELECT _id, name, image, place_mark, type FROM phrase");
            database.execSQL("DROP TABLE phrase");
            database.execSQL("ALTER TABLE phrase_temp RENAME TO phrase");
            database.execSQL("Create TABLE Comment_Table_temp ('comment_id' TEXT NOT NULL, 'event_id' TEXT, 'message' TEXT, 'sender_id' TEXT, 'sender_name' TEXT, 'sender_profile' TEXT, 'comment_created' INTEGER NOT NULL, 'comment_type' INTEGER NOT NULL, PRIMARY KEY('comment_id'))");
            database.execSQL("INSERT INTO Comment_Table_temp (comment_id, event_id, message, sender_profile, comment_created, comment_type, sender_id, sender_name) SELECT comment_id, event_id, message, sender_profile, comment_created, comment_type, sender_id, sender_name FROM Comment_Table");
            database.execSQL("DROP TABLE Comment_Table");
            database.execSQL("ALTER TABLE Comment_Table_temp RENAME TO Comment_Table");
            database.execSQL("Create TABLE Event_updates_temp ('event_id' TEXT NOT NULL, PRIMARY KEY('event_id'))");
            database.execSQL("CREATE INDEX index_Event_updates_temp_event_id ON Event_updates_temp(event_id)");
            database.execSQL("INSERT INTO Event_updates_temp (event_id) SELECT event_id FROM Event_updates");
            database.execSQL("DROP TABLE Event_updates");
            database.execSQL("ALTER TABLE Event_updates_temp RENAME TO Event_updates");
        }
    };
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 is required: adding a NOT NULL column to a table that already has rows
            // needs a default, and existing contacts get 0.
            database.execSQL("ALTER TABLE possible_contact ADD COLUMN 'isReverseDc'  INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Room generates the bodies of these abstract DAO accessors at build time.
    public abstract CheerLocationDao cheerLocation();

    public abstract CommentDao comment();

    public abstract SingleDeviceContactDao deviceContact();

    public abstract EventDao event();

    public abstract EventUpdateDao eventUpdate();

    public abstract PhraseDao phrase();

    public abstract PossibleContactDao possibleContact();

    public abstract LocalSettingDao setting();

    public abstract UserDao user();

    // Uses the application context so the singleton never holds a shorter-lived context. Chaining
    // both migrations lets a version 2 file run 2 to 3 and then 3 to 4. allowMainThreadQueries
    // permits the UI thread to run queries without Room rejecting them.
    public static synchronized MappenDatabase getInstance(Context context) {
        MappenDatabase mappenDatabase;
        synchronized (MappenDatabase.class) {
            if (sInstance == null) {
                sInstance = Room.databaseBuilder(context.getApplicationContext(), MappenDatabase.class, "ex").addMigrations(new Migration[]{MIGRATION_2_3}).addMigrations(new Migration[]{MIGRATION_3_4}).allowMainThreadQueries().build();
            }
            mappenDatabase = sInstance;
        }
        return mappenDatabase;
    }

    @VisibleForTesting
    public static void switchToInMemory(Context context) {
        // Overwrites the shared instance without closing the old one. It needs no migrations
        // because a memory database always starts fresh at the current version.
        sInstance = Room.inMemoryDatabaseBuilder(context.getApplicationContext(), MappenDatabase.class).build();
    }

    // Deletes rows through eight DAOs, one after another, with no shared transaction. The cheer
    // location DAO is not among them, so its rows remain.
    public static void clean() {
        sInstance.user().deleteAll();
        sInstance.possibleContact().deleteAll();
        sInstance.setting().deleteAll();
        sInstance.deviceContact().deleteAll();
        sInstance.phrase().deleteAll();
        sInstance.event().deleteAll();
        sInstance.comment().deleteAll();
        sInstance.eventUpdate().deleteAll();
    }
}
