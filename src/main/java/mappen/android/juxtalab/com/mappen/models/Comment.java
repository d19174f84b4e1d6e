package mappen.android.juxtalab.com.mappen.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A plan comment, also the type-0 MQTT message; the short JSON keys are those of CommentMessage.
 * Type 0 is a user's comment, 1 to 6 are the plan changes written locally.
 */
public class Comment extends BaseMessage implements Parcelable {

    @SerializedName("t")
    public int type;

    @SerializedName("e")
    public String eventId;

    @SerializedName("m")
    public String message;

    /**
     * Seconds.
     */
    @SerializedName("w")
    public double timeStamp;

    @SerializedName("u")
    public String commentGUID;

    @SerializedName("n")
    public String senderUserName;

    @SerializedName("f")
    public String senderUserId;

    @SerializedName("i")
    public String senderUserProfile;

    public Comment() {
    }

    protected Comment(Parcel in) {
        type = in.readInt();
        eventId = in.readString();
        message = in.readString();
        timeStamp = in.readDouble();
        commentGUID = in.readString();
        senderUserName = in.readString();
        senderUserId = in.readString();
        senderUserProfile = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(eventId);
        dest.writeString(message);
        dest.writeDouble(timeStamp);
        dest.writeString(commentGUID);
        dest.writeString(senderUserName);
        dest.writeString(senderUserId);
        dest.writeString(senderUserProfile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
