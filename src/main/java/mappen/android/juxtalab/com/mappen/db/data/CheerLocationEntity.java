/*
 * Maps a cheer tied to a location onto a Room table and converts it to and from ContentValues and
 * Cursor rows under the same four column names that the @ColumnInfo annotations declare. Only
 * cheerId, placemark, senderId and cheeredTime are stored. The display helpers turn the stored
 * placemark string into a PlaceMark and build a coloured "Cheer … at …" line from it.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

@Entity(tableName = CheerLocationEntity.TABLE_NAME)
public class CheerLocationEntity {

    public static final String TABLE_NAME = "Cheer_Location_Table";
    private static final long serialVersionUID=1L;

    @NonNull
    @ColumnInfo(name = "cheer_location_id")
    @PrimaryKey(autoGenerate = false)
    public String cheerId;

    /**
     * Stored as a string and parsed into a PlaceMark only when getShortAddress runs.
     */
    @ColumnInfo(name = "place_mark")
    public String placemark;

    /**
     * name, profile and initials are not columns, so none of the converters below read or fill
     * them.
     */
    @Ignore
    public String name;

    @ColumnInfo(name = "sender_id")
    public String senderId;

    @Ignore
    public String profile;

    //NO DB
    @Ignore
    public String initials;

    /**
     * Holds seconds, because getCheerText multiplies it by 1000 to get milliseconds; the default
     * of 0 formats as the epoch.
     */
    @ColumnInfo(name = "cheered_time")
    public long cheeredTime=0;

    public CheerLocationEntity(){

    }



    /**
     * Copies only the keys that are present, so a null or empty ContentValues gives an entity with
     * null strings and cheeredTime 0.
     */
    public static CheerLocationEntity fromContentValues(final ContentValues values) {
        Log.d(CheerLocationEntity.class.getSimpleName(),"fromContentValues:"+values);
        final CheerLocationEntity cheer = new CheerLocationEntity();
        if (values != null) {
            if (values.containsKey("cheer_location_id")) {
                cheer.cheerId = values.getAsString("cheer_location_id");
            }
            if (values.containsKey("place_mark")) {
                cheer.placemark = values.getAsString("place_mark");
            }
            if (values.containsKey("sender_id")) {
                cheer.senderId = values.getAsString("sender_id");
            }
            if (values.containsKey("cheered_time")) {
                cheer.cheeredTime = values.getAsLong("cheered_time");
            }
        }
        return cheer;
    }

    /**
     * Writes the same four keys that fromContentValues reads, so the two round-trip.
     */
    public static ContentValues _toContentValue(final CheerLocationEntity cheer){
        final ContentValues cv = new ContentValues();
        cv.put("cheer_location_id", cheer.cheerId);
        cv.put("place_mark", cheer.placemark);
        cv.put("cheered_time", cheer.cheeredTime);
        cv.put("sender_id", cheer.senderId);
        return cv;
    }

    /**
     * The cursor must already be on a row and must include all four columns.
     */
    public static CheerLocationEntity fromCursor(Cursor cursor){
        final CheerLocationEntity cheer = new CheerLocationEntity();
        cheer.cheerId = cursor.getString(cursor.getColumnIndex("cheer_location_id"));
        cheer.placemark = cursor.getString(cursor.getColumnIndex("place_mark"));
        cheer.senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
        cheer.cheeredTime = cursor.getLong(cursor.getColumnIndex("cheered_time"));
        return cheer;
    }

    /**
     * For the address "Main St" this builds "Cheer Main St at 3:05 PM" and colours characters 5 to
     * 12, which are the space after "Cheer" and the seven address letters. getShortAddress is
     * called twice, so the placemark is parsed twice.
     */
    public SpannableString getCheerText(){
        Log.d("EventEntityss", "cheeredTime:"+cheeredTime);
        // Formats with the device's default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("h:mm a");
        Date date = new Date(cheeredTime*1000L );
        String value="Cheer "+getShortAddress()+" at "+dateFormat.format(date);
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ManagerFactory.getSharedContext()
                .getAndroidContext(), R.color.pink_end)),5,5+getShortAddress().length()+1,0);
        return spannableString;
    }

    /**
     * Returns an empty string when placemark is null or empty, so getCheerText then colours only
     * the space.
     */
    public String getShortAddress(){
        String shortAddress="";
        if(!TextUtils.isEmpty(placemark)){
            PlaceMark plmk = MappenContextWrapper.readValue(placemark, PlaceMark.class);
            Log.d("EventEntityss", "placemark:"+plmk);
            shortAddress = plmk.getAddressWithoutCity();
        }
        return shortAddress;
    }
}
