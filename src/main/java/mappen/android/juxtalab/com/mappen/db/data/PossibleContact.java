/*
 * Models a person who may become a contact in four forms: a Room row in the possible_contact
 * table, a Gson-mapped JSON object, a Serializable value, and hand-written conversions to and from
 * Cursor and ContentValues that reuse the @ColumnInfo column names. Static helpers filter
 * in-memory lists by username prefix, by name, or by phone or email substring. The name search
 * runs a first-name pass and a later-names pass, then joins them through mergeUniqueUsernames,
 * which drops second-list entries whose possibleId is already present. SortUsersByNameComparator
 * orders results by name, and the profile getters derive sized image URLs from the one stored URL.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixsatro.android.commonlibrary.util.GeneralUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.DBEntity;

@Entity(tableName = PossibleContact.TABLE_NAME)
public class PossibleContact extends DBEntity implements Serializable {

    public final static String TABLE_NAME = "possible_contact";
    private static final long serialVersionUID = 1;


    /**
     * True only when possibleId is exactly 12 characters long; possibleId must be non-null here,
     * or the length call throws.
     */
    public boolean isJottUser(){
        return this.possibleId.length() == 12;
    }


    /**
     * Primary key; Gson fills it from the JSON key "userId", and hasUserWithSameUserId compares
     * list entries by this value.
     */
    @SerializedName("userId")
    @ColumnInfo(name = "possible_id")
    @PrimaryKey(autoGenerate = false)
    @NonNull
    public String possibleId;

    @ColumnInfo(name = "user_name")
    public String username;

    @ColumnInfo(name = "name")
    public String name;

    @SerializedName("isDc")
    @ColumnInfo(name = "isDeviceContact")
    public int isDeviceContact;

    /**
     * Declared as a Room column, but neither fromCursor nor toContentValues handles it, so objects
     * built through those paths keep 0.
     */
    @ColumnInfo(name = "isReverseDc")
    public int isReverseDc;


    @ColumnInfo(name = "email")
    public String email;

    @ColumnInfo(name = "phone")
    public String phone;

    @SerializedName("isContact")
    @ColumnInfo(name = "invitation_sent")
    public int invitationSent;

    @SerializedName("isReverseContact")
    @ColumnInfo(name = "invitation_received")
    public int invitationReceived;

    /**
     * Private, so toContentValues and callers go through getProfileImageUrl; the three size
     * getters rewrite this value.
     */
    @SerializedName("profile")
    @ColumnInfo(name = "profile_image_url")
    private String profileImageUrl;

    @ColumnInfo(name = "record_id")
    public String recordId;

    @ColumnInfo(name = "invited")
    public int invitationStatus;

    @ColumnInfo(name = "source")
    public String source;


    public PossibleContact() {
    }

    /**
     * Reads the row at the cursor's current position; the cursor must be on a row and project
     * every column named here, since getColumnIndex gives -1 for a missing column.
     */
    public static PossibleContact fromCursor(Cursor cursor) {
        PossibleContact pc = new PossibleContact();
        pc.invitationSent = cursor.getInt(cursor.getColumnIndex("invitation_sent"));
        pc.invitationReceived = cursor.getInt(cursor.getColumnIndex("invitation_received"));
        pc.possibleId = cursor.getString(cursor.getColumnIndex("possible_id"));
        pc.isDeviceContact = cursor.getInt(cursor.getColumnIndex("isDeviceContact"));
        pc.phone = cursor.getString(cursor.getColumnIndex("phone"));
        pc.email = cursor.getString(cursor.getColumnIndex("email"));
        pc.name = cursor.getString(cursor.getColumnIndex("name"));
        pc.username = cursor.getString(cursor.getColumnIndex("user_name"));
        pc.profileImageUrl = cursor.getString(cursor.getColumnIndex("profile_image_url"));
        pc.recordId = cursor.getString(cursor.getColumnIndex("record_id"));
        pc.invitationStatus = cursor.getInt(cursor.getColumnIndex("invited"));
        pc.source = cursor.getString(cursor.getColumnIndex("source"));
        return pc;
    }

    /**
     * Writes the same twelve columns that fromCursor reads, under the same names.
     */
    public static ContentValues toContentValues(PossibleContact item) {
        ContentValues cv = new ContentValues();
        cv.put("possible_id", item.possibleId);
        cv.put("invitation_sent", item.invitationSent);
        cv.put("invitation_received", item.invitationReceived);
        cv.put("isDeviceContact", item.isDeviceContact);
        cv.put("phone", item.phone);
        cv.put("email", item.email);
        cv.put("name", item.name);
        cv.put("user_name", item.username);
        cv.put("profile_image_url", item.getProfileImageUrl());
        cv.put("record_id", item.recordId);
        cv.put("invited", item.invitationStatus);
        cv.put("source", item.source);
        return cv;
    }


    /**
     * Copies only the keys that are present, so absent keys leave Java defaults (null strings, 0
     * ints); a key present with a null value makes the int unboxing of getAsInteger throw.
     */
    public static PossibleContact fromContentValues(ContentValues values) {
        PossibleContact item = new PossibleContact();
        if (values.containsKey("name"))
            item.name = values.getAsString("name");
        if (values.containsKey("possible_id"))
            item.possibleId = values.getAsString("possible_id");
        if (values.containsKey("isDeviceContact"))
            item.isDeviceContact = values.getAsInteger("isDeviceContact");
        if (values.containsKey("invitation_sent"))
            item.invitationSent = values.getAsInteger("invitation_sent");
        if (values.containsKey("invitation_received"))
            item.invitationReceived = values.getAsInteger("invitation_received");
        if (values.containsKey("phone"))
            item.phone = values.getAsString("phone");
        if (values.containsKey("email"))
            item.email = values.getAsString("email");
        if (values.containsKey("user_name"))
            item.username = values.getAsString("user_name");
        if (values.containsKey("profile_image_url"))
            item.profileImageUrl = values.getAsString("profile_image_url");
        if (values.containsKey("record_id"))
            item.recordId = values.getAsString("record_id");
        if (values.containsKey("invited"))
            item.invitationStatus = values.getAsInteger("invited");
        if (values.containsKey("source"))
            item.source = values.getAsString("source");
        return item;
    }


    public enum SuggestionAction {
        NONE,
        INVITE,
        IGNORE,
        REMINDED
    }


    public static List<PossibleContact> searchUserNameStartingWith(CharSequence userNameStub, List<PossibleContact> pc){
        List<PossibleContact> out = new ArrayList<PossibleContact>();
        if (userNameStub != null  &&  userNameStub.length() > 0){
            // remove @ if needed.
            userNameStub = (userNameStub.charAt(0) == '@')?  userNameStub.subSequence(1, userNameStub.length()) : userNameStub;
            String userNameStubStr = userNameStub.toString();
            for (PossibleContact user : pc){
                if (user.username != null  &&  user.username.startsWith(userNameStubStr))
                    out.add(user);
            }
        }
        return out;
    }

    /**
     * Runs the five-argument search twice, case-insensitively: first on the first word of each
     * name, then on the later words. The two lists are merged with first-name matches first, and a
     * user found by both passes appears once. With sortOrder true each pass is sorted on its own,
     * so the merged list is sorted within each group, not as a whole.
     */
    public static List<PossibleContact> searchNamesContaining(String searchStr, List<PossibleContact> users, boolean sortOrder){
        List<PossibleContact> out;
        // search first name
        List<PossibleContact> usersWithMatchingFirstName = PossibleContact.searchNamesContaining(searchStr, users, true, false, sortOrder);
        // search other names.
        List<PossibleContact> usersWithMatchingRemainderOfNames = PossibleContact.searchNamesContaining(searchStr, users, false, false, sortOrder);
        // merge the results
        out = PossibleContact.mergeUniqueUsernames(usersWithMatchingFirstName, usersWithMatchingRemainderOfNames);
        return out;
    }

    /**
     * searchStr must be non-null, and an empty one returns an empty list. Names are trimmed and
     * split on single spaces, and users with a null name are skipped. When isCaseSensitive is
     * false, both the name and searchStr are lowercased before testing.
     */
    public static List<PossibleContact> searchNamesContaining(String searchStr, List<PossibleContact> users, boolean searchFirstName, boolean isCaseSensitive, boolean sortOrder){
        List<PossibleContact> out = new ArrayList<PossibleContact>();
        if (!searchStr.isEmpty()){
            for (PossibleContact user : users) {
                if (user.name != null){
                    String testString = user.name;
                    if (!isCaseSensitive){
                        testString = user.name.toLowerCase();
                        searchStr = searchStr.toLowerCase();
                    }
                    String[] userNamesSplit = testString.trim().split(" ");
                    if (userNamesSplit != null  &&  userNamesSplit.length > 0){
                        // The first word is tested with contains, so "nn" matches "Anna". In the
                        // other mode a single-word name is never added, because only the words
                        // from index 1 on are passed to GeneralUtils.getStringsContaining.
                        if (searchFirstName  &&  userNamesSplit[0].contains(searchStr))
                            out.add(user);
                        else if (!searchFirstName  &&  userNamesSplit.length > 1){
                            // skip the first name and search the remaining ones
                            List<String> usernameList = Arrays.asList(userNamesSplit).subList(1, userNamesSplit.length);
                            List<String> containing = GeneralUtils.getStringsContaining(usernameList, searchStr, isCaseSensitive);
                            if (containing.size() > 0)
                                out.add(user);
                        }
                    }
                }
            }
            if (sortOrder)
                Collections.sort(out, new SortUsersByNameComparator());
        }
        return out;
    }


    /**
     * If either list is null, the other one itself is returned, not a copy, and two nulls give
     * null. Otherwise the result is a new list with all of listOne, keeping any duplicates in it,
     * followed by each listTwo entry whose possibleId is not already in the result. Entries with a
     * null possibleId are always appended. Example: [A, B] and [B, C] give [A, B, C].
     */
    public static List<PossibleContact> mergeUniqueUsernames(List<PossibleContact> listOne, List<PossibleContact> listTwo) {
        List<PossibleContact> out;
        if (listOne == null || listTwo == null)
            out = (listOne != null) ? listOne : listTwo;
        else {
            out = new ArrayList<PossibleContact>();
            // copy all the elements of the first list
            out.addAll(listOne);
            // merge second list.
            for (PossibleContact user : listTwo) {
                if (!PossibleContact.hasUserWithSameUserId(out, user))
                    out.add(user);
            }
        }
        return out;
    }


    /**
     * Linear scan comparing possibleId with equals; returns false when the list, the user or its
     * id is null, and entries with a null id never match.
     */
    public static boolean hasUserWithSameUserId(List<PossibleContact> listOfNumbers, PossibleContact user2) {
        boolean out = false;
        if (listOfNumbers != null && user2 != null && user2.possibleId != null) {
            for (PossibleContact num : listOfNumbers) {
                if (num.possibleId != null && num.possibleId.equals(user2.possibleId)) {
                    out = true;
                    break;
                }
            }
        }
        return out;
    }


    /*
    PARSE PHONE #'S  +  EMAILS
     */

    public static String filterByPartialStr(String searchStr, String searchFilter){
        // Returns searchFilter itself when it contains searchStr anywhere, otherwise null, and
        // null for either null argument. Example: ("55", "0155") returns "0155".
        String filterResult = null;

        if (searchFilter != null  &&  searchStr != null){
            if (searchFilter != null  &&  searchFilter.contains(searchStr)){
                filterResult = searchFilter;
            }
        }
        return filterResult;
    }


    /**
     * Matches searchStr anywhere in the phone string, so "12" matches "9912". No digits are
     * normalized, so "555 12" does not match "55512". searchStr must be non-null, and an empty one
     * returns an empty list.
     */
    public static List<PossibleContact> searchPhoneNrsStartingWith(String searchStr, List<PossibleContact> usersToSearch){
        List<PossibleContact> out = new ArrayList<PossibleContact>();
        if (searchStr.length() > 0){
            for (PossibleContact user : usersToSearch){
               if (user.phone != null  &&  PossibleContact.filterByPartialStr(searchStr, user.phone) != null)
                   out.add(user);
            }
        }
        return out;
    }

    /**
     * Wraps each non-null email in a one-element list so it can go through
     * GeneralUtils.getStringsContaining with the caller's case flag; the user is added when that
     * call returns anything. A null list or empty searchStr gives an empty result, and searchStr
     * must be non-null.
     */
    public static List<PossibleContact> searchEmailsStartingWith(String searchStr, List<PossibleContact> usersToSearch, boolean isCaseSensitive){
        List<PossibleContact> out = new ArrayList<PossibleContact>();
        if (usersToSearch != null  &&  !searchStr.isEmpty()){
            for (PossibleContact user : usersToSearch) {
                List<String> emailList = new ArrayList<String>();
                if (user.email != null){
                    emailList.add(user.email);
                    List<String> containing = GeneralUtils.getStringsContaining(emailList, searchStr, isCaseSensitive);
                    if (containing.size() > 0) {
                        out.add(user);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Copies only id, name, profile URL and username from the User; every int flag stays 0 and the
     * other strings stay null.
     */
    public PossibleContact(User user) {
        this.possibleId = user.userId;
        this.name = user.name;
        this.profileImageUrl = user.getProfileImageUrl();
        this.username = user.userName;
    }

    /**
     * Inserts a size segment after every "/p/" in the stored URL, so "/p/abc.jpg" becomes
     * "/p/128/abc.jpg"; a null or empty URL yields "" rather than null. The medium and large
     * getters do the same with 256 and 512.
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

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("name:").append(name).append(" id:").append(possibleId).append(" profileUrl:")
                .append(profileImageUrl).append(" isDc:").append(isDeviceContact).append(" isReverseDc").append(isReverseDc);
        return builder.toString();
    }


    /*
    SORTING
     */


    public static class SortUsersByNameComparator implements Comparator<PossibleContact> {

        /**
         * Null users and users with a null name sort before named ones, and two such entries
         * compare equal; named users compare by String.CASE_INSENSITIVE_ORDER, so "bob" equals
         * "Bob".
         */
        @Override
        public int compare(PossibleContact user1, PossibleContact user2) {
            int out = 0;
            if (user1 == null || user1.name == null) {
                if (user2 != null && user2.name != null)
                    out = -1;
            } else if (user2 != null && user2.name != null) {
                out = String.CASE_INSENSITIVE_ORDER.compare(user1.name, user2.name);
            } else if (user1 != null && user1.name != null)
                out = 1;
            return out;
        }
    }

}
