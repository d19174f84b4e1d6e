/*
 * Stores a named phrase with an image, placemark JSON and a caller-given int type, built from a
 * PlanSuggestion, from ContentValues or from a Cursor. _toContentValue writes these fields back
 * out under the same column names, adding the id.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.DBEntity;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;

@Entity(tableName = Phrase.TABLE_NAME)
public class Phrase extends DBEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "phrase";

    public Phrase() {
    }
    @ColumnInfo(index = true, name = "_id")
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "image")
    public String image;
    @ColumnInfo(name = "place_mark")
    public String placeMark; //json format of the place mark
    @ColumnInfo(name = "type")
    public int type;

    /**
     * The placemark is serialized to JSON only when present; otherwise placeMark stays null. type
     * is taken from the argument, not from the suggestion.
     */
    public static Phrase fromPlanSuggestion(PlanSuggestion request, int type){
        Phrase phrase = new Phrase();
        phrase.image = request.img;
        phrase.name = request.name;
        if(request.placemark != null) {
            phrase.placeMark = MappenContextWrapper.toJSON(request.placemark);
        }
        phrase.type = type;
        return phrase;
    }

    /**
     * The _id key is not read, so the result always has id 0 even when values carry one.
     */
    public static Phrase fromContentValues(ContentValues values) {
        Phrase recent = new Phrase();
        if (values.containsKey("name")) {
            recent.name = values.getAsString("name");
        }
        if (values.containsKey("image")) {
            recent.image = values.getAsString("image");
        }
        if (values.containsKey("place_mark")) {
            recent.placeMark = values.getAsString("place_mark");
        }
        if (values.containsKey("type")) {
            recent.type = values.getAsInteger("type");
        }
        return recent;
    }

    /**
     * Writes _id as well, including 0 for a phrase not yet stored; unlike fromContentValues it
     * expects recent to be non-null.
     */
    public static  ContentValues _toContentValue(Phrase recent) {
        ContentValues cv = new ContentValues();
        cv.put("_id", recent.id);
        cv.put("name", recent.name);
        cv.put("image", recent.image);
        cv.put("place_mark", recent.placeMark);
        cv.put("type", recent.type);
        return cv;
    }

    /**
     * The cursor must be positioned on a row whose projection includes _id and each column read
     * here.
     */
    public static Phrase fromCursor(Cursor cursor) {
        Phrase recent = new Phrase();
        recent.id = cursor.getInt(cursor.getColumnIndex("_id"));
        recent.name = cursor.getString(cursor.getColumnIndex("name"));
        recent.image = cursor.getString(cursor.getColumnIndex("image"));
        recent.placeMark = cursor.getString(cursor.getColumnIndex("place_mark"));
        recent.type = cursor.getInt(cursor.getColumnIndex("type"));
        return recent;
    }

}
