/*
 * Maps a comment onto a Room table and moves its eight columns between the Comment model, this
 * entity, ContentValues and Cursor rows. Each converter uses the same column keys, though the
 * model's field names differ, for example commentGUID becomes comment_id and senderUserId becomes
 * sender_id. fromCursor returns a Comment rather than an entity, so reads from a cursor skip this
 * class entirely.
 */
package mappen.android.juxtalab.com.mappen.db.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.db.DBEntity;
import mappen.android.juxtalab.com.mappen.models.Comment;

@Entity(tableName = CommentEntity.TABLE_NAME)
public class CommentEntity extends DBEntity implements Serializable {

    public static final String TABLE_NAME = "Comment_Table";
    private static final long serialVersionUID=1L;

    @NonNull
    @ColumnInfo(name = "comment_id")
    @PrimaryKey(autoGenerate = false)
    public String commentId;

    @ColumnInfo(name = "event_id")
    public String eventId;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "sender_id")
    public String senderId;

    @ColumnInfo(name = "sender_name")
    public String senderName;

    @ColumnInfo(name = "sender_profile")
    public String senderProfile;

    /**
     * Filled from Comment.timeStamp. The constructor's explicit cast to long drops any fractional
     * part that value may carry.
     */
    @ColumnInfo(name = "comment_created")
    public long created;

    @ColumnInfo(name = "comment_type")
    public int type;


    public CommentEntity(){

    }


    /**
     * Copies each model field into its matching column field. The comment passed in must not be
     * null.
     */
    public CommentEntity(final Comment comment) {
        this.commentId = comment.commentGUID;
        this.eventId = comment.eventId;
        this.message = comment.message;
        this.senderId = comment.senderUserId;
        this.senderName = comment.senderUserName;
        this.senderProfile = comment.senderUserProfile;
        this.created = (long) comment.timeStamp;
        this.type = comment.type;

    }


    /**
     * This overload writes every column from this entity, including comment_type.
     */
    public static ContentValues _toContentValue(final CommentEntity comment){
        final ContentValues cv = new ContentValues();
        cv.put("comment_id", comment.commentId);
        cv.put("event_id", comment.eventId);
        cv.put("message", comment.message);
        cv.put("sender_id", comment.senderId);
        cv.put("sender_name", comment.senderName);
        cv.put("sender_profile", comment.senderProfile);
        cv.put("comment_created", comment.created);
        cv.put("comment_type", comment.type);
        return cv;
    }


    /**
     * Builds the row straight from the model without making an entity. timeStamp is put uncast
     * here, so the stored value keeps the declared type of Comment.timeStamp, whereas the
     * constructor casts it to long.
     */
    public static ContentValues _toContentValue(final Comment comment){
        final ContentValues cv = new ContentValues();
        cv.put("comment_id", comment.commentGUID);
        cv.put("event_id", comment.eventId);
        cv.put("message", comment.message);
        cv.put("sender_id", comment.senderUserId);
        cv.put("sender_name", comment.senderUserName);
        cv.put("sender_profile", comment.senderUserProfile);
        cv.put("comment_created", comment.timeStamp);
        cv.put("comment_type", comment.type);
        return cv;
    }


    /**
     * Only keys that are present are copied, so missing ones leave null strings and zero for
     * created and type. A null ContentValues gives an empty entity.
     */
    public static CommentEntity fromContentValues(final ContentValues values) {
        Log.d("User", "fromContentValues:"+values);
        final CommentEntity comment = new CommentEntity();
        if (values != null) {
            if (values.containsKey("comment_id")) {
                comment.commentId = values.getAsString("comment_id");
            }

            if (values.containsKey("event_id")) {
                comment.eventId = values.getAsString("event_id");
            }

            if (values.containsKey("message")) {
                comment.message = values.getAsString("message");
            }

            if (values.containsKey("sender_id")) {
                comment.senderId = values.getAsString("sender_id");
            }

            if (values.containsKey("sender_profile")) {
                comment.senderProfile = values.getAsString("sender_profile");
            }

            if (values.containsKey("sender_name")) {
                comment.senderName = values.getAsString("sender_name");
            }

            if (values.containsKey("comment_created")) {
                comment.created = values.getAsLong("comment_created");
            }

            if (values.containsKey("comment_type")) {
                // The Integer from getAsInteger is unboxed into the int field.
                comment.type = values.getAsInteger("comment_type");
            }
        }
        return comment;
    }


    /**
     * The cursor must be on a row and must include all eight columns. Each column is read into the
     * Comment field with the matching name.
     */
    public static Comment fromCursor(Cursor cursor){
        final Comment comment = new Comment();
        comment.commentGUID = cursor.getString(cursor.getColumnIndex("comment_id"));
        comment.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        comment.senderUserId = cursor.getString(cursor.getColumnIndex("sender_id"));
        comment.senderUserName = cursor.getString(cursor.getColumnIndex("sender_name"));
        comment.senderUserProfile = cursor.getString(cursor.getColumnIndex("sender_profile"));
        comment.message = cursor.getString(cursor.getColumnIndex("message"));
        comment.timeStamp = cursor.getLong(cursor.getColumnIndex("comment_created"));
        comment.type = cursor.getInt(cursor.getColumnIndex("comment_type"));
        return comment;
    }

}
