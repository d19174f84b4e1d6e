/*
 * Timed message of type 6 with a group and a primitive expiry, which is 0 when unset and never
 * null.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ImagePlaceholderMessage extends AbstractBasicTimedMessage {
    @SerializedName("e")
    public int expiry;
    @SerializedName("g")
    public String groupId;

    @Override
    public int getType() {
        return 6;
    }
}
