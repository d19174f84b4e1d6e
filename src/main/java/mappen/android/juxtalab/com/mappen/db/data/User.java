/*
 * Models a user as a Room row in User_Table keyed by user_id, as a Gson-mapped JSON object and as
 * a Serializable value. Fields marked @Ignore exist only in memory and are not stored. Conversions
 * run between User and PossibleContact in both directions, from Suggestion, and by hand to and
 * from Cursor and ContentValues. Each path carries a different subset of fields, and values
 * outside that subset keep their defaults.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.db.DBEntity;
import mappen.android.juxtalab.com.mappen.models.LocationWithPlacemark;
import mappen.android.juxtalab.com.mappen.models.Suggestion;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;

@Entity(tableName = User.TABLE_NAME)
public class User extends DBEntity implements Serializable {

    public final static String TABLE_NAME = "User_Table";
    private static final long serialVersionUID = 1;

    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "user_id")
    @NonNull
    public String userId;

    @ColumnInfo(name = "place_mark")
    public String placemark;

    @ColumnInfo(name = "is_user_contact")
    public int isContact;

    @ColumnInfo(name = "confirmed")
    public int confirmed;

    @ColumnInfo(name = "blocked")
    public boolean blocked;

    @ColumnInfo(name = "status")
    public String status;

    @ColumnInfo(name = "user_name")
    @SerializedName("username")
    public String userName;

    /**
     * updateNameTime and updatedTime start at 0, and none of the conversion methods here read or
     * write them.
     */
    @ColumnInfo(name = "update_name_time")
    public long updateNameTime = 0;

    @ColumnInfo(name = "updated_time")
    public long updatedTime = 0;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "score")
    public String score;

    @SerializedName("profile")
    @ColumnInfo(name = "profile_image_url")
    private String profileImageUrl;

    @ColumnInfo(name = "phone")
    public String phone;

    @ColumnInfo(name = "push_token")
    public String pushToken;

    @Ignore
    public boolean checked;

    @Ignore
    public LocationWithPlacemark location;

    @Ignore
    public double distanceFromMe;

    @Ignore
    public String addedByUserId;

    @SerializedName("isReverseContact")
    @ColumnInfo(name = "invitation_received")
    public int invitationReceived;

    @Ignore
    public int cheered;

    @Ignore
    public int viewed;


    public User() {
    }

    /**
     * Carries id, name, username, profile URL and invitationReceived from a PossibleContact;
     * toPossibleContact copies the same five fields back, so the pair preserves exactly these.
     */
    public User(PossibleContact pc) {
        this.name = pc.name;
        this.userName = pc.username;
        this.userId = pc.possibleId;
        this.profileImageUrl = pc.getProfileImageUrl();
        this.invitationReceived = pc.invitationReceived;
    }

    /**
     * Takes id, name, profile and confirmed from the Suggestion; everything else stays at its
     * default.
     */
    public User(Suggestion suggestion) {
        this.userId = suggestion.userId;
        this.name = suggestion.name;
        this.profileImageUrl = suggestion.profile;
        this.confirmed = suggestion.confirmed;
    }

    /**
     * A null argument yields an empty User, after logging, rather than throwing. Only the keys
     * present are copied, and status, phone, push_token and the timestamps are never read here. A
     * key present with a null value makes the int or boolean unboxing throw.
     */
    public static User fromContentValues(ContentValues values) {
        Log.d("User", "fromContentValues:" + values);
        User item = new User();

        if (values == null)
            return item;

        if (values.containsKey("name"))
            item.name = values.getAsString("name");
        if (values.containsKey("user_id"))
            item.userId = values.getAsString("user_id");
        if (values.containsKey("user_name"))
            item.userName = values.getAsString("user_name");

        if (values.containsKey("profile_image_url"))
            item.profileImageUrl = values.getAsString("profile_image_url");
        if (values.containsKey("is_user_contact"))
            item.isContact = values.getAsInteger("is_user_contact");
        if (values.containsKey("invitation_received"))
            item.invitationReceived = (values.getAsInteger("invitation_received"));
        if (values.containsKey("blocked"))
            item.blocked = values.getAsBoolean("blocked");
        if (values.containsKey("place_mark"))
            item.placemark = values.getAsString("place_mark");
        return item;
    }


    /**
     * blocked is stored as an integer and reads as true only when it is 1. The cursor must project
     * the eight columns read here; confirmed, status, phone and push_token are not read.
     */
    public static User fromCursor(Cursor cursor) {
        User item = new User();
        item.isContact = cursor.getInt(cursor.getColumnIndex("is_user_contact"));
        item.blocked = cursor.getInt(cursor.getColumnIndex("blocked")) == 1;
        item.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.userName = cursor.getString(cursor.getColumnIndex("user_name"));
        item.profileImageUrl = cursor.getString(cursor.getColumnIndex("profile_image_url"));
        item.placemark = cursor.getString(cursor.getColumnIndex("place_mark"));
        item.invitationReceived = cursor.getInt(cursor.getColumnIndex("invitation_received"));

        return item;
    }


    /**
     * Writes ten columns, including push_token and status, which fromCursor and fromContentValues
     * do not read back; phone, score, confirmed and the timestamps are left out.
     */
    public static ContentValues _toContentValue(User item) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", item.userId);
        cv.put("push_token", item.pushToken);
        cv.put("user_name", item.userName);
        cv.put("name", item.name);
        cv.put("status", item.status);
        cv.put("profile_image_url", item.profileImageUrl);
        cv.put("is_user_contact", item.isContact);
        cv.put("blocked", item.blocked);
        cv.put("place_mark", item.placemark);
        cv.put("invitation_received", item.invitationReceived);
        return cv;
    }


    public PossibleContact toPossibleContact() {
        PossibleContact pc = new PossibleContact();
        pc.possibleId = this.userId;
        pc.name = this.name;
        pc.username = this.userName;
        pc.setProfileImageUrl(this.profileImageUrl);
        pc.invitationReceived = this.invitationReceived;
        return pc;
    }

    public String getInitials() {
        return ContactsUtil.getInitials(name);
    }

    public String getFirstName() {
        return ContactsUtil.getFirstName(name);
    }

    /**
     * Same URL rewrite as in PossibleContact: "/p/x.jpg" becomes "/p/128/x.jpg", and a null or
     * empty URL gives ""; medium and large use 256 and 512.
     */
    public String getUserProfileSmall() {
        return !TextUtils.isEmpty(profileImageUrl) ? profileImageUrl.replace("/p/", "/p/128/") : "";
    }

    public String getUserProfileMedium() {
        return !TextUtils.isEmpty(profileImageUrl) ? profileImageUrl.replace("/p/", "/p/256/") : "";
    }

    public String getUserProfileLarge() {
        return !TextUtils.isEmpty(profileImageUrl) ? profileImageUrl.replace("/p/", "/p/512/") : "";
    }

    /**
     * True only for a userId of exactly 12 characters; userId must be non-null here.
     */
    public boolean isMappenUser(){
        return this.userId.length() == 12;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("data userId:").append(userId).append(" username:").append(userName).append(" name:").append(name)
                .append(" profile:").append(profileImageUrl).append(" isContact:").append(isContact).append(" isReverseContact:").append(invitationReceived);
        return builder.toString();
    }

}
