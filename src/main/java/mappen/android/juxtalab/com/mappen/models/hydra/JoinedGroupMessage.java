/*
 * Group message of type 11 adding uid under its own name, a contact user ID under p_id and a push
 * token under p.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class JoinedGroupMessage extends AbstractGroupMessage {

    public String uid;

    @SerializedName("p_id")
    public String contactUserId;

    @SerializedName("p")
    public String pushToken;

    @Override
    public int getType() {
        return 11;
    }
}
