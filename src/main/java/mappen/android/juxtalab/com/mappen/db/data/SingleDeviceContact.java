/*
 * Stores one contact read from the device as a Room row in Device_Contact_Table, keyed by
 * record_id, with helpers that rebuild it from a Cursor or from ContentValues.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import mappen.android.juxtalab.com.mappen.db.DBEntity;

@Entity(tableName = SingleDeviceContact.TABLE_NAME)
public class SingleDeviceContact extends DBEntity{

    public final static String TABLE_NAME = "Device_Contact_Table";

    private static final long serialVersionUID = 1;

    /**
     * Persisted through suggestionAction as an ordinal, so reordering these constants changes what
     * the stored numbers mean.
     */
    public enum SuggestionAction {
        NONE,
        INVITE,
        IGNORE
    }



    @PrimaryKey( autoGenerate = false)
    @ColumnInfo(name = "record_id", index = true)
    @NonNull
    public String recordId;

    @ColumnInfo(name = "phone")
    public String phone;

    @ColumnInfo(name = "email")
    public String email;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "count")
    public int count;

    @ColumnInfo(name = "isSuggestion")
    public boolean isSuggestion = false;

    /**
     * Holds a SuggestionAction ordinal; new objects start at NONE, which is 0.
     */
    @ColumnInfo(name = "suggestion_action")
    public int suggestionAction = SuggestionAction.NONE.ordinal();

    @ColumnInfo(name = "type")
    public String type;






    /**
     * Reads only name, record_id, phone, email and isSuggestion, logging a debug line on each
     * call. count, suggestionAction and type keep their defaults: 0, NONE's ordinal and null.
     */
    public static SingleDeviceContact fromContentValues(ContentValues values){
        Log.d("SingleDeviceContact", "fromContentValues");
        SingleDeviceContact item = new SingleDeviceContact();
        if(values.containsKey("name"))
            item.name = values.getAsString("name");
        if(values.containsKey("record_id"))
            item.recordId = values.getAsString("record_id");
        if(values.containsKey("phone"))
            item.phone = values.getAsString("phone");
        if(values.containsKey("email"))
            item.email = values.getAsString("email");
        if(values.containsKey("isSuggestion"))
            item.isSuggestion = values.getAsBoolean("isSuggestion");
        return item;
    }


    /**
     * Booleans are stored as 0 or 1, and only 1 reads as true.
     */
    public static SingleDeviceContact fromCursor(Cursor cursor){

        // The cursor must be on a row and project all eight columns read below, since
        // getColumnIndex returns -1 for a missing one.
        SingleDeviceContact item = new SingleDeviceContact();
        item.isSuggestion = cursor.getInt(cursor.getColumnIndex("isSuggestion")) == 1;
        item.count = cursor.getInt(cursor.getColumnIndex("count"));
        item.suggestionAction = cursor.getInt(cursor.getColumnIndex("suggestion_action"));
        item.recordId = cursor.getString(cursor.getColumnIndex("record_id"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.phone = cursor.getString(cursor.getColumnIndex("phone"));
        item.email = cursor.getString(cursor.getColumnIndex("email"));
        item.type = cursor.getString(cursor.getColumnIndex("type"));

        return item;
    }



}
