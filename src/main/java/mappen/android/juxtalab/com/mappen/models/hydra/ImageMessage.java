/*
 * Timed image message of type 7 with a URL under l, a group and pixel dimensions. Its Integer
 * expiry stays null unless set, unlike ChatMessage's default of 0.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ImageMessage extends AbstractBasicTimedMessage {
    @SerializedName("l")
    public String url;
    @SerializedName("e")
    public Integer expiry;
    @SerializedName("g")
    public String groupId;
    @SerializedName("ih")
    public int imageHeight;
    @SerializedName("iw")
    public int imageWidth;

    @Override
    public int getType() {
        return 7;
    }
}
