/*
 * Message of type 13 that extends AbstractIdMessage directly and declares its own text, sender,
 * timestamp, school ID and user ID fields, each under a short JSON key.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class JoinedSchoolMessage extends AbstractIdMessage {
    @SerializedName("m")
    public String message;
    @SerializedName("f")
    public String senderUserId;
    @SerializedName("w")
    public double timestamp;
    @SerializedName("sid")
    public String schoolId;
    @SerializedName("uid")
    public String userId;

    @Override
    public int getType() {
        return 13;
    }
}
