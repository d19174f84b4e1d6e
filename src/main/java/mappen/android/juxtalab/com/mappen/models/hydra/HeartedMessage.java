/*
 * Untimed basic message of type 3 with a contact ID under p_id, a group under g, and two text
 * constants naming a message or a photo.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class HeartedMessage extends AbstractBasicMessage {

    public static final String MESSAGE = "your message";
    public static final String PHOTO = "your photo";

    @SerializedName("p_id")
    public String contactUserId;
    @SerializedName("g")
    public String groupId;

    @Override
    public int getType() {
        return 3;
    }
}
