/*
 * Holds one named string setting per row of Local_Setting_Table, with conversion to and from
 * ContentValues. Unlike the other entities here, it neither extends DBEntity nor implements
 * Serializable.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.util.Log;

@Entity(tableName = LocalSetting.TABLE_NAME)
public class LocalSetting {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Local_Setting_Table";

    public LocalSetting() {
    }

    /**
     * The name is the primary key, so each setting name holds exactly one value.
     */
    @ColumnInfo(name = "name", index = true)
    @PrimaryKey(autoGenerate = false) @NonNull
    public String name;
    @ColumnInfo(name = "value")
    public String value;


    /**
     * Keys missing from values leave the matching field null.
     */
    public static LocalSetting fromContentValues(ContentValues values) {
        Log.d("LocalSetting", "fromContentValues");
        LocalSetting setting = new LocalSetting();
        if (values.containsKey("name")) {
            setting.name = values.getAsString("name");
        }
        if (values.containsKey("value")) {
            setting.value = values.getAsString("value");
        }

        return setting;
    }

    /**
     * Uses the same column names fromContentValues reads, so its output round-trips into an equal
     * setting.
     */
    public static ContentValues getContentValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("setting name:").append(name)
                .append(" setting value:").append(value);
        return sb.toString();
    }

}
