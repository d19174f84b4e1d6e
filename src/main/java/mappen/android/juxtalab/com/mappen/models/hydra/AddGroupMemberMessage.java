/*
 * Group message with type code 22; uid is serialized under its own field name and contactUserId
 * under p_id.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class AddGroupMemberMessage extends AbstractGroupMessage {

    public String uid;

    @SerializedName("p_id")
    public String contactUserId;

    @Override
    public int getType() {
        return 22;
    }
}
