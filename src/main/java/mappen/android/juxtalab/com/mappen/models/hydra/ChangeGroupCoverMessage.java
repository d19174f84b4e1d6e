/*
 * Group message of type 25 with a chat image under key l, while guid and cover serialize under
 * their own names.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ChangeGroupCoverMessage extends AbstractGroupMessage {

    @SerializedName("l")
    public String chatImage;
    public String guid;
    public String cover;

    @Override
    public int getType() {
        return 25;
    }
}
