/*
 * Holds shared string constants that name database columns. UserManagerImpl uses IS_USER_CONTACT
 * as a query selection. The literals match column names created in MappenDatabase's migration SQL,
 * so renaming a value here without changing the schema breaks any code that selects by it. Several
 * constants share one value: NAME and COLUMN_NAME, EVENT_ID and COLUMN_EVENT_ID, and PLACE_MARK
 * and COLUMN_PLACEMARK each resolve to the same column. Either name of a pair can be used.
 */
package mappen.android.juxtalab.com.mappen.db;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

/**
 * Extends BaseMessage but adds only static constants, so instances carry nothing beyond what
 * BaseMessage defines.
 */
public class DBEntity extends BaseMessage {
    public static final String ADD_CONTACTS = "addContacts";
    public static final String ALREADY_IN_GROUP = "alreadyInGroup";
    public static final String BIRTH_DATE = "birth_date";
    public static final String BLOCKED = "blocked";
    public static final String BLOCKED_BY = "blockedBy";
    public static final String CHEERED_TIME = "cheered_time";
    public static final String CHEER_LOCATION_ID = "cheer_location_id";
    public static final String COLUMN_AM_I_GOING = "am_i_going";
    /**
     * Names Event_Table's blocked_user_ids text column, unlike BLOCKED, which is User_Table's
     * integer blocked flag.
     */
    public static final String COLUMN_BLOCKED = "blocked_user_ids";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_GOING_COUNT = "going_count";
    public static final String COLUMN_HIDDEN = "hidden";
    /**
     * Primary key of the phrase table, rebuilt as an INTEGER key in the 2 to 3 migration.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_INTERESTED = "interested";
    public static final String COLUMN_INVITED = "event_invited";
    public static final String COLUMN_IS_SPONSORED = "is_sponsored";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_OWNER_USER_ID = "owner_user_id";
    public static final String COLUMN_PLACEMARK = "place_mark";
    public static final String COLUMN_SPONSORED_BY = "sponsored_by";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_USER_IDS = "user_ids";
    public static final String COLUMN_USER_NAME_IDS = "user_name_ids";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_VIEWED = "viewed";
    public static final String COMMENT_CREATED = "comment_created";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String CONFIRMED = "confirmed";
    public static final String COUNT = "count";
    public static final String COVER_IMAGE_URL = "cover_image_url";
    public static final String EMAIL = "email";
    public static final String EVENT_ID = "event_id";
    public static final String FIRST_INITIAL = "first_initial";
    public static final String GENDER = "gender";
    public static final String GROUP_ID = "group_id";
    public static final String IG_USER_NAME = "ig_user_name";
    public static final String IMAGE = "image";
    public static final String INACTIVE = "inactive";
    public static final String INVITATION_RECEIVED = "invitation_received";
    public static final String INVITATION_SENT = "invitation_sent";
    public static final String INVITED = "invited";
    /**
     * Kept in camelCase because the possible_contact and Device_Contact_Table columns are spelled
     * that way; isReverseDc was added by the 3 to 4 migration.
     */
    public static final String IS_DEVICE_CONTACT = "isDeviceContact";
    public static final String IS_REVERSE_DC = "isReverseDc";
    public static final String IS_SUGGESTION = "isSuggestion";
    /**
     * Matches User_Table's INTEGER NOT NULL is_user_contact column, which getFriends compares with
     * "1".
     */
    public static final String IS_USER_CONTACT = "is_user_contact";
    public static final String LAST_INITIAL = "last_initial";
    public static final String LAST_NAME = "last_name";
    public static final String MESSAGE = "message";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String PLACE_MARK = "place_mark";
    public static final String POSSIBLE_ID = "possible_id";
    public static final String PRIVATE = "private";
    public static final String PROFILE_IMAGE_URL = "profile_image_url";
    public static final String PUSH_TOKEN = "push_token";
    public static final String RECORD_ID = "record_id";
    public static final String SCORE = "score";
    public static final String SENDER_ID = "sender_id";
    public static final String SENDER_NAME = "sender_name";
    public static final String SENDER_PROFILE = "sender_profile";
    public static final String SHOW_IN_SEARCH = "show_in_search";
    public static final String SOURCE = "source";
    public static final String STATUS = "status";
    public static final String SUGGESTION_ACTION = "suggestion_action";
    public static final String TEMP_FROM_SEARCH = "temp_from_search";
    public static final String TYPE = "type";
    public static final String UPDATED_TIME = "updated_time";
    public static final String UPDATE_BIRTH_TIME = "update_birth_time";
    public static final String UPDATE_NAME_TIME = "update_name_time";
    public static final String UPDATE_SCHOOL_TIME = "update_school_time";
    public static final String USER_DEVICE_CONTACT_ID = "user_device_contact_id";
    /**
     * Primary key of User_Table, and the value updateUser and getUser pass as the row selector.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_LOCATION = "location";
    public static final String USER_NAME = "user_name";
    public static final String USER_NICK_NAME = "user_nick_name";
}
