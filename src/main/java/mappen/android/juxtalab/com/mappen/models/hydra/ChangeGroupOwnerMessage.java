/*
 * Group message of type 27 carrying a user ID under key uid.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ChangeGroupOwnerMessage extends AbstractGroupMessage {

    @SerializedName("uid")
    public String uid;

    @Override
    public int getType() {
        return 27;
    }
}
