/*
 * Maps one event row of Event_Table through Room and through hand-written converters to and from
 * ContentValues and Cursor, and derives display data from the stored columns. Id lists are stored
 * as comma-separated text columns (userIdsTxt, viewedTxt, invitedTxt, blockedTxt). Each is parsed
 * on first access into its matching @Ignore array, which then acts as a cache; addUserId and
 * removeUserId change only that array. The address and coordinate getters read the placemark JSON
 * text first and fall back to the in-memory placemark object. Start times are epoch seconds:
 * getStartTime turns them into relative labels, and isImminent and isHappening test them against
 * the current time.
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

import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.DBEntity;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

import org.apache.commons.codec.binary.Base64;

@Entity(tableName = EventEntity.TABLE_NAME)
public class EventEntity  extends DBEntity implements Serializable,Comparable<EventEntity> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Event_Table";

    public EventEntity() {
    }

    @ColumnInfo(name = "name")
    public String name;
    /**
     * autoGenerate is false, so the caller must supply this id before insert, and row identity
     * rests entirely on it.
     */
    @ColumnInfo(index = true, name = "event_id")
    @PrimaryKey(autoGenerate = false) @NonNull
    public String eventId;
    /**
     * Epoch seconds, since getStartTime multiplies it by 1000 to build a Date; 0 means no start
     * time, for which getStartTime returns an empty string.
     */
    @ColumnInfo(name = "start_time")
    public long startTime = 0;
    @ColumnInfo(name = "end_time")
    public long endTime = 0;
    @ColumnInfo(name = "updated_time")
    public String lastUpdatedTime;
    @ColumnInfo(name = "owner_user_id")
    public String ownerUserId;
    @ColumnInfo(name = "am_i_going")
    public int iAmGoing;

    //=============
    //relation to user table
    //===================

    @ColumnInfo(name = "user_name_ids")
    public String nameUserIds;
    /**
     * Comma-separated user ids, parsed by getUserIds into userIds and rebuilt from an array with
     * toSaveString.
     */
    @ColumnInfo(name = "user_ids")
    public String userIdsTxt;
    /**
     * Filled lazily from userIdsTxt on first getUserIds call. Later changes to userIdsTxt are not
     * seen while this is non-null, and edits made here do not flow back to userIdsTxt.
     */
    @Ignore
    public String[] userIds = null; //extracted from the userIds
    @Ignore
    public String eventParentId;
    @ColumnInfo(name = "blocked_user_ids")
    public String blockedTxt;
    @Ignore
    public String[] blocked = null; //extracted from the blocked userIds

    @ColumnInfo(name = "viewed")
    public String viewedTxt;
    @Ignore
    public String[] viewed = null; //extracted from the viewid by userIds


    @Ignore
    public String[] comments = null;
    @ColumnInfo(name = "hidden")
    public int hidden;

    //cheers
    @Ignore
    public User[] cheeredUsers;
    @Ignore
    public int cheeredCount;
    //going
    @Ignore
    public User[] users;
    //the invited users
    @Ignore
    public String[] invited = null;
    @ColumnInfo(name = "event_invited")
    public String invitedTxt;

    //for json transform
    @ColumnInfo(name = "place_mark")
    public String placemarkTxt;
    @ColumnInfo(name = "sponsored_by")
    public String sponsoredBy;
    /**
     * Starts at -1, so an event built by fromContentValues without this key keeps -1 rather than
     * 0.
     */
    @ColumnInfo(name = "is_sponsored")
    public int isSponsored = -1;
    @ColumnInfo(name = "interested")
    public int interested;

    @Ignore
    public String cover;
    /**
     * Not persisted and the only key compareTo uses, so it must be set on every event before
     * sorting.
     */
    @Ignore
    public double distanceFromMe;
    @Ignore
    public User user;

    /**
     * Used by the address and coordinate getters only when placemarkTxt is empty.
     */
    @Ignore
    public PlaceMark placemark;

    public static EventEntity fromContentValues(ContentValues values) {
        Log.d("EventEntity", "EventEntity fromContentValues" + values);
        EventEntity event = new EventEntity();
        if (values.containsKey("name")) {
            event.name = values.getAsString("name");
        }
        if (values.containsKey("event_id")) {
            event.eventId = values.getAsString("event_id");
        }
        if (values.containsKey("start_time")) {
            event.startTime = values.getAsLong("start_time");
        }
        if (values.containsKey("end_time")) {
            event.endTime = values.getAsLong("end_time");
        }
        if (values.containsKey("updated_time")) {
            event.lastUpdatedTime = values.getAsString("updated_time");
        }
        if (values.containsKey("owner_user_id")) {
            event.ownerUserId = values.getAsString("owner_user_id");
        }
        if (values.containsKey("am_i_going")) {
            event.iAmGoing = values.getAsInteger("am_i_going");
        }
        if (values.containsKey("user_name_ids")) {
            event.nameUserIds = values.getAsString("user_name_ids");
        }
        if (values.containsKey("user_ids")) {
            event.userIdsTxt = values.getAsString("user_ids");
        }
        if (values.containsKey("blocked_user_ids")) {
            event.blockedTxt = values.getAsString("blocked_user_ids");
        }
        if (values.containsKey("viewed")) {
            event.viewedTxt = values.getAsString("viewed");
        }
        if (values.containsKey("place_mark")) {
            event.placemarkTxt = values.getAsString("place_mark");
        }
        if (values.containsKey("event_invited")) {
            event.invitedTxt = values.getAsString("event_invited");
        }
        if (values.containsKey("is_sponsored")) {
            event.isSponsored = values.getAsInteger("is_sponsored");
        }
        if (values.containsKey("interested")) {
            event.interested = values.getAsInteger("interested");
        }
        if (values.containsKey("sponsored_by")) {
            event.sponsoredBy = values.getAsString("sponsored_by");
        }
        return event;
    }

    public static ContentValues _toContentValue(EventEntity event) {
        ContentValues cv = new ContentValues();
        if (event != null) {
            cv.put("name", event.name);
            cv.put("event_id", event.eventId);
            cv.put("start_time", event.startTime);
            cv.put("end_time", event.endTime);
            cv.put("updated_time", event.lastUpdatedTime);
            cv.put("owner_user_id", event.ownerUserId);
            cv.put("am_i_going", event.iAmGoing);

            cv.put("user_name_ids", event.nameUserIds);
            cv.put("user_ids", event.userIdsTxt);
            cv.put("blocked_user_ids", event.blockedTxt);
            cv.put("place_mark", event.placemarkTxt);
            cv.put("viewed", event.viewedTxt);
            cv.put("event_invited", event.invitedTxt);
            cv.put("is_sponsored", event.isSponsored);
            cv.put("interested", event.interested);
            cv.put("sponsored_by", event.sponsoredBy);
        }
        return cv;
    }

    /**
     * The cursor must already be positioned on a row, and its projection must contain every column
     * named here.
     */
    public static EventEntity fromCursor(Cursor cursor) {
        EventEntity eventEntity = new EventEntity();
        eventEntity.name = cursor.getString(cursor.getColumnIndex("name"));
        eventEntity.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        eventEntity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        eventEntity.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        eventEntity.lastUpdatedTime = cursor.getString(cursor.getColumnIndex("updated_time"));
        eventEntity.ownerUserId = cursor.getString(cursor.getColumnIndex("owner_user_id"));
        eventEntity.iAmGoing = cursor.getInt(cursor.getColumnIndex("am_i_going"));

        eventEntity.nameUserIds = cursor.getString(cursor.getColumnIndex("user_name_ids"));
        eventEntity.userIdsTxt = cursor.getString(cursor.getColumnIndex("user_ids"));
        eventEntity.blockedTxt = cursor.getString(cursor.getColumnIndex("blocked_user_ids"));
        eventEntity.viewedTxt = cursor.getString(cursor.getColumnIndex("viewed"));
        eventEntity.placemarkTxt = cursor.getString(cursor.getColumnIndex("place_mark"));
        eventEntity.invitedTxt = cursor.getString(cursor.getColumnIndex("event_invited"));
        eventEntity.isSponsored = cursor.getInt(cursor.getColumnIndex("is_sponsored"));
        eventEntity.interested = cursor.getInt(cursor.getColumnIndex("interested"));
        eventEntity.sponsoredBy = cursor.getString(cursor.getColumnIndex("sponsored_by"));

        return eventEntity;
    }

    /**
     * Parses placemarkTxt JSON on every call, preferring it over the placemark object; returns an
     * empty string when neither source exists.
     */
    public String getFullAddress() {
        String address = "";
        if(!TextUtils.isEmpty(placemarkTxt)) {
            PlaceMark plmk = MappenContextWrapper.readValue(placemarkTxt, PlaceMark.class);
            address = plmk.getAddressWithName();
        } else if (placemark != null){
            address = placemark.getAddressWithName();
        }
        return address;
    }


    /**
     * Same source precedence as getFullAddress, but uses the city-less form of the address.
     */
    public String getShortAddress() {
        String address = "";
        if(!TextUtils.isEmpty(placemarkTxt)) {
            PlaceMark plmk = MappenContextWrapper.readValue(placemarkTxt, PlaceMark.class);
            Log.d("EventEntity","placemark:"+plmk);
            address = plmk.getAddressWithoutCity();
        } else if(placemark != null){
            Log.d("EventEntity","placemark:"+placemark);
            address = placemark.getAddressWithoutCity();
        }
        return address;
    }

    public String getAddress() {
        String address = "";
        if(!TextUtils.isEmpty(placemarkTxt)) {
            PlaceMark plmk = MappenContextWrapper.readValue(placemarkTxt, PlaceMark.class);
            Log.d("EventEntity","placemark:"+plmk);
            address = plmk.getAddress();
        } else if(placemark != null){
            Log.d("EventEntity","placemark:"+placemark);
            address = placemark.getAddress();
        }
        return address;
    }

    public String getAddressName() {
        String address = "";
        if(!TextUtils.isEmpty(placemarkTxt)) {
            PlaceMark plmk = MappenContextWrapper.readValue(placemarkTxt, PlaceMark.class);
            address = plmk.name;
        } else if(placemark != null){
            address = placemark.name;
        }
        return address;
    }

    /**
     * Returns null when neither placemarkTxt nor placemark is set, so callers must check before
     * using the position.
     */
    public LatLng getLatLng(){
        LatLng result = null;
        if(!TextUtils.isEmpty(placemarkTxt)) {
            PlaceMark plmk = MappenContextWrapper.readValue(placemarkTxt, PlaceMark.class);
            result = new LatLng(plmk.lat,plmk.lon);
        } else if(placemark != null){
            result = new LatLng(placemark.lat, placemark.lon);
        }
        return result;
    }

    public String getEventNameWithTime() {
        StringBuilder sb = new StringBuilder();
        if(TextUtils.isEmpty(name)) {
            if(!TextUtils.isEmpty(getAddressName())) {
                sb.append(getAddressName());
            }
        }
        else {
            sb.append(name);
        }

        if(!TextUtils.isEmpty(getStartTime(startTime))) {
            sb.append(" ");
            sb.append("@").append(getStartTime(startTime));
        }
        return sb.toString();
    }

    public boolean isImminent() {
        // Seconds until start, with now converted from the divided-by-1000 clock value. Any start
        // under four hours ahead counts, past starts included, so diff -600 gives true.
        double timeDiff = startTime - TimeUtil.getCurrentGMTTime() / 1000;
        if(timeDiff < 4 * 3600) {
            return true;
        }
        return false;
    }

    public boolean isHappening() {
        double timeDiff = startTime - TimeUtil.getCurrentGMTTime() / 1000;
        Log.d("EventPager", "time diff:"+ timeDiff);
        // True for diff in [-4h, +1h): from one hour before start to four hours after. Started 2 h
        // ago gives -7200, true; starting in 90 min gives 5400, false.
        if(timeDiff < 1 * 3600 && timeDiff >= -4*3600) {
            return true;
        }
        return false;
    }

    public String getEventLink() {
        StringBuilder sb = new StringBuilder();
        // A fixed prefix followed by the Base64 form of the event id.
        sb.append("link.example/e/").append(encodeEvenId());
        return sb.toString();
    }

    public String encodeEvenId(){
        // Base64 of the id's bytes in the platform default charset. decodeEvenId reverses this for
        // the string passed in, not for the field.
        byte[] encodedBytes = Base64.encodeBase64(eventId.getBytes());
        return new String(encodedBytes);
    }

    public String decodeEvenId(String eventId){
        byte[] decodedBytes = Base64.decodeBase64(eventId.getBytes());
        return new String(decodedBytes);
    }


    /**
     * Returns "" when startTime is 0. The branches are checked from furthest to nearest: after
     * tomorrow 23:59, tomorrow, after 17:00 today and more than 1 h away ("tonight"), more than 1 h
     * away, within the hour (minutes rounded up), otherwise started.
     */
    public static String getStartTime(long startTime) {
        StringBuilder sb = new StringBuilder();
        if (startTime != 0) {
            Log.d("EventEntity", "current time:" + TimeUtil.getCurrentGMTTime()/1000);
            Log.d("EventEntity", "event time:"+startTime);
            // Seconds until start; negative once the event has begun.
            double diff = startTime - TimeUtil.getCurrentGMTTime()/1000;
            Log.d("EventEntity", "time diff:"+diff);

            // Today at 17:00 local time, with seconds and milliseconds kept from now. dayDiff is
            // the seconds from now until then and is negative after 17:00.
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.set(Calendar.HOUR_OF_DAY, 17);
            cal.set(Calendar.MINUTE, 0);
            // This pattern is used only for the log lines below.
            SimpleDateFormat sdft = new SimpleDateFormat("dd MM/dd @h:mm aa");
            Log.d("EventEntity", "today time:"+ sdft.format(cal.getTime()));
            double dayDiff = cal.getTimeInMillis()/1000 - TimeUtil.getCurrentGMTTime() / 1000;
            Log.d("EventEntity", "day diff:"+dayDiff);

            // nightDiff: seconds from now until 23:59 today.
            Calendar tonight = new GregorianCalendar();
            tonight.setTime(new Date());
            tonight.set(Calendar.HOUR_OF_DAY, 23);
            tonight.set(Calendar.MINUTE, 59);
            Log.d("EventEntity", "tonight time:"+ sdft.format(tonight.getTime()));
            double nightDiff = tonight.getTimeInMillis()/1000 - TimeUtil.getCurrentGMTTime() / 1000;
            Log.d("EventEntity", "night diff:"+nightDiff);

            // tomorrowDiff: seconds until 23:59 tomorrow; add rolls the date over month and year
            // ends.
            Calendar tomorrow = new GregorianCalendar();
            tomorrow.setTime(new Date());
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 23);
            tomorrow.set(Calendar.MINUTE, 59);
            double tomorrowDiff = tomorrow.getTimeInMillis()/1000 - TimeUtil.getCurrentGMTTime() / 1000;

            Log.d("EventEntity", "tomorrow time:"+ sdft.format(tomorrow.getTime()));
            Log.d("EventEntity", "tomorrow diff:"+tomorrowDiff);

            // Worked example at 15:00. An event at 20:00 gives diff 18000, nightDiff 32340 and
            // dayDiff 7200, so it takes the tonight branch. An event at 16:30 gives diff 5400 and
            // falls to the today branch. An event at 15:40 gives diff 2400 and prints begins 40
            // min via ceil(2400/60).
            Date date = new Date(startTime * 1000);
            if(diff > tomorrowDiff) {
                //more than tomorrow, show only date
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd @h:mm aa");
                sb.append(sdf.format(date));
            }else if(diff > nightDiff) {
                //more than tonight show tomorrow
                SimpleDateFormat sdf = new SimpleDateFormat(" @h:mm aa");
                sb.append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.tomorrow))
                        .append(sdf.format(date));
            }else if(diff > Math.max(dayDiff, 1 * 3600)) {
                //more than today show tonight, unless within the hour
                SimpleDateFormat sdf = new SimpleDateFormat(" @h:mm aa");
                // Also reached after 17:00: dayDiff is then negative, so Math.max leaves the
                // one-hour limit, and any event more than an hour away before 23:59 gets the
                // tonight text.
                sb.append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.tonight))
                        .append(sdf.format(date));
            }else if(diff > 1 * 3600) { //more than 1 hour, show start time
                //this event is for today
                SimpleDateFormat sdf = new SimpleDateFormat(" @h:mm aa");
                sb.append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.today))
                        .append(sdf.format(date));
            } else if(diff > 0) {
                //happening soon
                sb.append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.begins)).append(" ")
                        .append((int)Math.ceil(diff / 60) ).append(" ").append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.min));
            } else {   // already started
                // Covers diff of 0 or less, meaning the start time has been reached.
                sb.append(ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.happening_now) );
            }
        }
        return sb.toString();
    }

    /**
     * Never returns null, since getArrayString gives an empty array for null text. The cached
     * array is returned itself, so callers share it.
     */
    public String[] getUserIds() {
        if (userIds == null) {
            userIds = getArrayString(userIdsTxt);
        }
        return userIds;
    }

    /**
     * Same lazy parse-and-cache pattern as getUserIds, here for viewedTxt; getInvited and
     * getBlocked follow it too.
     */
    public String[] getViewed() {
        if (viewed == null) {
            viewed = getArrayString(viewedTxt);
        }
        return viewed;
    }

    public String[] getInvited() {
        if (invited == null) {
            invited = getArrayString(invitedTxt);
        }
        return invited;
    }

    public String[] getBlocked() {
        if (blocked == null) {
            blocked = getArrayString(blockedTxt);
        }
        return blocked;
    }

    /**
     * Copies into an array one longer and appends without checking for duplicates, so adding an id
     * already present lists it twice.
     */
    public void addUserId(String userId) {
        String[] oldUserIds = getUserIds();
        Log.d("EventEntity", "old users:" + oldUserIds.length);
        String[] newUserIds = new String[oldUserIds.length + 1];
        for (int i = 0; i < oldUserIds.length; i++) {
            newUserIds[i] = oldUserIds[i];
        }
        newUserIds[oldUserIds.length] = userId;
        this.userIds = newUserIds;
        Log.d("EventEntity", "new users:" + this.userIds.length);
    }

    /**
     * Builds an array without every occurrence of userId; all other non-null ids are kept.
     */
    public void removeUserId(String userId) {
        String[] oldUserIds = getUserIds();
        Log.d("EventEntity", "old users:" + oldUserIds.length);
        // With no ids the method leaves userIds as it is.
        if(oldUserIds.length > 0) {
            String[] newUserIds = new String[oldUserIds.length];
            int index = 0;
            for (int i = 0; i < oldUserIds.length; i++) {
                if (oldUserIds[i] != null && !oldUserIds[i].equals(userId)) {
                    newUserIds[index] = oldUserIds[i];
                    index++;
                }
            }
            // Trims to the number kept. For ["a","b","a"] with "a" removed, index ends at 1,
            // giving ["b"].
            this.userIds = Arrays.copyOf(newUserIds, index);
        }
    }

    /**
     * Strips every space, then splits on commas; null, empty or spaces-only text gives an empty
     * array. For example " a, b," becomes "a,b," and then ["a","b"], because split drops trailing
     * empty strings, while a leading comma would yield an empty first element.
     */
    private String[] getArrayString(String arrayTxt) {
        String[] result;
        if (arrayTxt == null) {
            result = new String[0];
        } else {
            String tmp = arrayTxt.replace(" ", "");
            if (TextUtils.isEmpty(tmp)) {
                result = new String[0];
            } else {
                result = tmp.split(",");
            }
        }

        return result;
    }

    /**
     * Inverse of getArrayString: joins with commas and no spaces, so ["a","b"] gives "a,b" and an
     * empty array gives an empty string. ids must not be null.
     */
    public String toSaveString(String[] ids) {
        StringBuilder stringBuilder = new StringBuilder();
        if (ids.length > 0) {
            stringBuilder.append(ids[0]);
        }
        for (int i = 1; i < ids.length; i++) {
            stringBuilder.append(",");
            stringBuilder.append(ids[i]);
        }
        return stringBuilder.toString();
    }

    /**
     * Orders by distance, nearest first.
     */
    @Override
    public int compareTo(@NonNull EventEntity other) {
        return Double.compare(distanceFromMe, other.distanceFromMe);
    }

    @Override
    public String toString() {
        // Debug text for logging; the owner user's id, name and placemark are appended only when
        // user is set.
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(eventId)
                .append("distanceFrom").append(distanceFromMe)
                .append(" name:").append(name)
                .append(" start:").append(startTime)
                .append(" end:").append(endTime)
                .append(" owner:").append(ownerUserId)
                .append(" goingCount:")
                .append(" nameUserIds:").append(nameUserIds)
                .append(" userIds:").append(userIdsTxt)
                .append(" viewed:").append(viewedTxt)
                .append(" blocked:").append(blockedTxt)
                .append(" invitedtext:").append(invitedTxt)
                .append(" placemark:").append(placemarkTxt);
        if (user != null) {
            sb.append("user id").append(user.userId)
                    .append("user name").append(user.name);
            if (user.location != null) {
                sb.append(" placemark:").append(user.location.placemark);
            }
        }
        return sb.toString();
    }

}
