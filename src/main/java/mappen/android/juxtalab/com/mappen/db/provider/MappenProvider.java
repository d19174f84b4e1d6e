/*
 * Exposes the app's local MappenDatabase through Android content URIs. Each request's path is
 * matched against the MATCHER table built in the static block, and the matching branch calls one
 * DAO obtained from MappenDatabase.getInstance. Selection strings act as fixed keywords that pick
 * a DAO method rather than SQL, and item URIs carry the row key in selectionArgs instead of in the
 * path. Reads tie the returned Cursor to the request URI, and writes call notifyChange on that
 * same URI so cursors watching it can reload. Paths an operation has no case for reach its default
 * branch and throw IllegalArgumentException.
 */
package mappen.android.juxtalab.com.mappen.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import mappen.android.juxtalab.com.mappen.db.MappenDatabase;
import mappen.android.juxtalab.com.mappen.db.dao.EventDao;
import mappen.android.juxtalab.com.mappen.db.dao.LocalSettingDao;
import mappen.android.juxtalab.com.mappen.db.dao.PhraseDao;
import mappen.android.juxtalab.com.mappen.db.dao.PossibleContactDao;
import mappen.android.juxtalab.com.mappen.db.dao.UserDao;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.CommentEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity;
import mappen.android.juxtalab.com.mappen.db.data.LocalSetting;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;

/**
 * ContentProvider to access the local MappenDatabase
 */
public class MappenProvider extends ContentProvider {


    /**
     * Host part of every URI built below and of every MATCHER pattern. It has to equal the
     * authority this provider is registered under, or ContentResolver calls with these URIs never
     * reach this class.
     */
    public static final String AUTHORITY = "mappen.android.juxtalab.com.mappen.provider";


    /**
     * Match codes returned by MATCHER.match and switched on by every operation. Only their
     * distinctness matters, so order and gaps carry no meaning (12 is listed before 11). None may
     * equal UriMatcher.NO_MATCH, which is -1, because that value has to reach the default
     * branches.
     */
    private static final int CODE_USER_DIR = 1;
    private static final int CODE_USER_ITEM = 2;
    private static final int CODE_POSSIBLE_CONTACT_DIR = 3;
    private static final int CODE_POSSIBLE_CONTACT_ITEM = 4;
    private static final int CODE_LOCAL_SETTING_DIR = 5;
    private static final int CODE_LOCAL_SETTING_ITEM = 6;
    private static final int CODE_SINGLE_DEVICE_CONTACT_DIR = 7;
    private static final int CODE_SINGLE_DEVICE_CONTACT_ITEM = 8;
    private static final int CODE_POSSIBLE_CONTACT_SEARCH = 9;
    private static final int CODE_EVENT_ENTITY = 10;
    private static final int CODE_EVENT_ENTITY_NO_REPLACE = 12;

    private static final int CODE_USER_NO_UPDATE = 11;
    private static final int CODE_MAPPEN_USER = 13;
    private static final int CODE_PHRASE_DIR = 14;

    private static final int CODE_COMMENTS_DIR = 15;

    private static final int CODE_EVENTUPDATE_DIR = 16;
    private static final int CODE_EVENT_ITEM = 17;

    private static final int CODE_CHEER_LOCATION_DIR = 18;

    /**
     * Each public URI is the string form of one MATCHER pattern below. If a path segment changes
     * here without the matching addURI call changing too, the URI stops matching and falls to the
     * default branch, which throws.
     */
    public static final Uri URI_USER = Uri.parse("content://" + AUTHORITY +
            "/" + "User_Table");

    /**
     * Only bulkInsert has a case for this path. It rejects the call if any row has an empty userId
     * and sends the rest to insertAllNotUpdate instead of insertAll.
     */
    public static final Uri URI_USER_NO_UPDATE = Uri.parse("content://" + AUTHORITY +
            "/" + "User_Table" + "/" + "NoReplace");

    public static final Uri URI_POSSIBLE_CONTACT = Uri.parse("content://" + AUTHORITY +
            "/" + "possible_contact");

    /**
     * Item URIs end in the literal segment "item" rather than a row id. The key of the row travels
     * in selectionArgs[0], which is where query, update and delete read it.
     */
    public static final Uri URI_POSSIBLE_CONTACT_ITEM = Uri.parse("content://" + MappenProvider.AUTHORITY +
            "/" + "possible_contact" + "/" + "item");

    /**
     * Only query handles this path, passing selectionArgs[0] to searchByName. getType reports it
     * with the possible_contact dir type.
     */
    public static final Uri URI_POSSIBLE_CONTACT_SEARCH = Uri.parse("content://" + MappenProvider.AUTHORITY +
            "/" + "possible_contact" + "/" + "possible");

    /**
     * Query on this path returns getAllContacts. The plain User_Table path instead returns getAll
     * or getAllFriends, depending on the selection keyword.
     */
    public static final Uri URI_MAPPEN_USER = Uri.parse("content://" + AUTHORITY +
            "/" + "User_Table" + "/" + "user");

    public static final Uri URI_USER_ITEM = Uri.parse("content://" + MappenProvider.AUTHORITY +
            "/" + "User_Table" + "/" + "item");

    public static final Uri URI_LOCAL_SETTING = Uri.parse("content://" + AUTHORITY +
            "/"+ "Local_Setting_Table");

    public static final Uri URI_LOCAL_SETTING_ITEM = Uri.parse("content://" + AUTHORITY +
            "/" + "Local_Setting_Table" + "/" + "item");

    /**
     * Query on this path needs both a selection and selectionArgs[0]. Insert and bulkInsert accept
     * it as well, and bulkInsert sends its rows to insertAll.
     */
    public static final Uri URI_EVENT = Uri.parse("content://" + AUTHORITY +
            "/"+ "Event_Table");

    /**
     * Only bulkInsert handles this path, and it sends the rows to insertAllNoReplace instead of
     * insertAll.
     */
    public static final Uri URI_EVENT_NO_REPLACEMENT = Uri.parse("content://" + AUTHORITY +
            "/"+ "Event_Table" + "/" +
            "NoReplace");

    /**
     * Update uses this path with the eventId taken from selectionArgs[0]. getType gives it the
     * same item type as Event_Table.
     */
    public static final Uri URI_EVENT_ITEM = Uri.parse("content://" + AUTHORITY +
            "/"+ "Event_Table" + "/" + "item");


    public static final Uri URI_SINGLE_DEVICE_CONTACT = Uri.parse("content://" +AUTHORITY+ "/" + "Device_Contact_Table");

    public static final Uri URI_SINGLE_DEVICE_CONTACT_ITEM = Uri.parse("content://"
            + MappenProvider.AUTHORITY + "/"
            + "Device_Contact_Table" + "/" + "item");

    /**
     * Query picks phrases by the "type" keyword, insert and bulkInsert add rows, and delete calls
     * the DAO's argument-less delete.
     */
    public static final Uri URI_PHRASE  = Uri.parse("content://"
            + MappenProvider.AUTHORITY + "/"
            + "phrase");

    /**
     * Query, insert, bulkInsert and delete accept this path. Selection keywords choose between
     * working by comment id, by message text, or by event id.
     */
    public static final Uri URI_COMMENTS = Uri.parse("content://" + AUTHORITY +
            "/" + "Comment_Table");

    /**
     * Query, insert, bulkInsert and delete accept this path. The keyword "cheer_location_id"
     * narrows reads and deletes to one row; without it they cover the whole table.
     */
    public static final Uri URI_CHEER_LOCATION = Uri.parse("content://" + AUTHORITY +
            "/" + "Cheer_Location_Table");

    /**
     * Query, insert and delete accept this path. bulkInsert has no case for it and throws.
     */
    public static final Uri URI_EVENT_UPDATE = Uri.parse("content://" + AUTHORITY +
            "/" + "Event_updates");


    /**
     * With NO_MATCH as the root code, match returns -1 for any URI not added below. Each
     * operation's switch then lands in its default branch and throws IllegalArgumentException.
     */
    private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Patterns are literal paths without wildcards. A URI with a numeric id appended, such as
        // the one insert returns, matches none of them.
        MATCHER.addURI(AUTHORITY, "User_Table", CODE_USER_DIR );
        MATCHER.addURI(AUTHORITY, "User_Table" + "/item", CODE_USER_ITEM  );
        MATCHER.addURI(AUTHORITY, "User_Table" + "/" + "NoReplace", CODE_USER_NO_UPDATE  );
        MATCHER.addURI(AUTHORITY, "User_Table" + "/" + "user", CODE_MAPPEN_USER);

        MATCHER.addURI(AUTHORITY, "possible_contact", CODE_POSSIBLE_CONTACT_DIR);
        MATCHER.addURI(AUTHORITY, "possible_contact" + "/" + "item", CODE_POSSIBLE_CONTACT_ITEM);
        MATCHER.addURI(AUTHORITY, "possible_contact" + "/" + "possible", CODE_POSSIBLE_CONTACT_SEARCH);

        MATCHER.addURI(AUTHORITY, "Local_Setting_Table", CODE_LOCAL_SETTING_DIR );
        MATCHER.addURI(AUTHORITY, "Local_Setting_Table" + "/" + "item", CODE_LOCAL_SETTING_ITEM);

        MATCHER.addURI(AUTHORITY, "Device_Contact_Table", CODE_SINGLE_DEVICE_CONTACT_DIR);
        MATCHER.addURI(AUTHORITY, "Device_Contact_Table" + "/" + "item", CODE_SINGLE_DEVICE_CONTACT_ITEM);

        MATCHER.addURI(AUTHORITY, "Event_Table", CODE_EVENT_ENTITY);
        MATCHER.addURI(AUTHORITY, "Event_Table" + "/" + "NoReplace", CODE_EVENT_ENTITY_NO_REPLACE);
        // Query and delete have no branch for "Event_Table/item", so only getType and update
        // accept it.
        MATCHER.addURI(AUTHORITY, "Event_Table" + "/" + "item", CODE_EVENT_ITEM);

        MATCHER.addURI(AUTHORITY, "phrase", CODE_PHRASE_DIR);
        MATCHER.addURI(AUTHORITY, "Comment_Table", CODE_COMMENTS_DIR);
        MATCHER.addURI(AUTHORITY, "Event_updates", CODE_EVENTUPDATE_DIR);
        MATCHER.addURI(AUTHORITY, "Cheer_Location_Table", CODE_CHEER_LOCATION_DIR);

    }


    /**
     * Nothing is opened here. Every operation asks MappenDatabase.getInstance for the database,
     * using the Context available at the time of the call.
     */
    @Override
    public boolean onCreate() {

        return false;
    }
    /**
     * Ignores projection and sortOrder. The path picks the entity, and the selection string,
     * compared as a keyword rather than parsed as SQL, picks the DAO query. Item and search paths
     * read their key from selectionArgs[0], so callers pass at least one element there. For
     * example, query(URI_PHRASE, null, "type", {"0"}, null) reaches phraseDao.getRecent().
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {

        Cursor cursor = null;
        final String userId;
        final String contactId;
        final String name;
        // Read once so that every branch shares it. Without a Context the database cannot be
        // obtained, so the method returns null before matching the URI at all.
        final Context context = getContext();

        if( context == null ) {
            return null;
        }
        switch (MATCHER.match(uri)) {

            case CODE_USER_DIR:

                UserDao user = MappenDatabase.getInstance(context).user();

                // An empty or null selection lists every user. The keyword "is_user_contact"
                // together with selectionArgs[0] equal to "1" narrows the result to getAllFriends.
                if( TextUtils.isEmpty(selection) ) {
                    cursor = user.getAll();
                } else if ( selection.equals("is_user_contact") ){
                    if( selectionArgs[0] != null && selectionArgs[0].equals("1") ) {
                        cursor = user.getAllFriends();
                    }
                }

                // Ties the cursor to the request URI. A later notifyChange on that URI from
                // insert, update or delete then tells the cursor's observers to reload.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;

            case CODE_USER_ITEM:
                user = MappenDatabase.getInstance(context).user();

                // The user id comes from selectionArgs[0], not from the path. For example,
                // selectionArgs {"u1"} leads to selectById("u1").
                userId = selectionArgs[0];
                cursor = user.selectById(userId);

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;

            case CODE_POSSIBLE_CONTACT_DIR:

                PossibleContactDao possibleContact = MappenDatabase.getInstance(context).possibleContact();

                // Keywords map to DAO queries. No selection gives selectAll, "invitation_received"
                // gives selectAllRequests, and "isDeviceContact" gives selectAllReverseContact.
                if( TextUtils.isEmpty(selection) ) {

                    cursor = possibleContact.selectAll();

                } else if ( selection.equals("invitation_received") ) {

                    cursor = possibleContact.selectAllRequests();

                } else if ( selection.equals("isDeviceContact") ) {

                    cursor = possibleContact.selectAllReverseContact();

                } else if ( selection.equals("invited") && selectionArgs!= null ) {

                    // The "invited" keyword is only taken when selectionArgs is non-null. Within
                    // it, the value "0" in selectionArgs[0] selects getNotSelectedContact.
                    String type = selectionArgs[0];
                    if( type != null) {
                        if( type.equals("0")) {
                            cursor = possibleContact.getNotSelectedContact();
                        }
                    }
                }

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            case CODE_POSSIBLE_CONTACT_ITEM:
                possibleContact = MappenDatabase.getInstance(context).possibleContact();

                contactId = selectionArgs[0];
                cursor = possibleContact.selectById(contactId);

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            case CODE_POSSIBLE_CONTACT_SEARCH:
                possibleContact = MappenDatabase.getInstance(context).possibleContact();
                // The search text from selectionArgs[0] goes unchanged to searchByName; how names
                // are matched is decided by the DAO.
                name = selectionArgs[0];
                cursor = possibleContact.searchByName(name);

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;

            case CODE_LOCAL_SETTING_DIR:
                // Settings are keyed by name. This dir path lists them all, and the item path
                // below looks one up by the name in selectionArgs[0].
                LocalSettingDao localSettingDao = MappenDatabase.getInstance(context).setting();
                cursor = localSettingDao.getAll();
                cursor.setNotificationUri(context.getContentResolver(), uri);

                break;
            case CODE_LOCAL_SETTING_ITEM:
                localSettingDao = MappenDatabase.getInstance(context).setting();
                name = selectionArgs[0];
                cursor = localSettingDao.selectByName(name);
                cursor.setNotificationUri(context.getContentResolver(), uri);

                break;

            // Both branches read selectionArgs[0] and call selection.equals, so this URI requires
            // a non-null selection and args. "owner_user_id" routes to selectByOwnerId, every other
            // selection to selectByEventId.
            case CODE_EVENT_ENTITY:
                EventDao eventDao = MappenDatabase.getInstance(context).event();

                String eventid = selectionArgs[0];

                if( selection.equals("owner_user_id")) {
                    cursor = eventDao.selectByOwnerId(eventid);

                } else {
                    cursor = eventDao.selectByEventId(eventid);
                }

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;

            case CODE_MAPPEN_USER:
                user = MappenDatabase.getInstance(context).user();
                cursor = user.getAllContacts();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            case CODE_PHRASE_DIR:
                PhraseDao phraseDao = MappenDatabase.getInstance(context).phrase();

                // No selection lists all phrases. With the "type" keyword, selectionArgs[0] equal
                // to "1" gives getPhrase and "0" gives getRecent.
                if( TextUtils.isEmpty(selection) ) {
                    cursor = phraseDao.selectAll();
                } else if( selection.equals("type")) {
                    if( selectionArgs[0] != null) {
                        if( selectionArgs[0].equals("1")) {
                            cursor = phraseDao.getPhrase();
                        } else if( selectionArgs[0].equals("0")) {
                            cursor = phraseDao.getRecent();
                        }
                    }
                }

                cursor.setNotificationUri(context.getContentResolver(), uri);

                break;

            case CODE_COMMENTS_DIR:

                // The break inside this block leaves the whole switch. Only a selection other than
                // "comment_id" reaches the event lookup below, which reads selectionArgs[0] as an
                // event id even when selection is null.
                if(selection != null ) {
                    if( selection.equals("comment_id")) {
                        String commentId = selectionArgs[0];
                        cursor = MappenDatabase.getInstance(context).comment().getComment(commentId);
                        cursor.setNotificationUri(context.getContentResolver(), uri);

                        break;
                    }
                }

                String eventId = selectionArgs[0];
                cursor = MappenDatabase.getInstance(context).comment().getEventComments(eventId);


                cursor.setNotificationUri(context.getContentResolver(), uri);

                break;

            case CODE_EVENTUPDATE_DIR:
                // The keyword "event_id" narrows the result to the event in selectionArgs[0]. Any
                // other selection, including null, returns getAll and ignores selectionArgs.
                if(selection != null ) {
                    if( selection.equals("event_id")) {
                        eventId = selectionArgs[0];
                        Log.d("MappenProvider", "query-dir  event update :"+eventId);
                        cursor = MappenDatabase.getInstance(context).eventUpdate().getByEventId(eventId);
                        cursor.setNotificationUri(context.getContentResolver(), uri);
                        break;
                    }
                }
                Log.d("MappenProvider", "query-dir  event update all");
                cursor = MappenDatabase.getInstance(context).eventUpdate().getAll();
                cursor.setNotificationUri(context.getContentResolver(), uri);

                break;

            case CODE_CHEER_LOCATION_DIR:
                // The keyword "cheer_location_id" fetches one cheer by selectionArgs[0]. Anything
                // else, including a null selection, returns getCheers.
                if(selection != null ) {
                    if( selection.equals("cheer_location_id")) {
                        String cheerId = selectionArgs[0];

                        cursor = MappenDatabase.getInstance(context).cheerLocation().getCheer(cheerId);

                        cursor.setNotificationUri(context.getContentResolver(), uri);
                        break;
                    }
                }
                cursor = MappenDatabase.getInstance(context).cheerLocation().getCheers();

                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;

            default:
                // Reached for NO_MATCH and for registered paths that query has no case for, such
                // as both NoReplace paths and Event_Table/item.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    /**
     * Builds "vnd.android.cursor.", then "dir/" or "item/", then AUTHORITY, a dot and the table
     * name. URI_USER, for example, yields
     * vnd.android.cursor.dir/mappen.android.juxtalab.com.mappen.provider.User_Table. Paths with no
     * case here, among them comments, event updates, cheer locations and the NoReplace paths,
     * throw.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        String type;
        String base = "vnd.android.cursor.";
        String dirType = "dir/";
        String itemType = "item/";
        String classPath = AUTHORITY+".";

        switch (MATCHER.match(uri)) {
            case CODE_USER_DIR:
                type = base + dirType + classPath + "User_Table";
                break;
            case CODE_USER_ITEM:
                type = base + itemType + classPath + "User_Table";
                break;
            case CODE_POSSIBLE_CONTACT_DIR:
                type = base + dirType + classPath + "possible_contact";
                break;
            case CODE_POSSIBLE_CONTACT_ITEM:
                type = base + itemType + classPath + "possible_contact";
                break;
            case CODE_LOCAL_SETTING_DIR:
                type = base + dirType + classPath + "Local_Setting_Table";
                break;
            case CODE_LOCAL_SETTING_ITEM:
                type = base + itemType + classPath + "Local_Setting_Table";
                break;
            // Event_Table and Event_Table/item both get the item subtype, so they return the same
            // type string.
            case CODE_EVENT_ENTITY:
                type = base + itemType + classPath + "Event_Table";
                break;
            // The search path and the user/user path reuse their table's dir type, so a caller
            // cannot tell them from the plain dir paths by type alone.
            case CODE_POSSIBLE_CONTACT_SEARCH:
                type = base + dirType + classPath + "possible_contact";
                break;
            case CODE_MAPPEN_USER:
                type = base + dirType + classPath + "User_Table";
                break;
            case CODE_EVENT_ITEM:
                type = base + itemType + classPath + "Event_Table";
                break;
            case CODE_PHRASE_DIR:
                type = base + dirType + classPath + "phrase";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }


        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        final long id;
        // Stays null when getContext returns null, because each branch assigns it only inside its
        // Context check.
        Uri newItem = null;

        switch (MATCHER.match(uri)) {

            case CODE_USER_DIR:

                Log.d("MappenProvider", "insert-dir user");
                final Context context = getContext();
                if( context != null) {

                    UserDao user = MappenDatabase.getInstance(context).user();
                    id = user.insert(User.fromContentValues(values));
                    // The notification goes to the request URI, not to the URI with the id
                    // appended, so observers of the dir path are the ones told.
                    context.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }

                break;

            case CODE_POSSIBLE_CONTACT_DIR:
                Log.d("MappenProvider", "insert-dir possibleContact");

                final Context context1 = getContext();

                if( context1 != null) {
                    PossibleContactDao possibleContact = MappenDatabase.getInstance(context1).possibleContact();
                    id = possibleContact.insert(PossibleContact.fromContentValues(values));
                    context1.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);

                }

                break;

            case CODE_LOCAL_SETTING_DIR:

                Log.d("MappenProvider", "insert-dir Local Setting");
                final Context context2 = getContext();

                if( context2 != null) {
                    LocalSettingDao localSettingDao = MappenDatabase.getInstance(context2).setting();
                    id = localSettingDao.insert(LocalSetting.fromContentValues(values));
                    context2.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }
                break;

            case CODE_EVENT_ENTITY:

                final Context context3 = getContext();
                if( context3 != null) {
                    final EventDao eventDao = MappenDatabase.getInstance(context3).event();
                    id = eventDao.insert(EventEntity.fromContentValues(values));
                    context3.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }
                break;

            case CODE_PHRASE_DIR:
                Log.d("MappenProvider", "insert-dir phrase");
                Context context4 = getContext();
                if( context4 != null) {
                    PhraseDao phraseDao = MappenDatabase.getInstance(context4).phrase();
                    id = phraseDao.insert(Phrase.fromContentValues(values));
                    context4.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }

                break;

            case CODE_COMMENTS_DIR:
                Log.d("MappenProvider", "insert-dir comment");
                // context4 is shared by the remaining branches, and each one reassigns it from
                // getContext before use.
                context4 = getContext();
                if( context4 != null) {

                    id = MappenDatabase.getInstance(context4).comment().insert(CommentEntity.fromContentValues(values));
                    context4.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }

                break;

            case CODE_EVENTUPDATE_DIR:
                Log.d("MappenProvider", "insert-dir eventUpdate");
                context4 = getContext();
                if( context4 != null) {
                    id = MappenDatabase.getInstance(context4).eventUpdate().insert(EventUpdateEntity.fromContentValues(values));
                    context4.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }

                break;

            case CODE_CHEER_LOCATION_DIR:
                Log.d("MappenProvider", "insert-dir cheer location");
                context4 = getContext();
                if( context4 != null) {
                    id = MappenDatabase.getInstance(context4).cheerLocation().insert(CheerLocationEntity.fromContentValues(values));
                    context4.getContentResolver().notifyChange(uri, null);

                    newItem = ContentUris.withAppendedId(uri, id);
                }

                break;
            // Item paths are rejected with their own message. Other registered paths without a
            // case here, such as the NoReplace and search paths, fall to default.
            case CODE_USER_ITEM:
            case CODE_POSSIBLE_CONTACT_ITEM:
            case CODE_LOCAL_SETTING_ITEM:
                throw new IllegalArgumentException("Invalid URI, cannot insert with ID: " + uri);

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return newItem;
    }

    /**
     * Item paths delete by the key in selectionArgs[0], while the dir paths for users and possible
     * contacts are refused. Returns the count the DAO reports, or 0 when a branch with a Context
     * check finds none.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final String userId;
        String contactId;
        final Context context;
        String settingName;

        int deleted = 0;
        switch (MATCHER.match(uri)) {

            // Falls through to the throw below. Users, like possible contacts, can only be deleted
            // one key at a time through their item path.
            case CODE_USER_DIR:

            case CODE_POSSIBLE_CONTACT_DIR:
                throw new IllegalArgumentException("Invalid URI, cannot delete without ID" + uri);

            case CODE_USER_ITEM:
                context = getContext();

                // Returns 0 at once without notifying, since nothing was deleted.
                if( context == null ) {
                    return 0;
                }

                userId = selectionArgs[0];
                deleted = MappenDatabase.getInstance(context).user().deleteById(userId);
                context.getContentResolver().notifyChange(uri, null);
                break;

            case CODE_POSSIBLE_CONTACT_ITEM:
                context = getContext();
                if( context != null) {
                    // The contact key comes from selectionArgs[0], the same way query's item
                    // branch reads it.
                    contactId = selectionArgs[0];
                    deleted = MappenDatabase.getInstance(context).possibleContact().deleteById(contactId);
                    context.getContentResolver().notifyChange(uri, null);
                }


                break;

            case CODE_LOCAL_SETTING_ITEM:
                context = getContext();
                if( context != null) {
                    // The setting name, not a numeric id, identifies the row. For example,
                    // selectionArgs {"theme"} calls deleteByName("theme").
                    settingName = selectionArgs[0];
                    deleted = MappenDatabase.getInstance(context).setting().deleteByName(settingName);
                    context.getContentResolver().notifyChange(uri, null);
                }

                break;

            case CODE_PHRASE_DIR:
                context = getContext();
                if( context != null) {
                    // Selection and selectionArgs are not read here, because the DAO's delete
                    // takes no arguments.
                    deleted = MappenDatabase.getInstance(context).phrase().delete();
                    context.getContentResolver().notifyChange(uri, null);
                }

                break;

            case CODE_COMMENTS_DIR:
                context = getContext();

                // The keyword "message" deletes by the text in selectionArgs[0]. Any other
                // selection, or none, treats selectionArgs[0] as a comment id for deleteById.
                if( selection != null ) {
                    if( selection.equals("message")) {
                        String message = selectionArgs[0];
                        deleted = MappenDatabase.getInstance(context).comment().deleteByMessage(message);
                    } else {
                        String id = selectionArgs[0];
                        deleted = MappenDatabase.getInstance(context).comment().deleteById(id);
                    }
                } else {
                    String id = selectionArgs[0];
                    deleted = MappenDatabase.getInstance(context).comment().deleteById(id);
                }

                context.getContentResolver().notifyChange(uri, null);
                break;

            case CODE_EVENTUPDATE_DIR:

                context = getContext();

                // All three paths pass selectionArgs[0] to deleteByEventId, so the selection
                // keyword does not change which DAO call runs.
                if( selection != null ) {
                    if( selection.equals("event_id")) {
                        String eventId = selectionArgs[0];
                        deleted = MappenDatabase.getInstance(context).eventUpdate().deleteByEventId(eventId);

                    } else {
                        String id = selectionArgs[0];
                        deleted = MappenDatabase.getInstance(context).eventUpdate().deleteByEventId(id);
                    }
                } else {
                    String id = selectionArgs[0];
                    deleted = MappenDatabase.getInstance(context).eventUpdate().deleteByEventId(id);
                }

                context.getContentResolver().notifyChange(uri, null);
                break;

            case CODE_CHEER_LOCATION_DIR:

                context = getContext();

                // Without the "cheer_location_id" keyword, the whole cheer table is cleared
                // through deleteAll. A null selection, for example, deletes every cheer location.
                if( selection != null && selection.equals("cheer_location_id")) {
                    String cheer = selectionArgs[0];
                    deleted = MappenDatabase.getInstance(context).cheerLocation().deleteById(cheer);
                } else {
                    deleted = MappenDatabase.getInstance(context).cheerLocation().deleteAll();
                }

                context.getContentResolver().notifyChange(uri, null);
                break;

            default:
                // The match code is added to the message to tell an unregistered path (-1) from a
                // registered one this method has no case for, such as Event_Table/item (17).
                throw new IllegalArgumentException("Unknown URI: " + uri + " match at :"+MATCHER.match(uri));
        }


        return deleted;
    }


    /**
     * Converts every ContentValues to an entity first and then hands the whole array to one DAO
     * insertAll call; the count is the length of the id array the DAO returns. Observers of the
     * request URI are notified once after the insert.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int count = 0;
        // Logs the match code. MATCHER.match runs a second time for the switch and gives the same
        // result.
        Log.d("MappenProvider", "bulkInsert-:"+MATCHER.match(uri) );
        switch (MATCHER.match(uri)) {

            case CODE_USER_DIR:
                final Context context = getContext();
                if (context != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context);

                    // The array is sized to values.length, and every row is converted before any
                    // DAO call. If a conversion throws, the DAO is never reached.
                    User[] items = new User[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = User.fromContentValues(values[i]);
                    }

                    Log.d("MappenProvider", "bulkInsert-dir-user");

                    // count is the length of the id array that insertAll returns, not
                    // values.length itself.
                    count = database.user().insertAll(items).length;
                }
                break;

            case CODE_POSSIBLE_CONTACT_DIR:

                final Context context1 = getContext();
                if (context1 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context1);

                    PossibleContact[] items = new PossibleContact[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = PossibleContact.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-possible contacts");

                    count = database.possibleContact().insertAll(items).length;
                }
                break;

            case CODE_LOCAL_SETTING_DIR:

                final Context context2 = getContext();
                if (context2 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context2);

                    LocalSetting[] items = new LocalSetting[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = LocalSetting.fromContentValues(values[i]);
                    }

                    Log.d("MappenProvider", "bulkInsert-dir-setting");
                    count = database.setting().insertAll(items).length;
                }
                break;

            case CODE_EVENT_ENTITY:

                final Context context3 = getContext();
                if (context3 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context3);

                    EventEntity[] items = new EventEntity[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = EventEntity.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-possible contacts");

                    count = database.event().insertAll(items).length;
                }
                break;

            case CODE_USER_NO_UPDATE:
                final Context context4 = getContext();
                if (context4 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context4);

                    User[] items = new User[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        User user = User.fromContentValues(values[i]);
                        // A null or empty userId in any row aborts the whole call before
                        // insertAllNotUpdate runs. A bad row at index 2 of 5 therefore means none
                        // of the 5 rows are written.
                        if (  TextUtils.isEmpty( user.userId) ) {
                            throw new IllegalArgumentException("Invalid data, cannot bulk insert with ID: " + values.toString());
                        } else {
                            items[i] = user;
                        }

                    }
                    Log.d("MappenProvider", "bulkInsert-dir-user no update");

                    count = database.user().insertAllNotUpdate(items).length;
                }
                break;

            case CODE_EVENT_ENTITY_NO_REPLACE:

                final Context context5 = getContext();
                if (context5 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context5);

                    EventEntity[] items = new EventEntity[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = EventEntity.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-possible contacts");

                    // Rows are converted the same way as for Event_Table, but they go to
                    // insertAllNoReplace.
                    count = database.event().insertAllNoReplace(items).length;
                }
                break;

            case CODE_PHRASE_DIR:
                final Context context6 = getContext();
                if (context6 != null) {
                    MappenDatabase database = MappenDatabase.getInstance(context6);

                    Phrase[] items = new Phrase[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = Phrase.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-phrase");

                    count = database.phrase().insertAll(items).length;
                }
                break;

            case CODE_COMMENTS_DIR:
                final Context context7 = getContext();
                if (context7 != null) {

                    CommentEntity[] items = new CommentEntity[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = CommentEntity.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-comments");

                    // The database is fetched inline here rather than held in a local variable.
                    // The count is still the length of the returned array.
                    count = MappenDatabase.getInstance(context7).comment().insertAll(items).length;
                }
                break;

            case CODE_CHEER_LOCATION_DIR:
                final Context context8 = getContext();
                if (context8 != null) {

                    CheerLocationEntity[] items = new CheerLocationEntity[values.length];

                    for (int i = 0; i < values.length; i++ ) {
                        items[i] = CheerLocationEntity.fromContentValues(values[i]);
                    }
                    Log.d("MappenProvider", "bulkInsert-dir-cheers");

                    count = MappenDatabase.getInstance(context8).cheerLocation().insertAll(items).length;
                }
                break;

            // Item paths are refused. Local_Setting_Table/item and other codes without a case,
            // such as Event_updates, go to default.
            case CODE_USER_ITEM:
            case CODE_POSSIBLE_CONTACT_ITEM:
                throw new IllegalArgumentException("Invalid URI, cannot bulk insert with ID: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);


        }

        // Runs once after any branch that completes. Paths that throw above never get here, and a
        // null Context skips the notification.
        final Context notifyContext = getContext();
        if (notifyContext != null) {
            notifyContext.getContentResolver().notifyChange(uri, null);
        }

        return count;
    }


    /**
     * Item paths take the row key from selectionArgs and ignore the selection string, while the
     * dir paths for users and possible contacts are refused. Returns the DAO's update count, or 0
     * when no Context is available.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int updated = 0;
        final Context context;
        switch (MATCHER.match(uri)) {

            case CODE_USER_DIR:

                throw new IllegalArgumentException("Invalid URI, cannot update without ID" + uri);

            case CODE_USER_ITEM:
                context = getContext();
                if( context != null) {

                    User user = User.fromContentValues(values);
                    // The id in selectionArgs[0] overwrites any userId that fromContentValues
                    // read, so values does not need to carry it.
                    user.userId = selectionArgs[0];
                    updated = MappenDatabase.getInstance(context).user().update(user);
                    context.getContentResolver().notifyChange(uri, null);
                }

                break;
            case CODE_POSSIBLE_CONTACT_DIR:
                throw new IllegalArgumentException("Invalid URI, cannot update without ID" + uri);

            case CODE_POSSIBLE_CONTACT_ITEM:
                context = getContext();
                if( context != null) {
                    PossibleContact possibleContact = PossibleContact.fromContentValues(values);
                    // As with users, the key from selectionArgs[0] replaces any possibleId taken
                    // from values before the DAO update.
                    possibleContact.possibleId = selectionArgs[0];
                    updated = MappenDatabase.getInstance(context).possibleContact().update(possibleContact);
                    context.getContentResolver().notifyChange(uri, null);
                }
                break;

            case CODE_LOCAL_SETTING_ITEM:
                context = getContext();

                if( context != null) {
                    LocalSetting setting = LocalSetting.fromContentValues(values);

                    // Only the name and value reach the DAO, and both come from selectionArgs. For
                    // example, {"theme","dark"} calls updateByName("theme","dark"). Other fields
                    // read from values are not passed on, and selectionArgs needs at least two
                    // elements.
                    setting.name = selectionArgs[0];
                    setting.value = selectionArgs[1];
                    updated = MappenDatabase.getInstance(context).setting().updateByName(setting.name, setting.value);
                    context.getContentResolver().notifyChange(uri, null);
                }
                break;

            case CODE_EVENT_ITEM:

                context = getContext();
                if( context != null) {
                    EventEntity entity = EventEntity.fromContentValues(values);

                    // The whole entity built from values goes to update, with eventId forced to
                    // selectionArgs[0].
                    entity.eventId = selectionArgs[0];

                    updated = MappenDatabase.getInstance(context).event().update(entity);
                    context.getContentResolver().notifyChange(uri, null);
                }
                break;


            default:
                // Also reached for registered paths without a case here, such as Event_Table (10)
                // and the search path. The match code in the message tells these apart from an
                // unregistered path (-1).
                throw new IllegalArgumentException("Unknown URI: " + uri + " match at: "+ MATCHER.match(uri));

        }
        return updated;
    }


}
