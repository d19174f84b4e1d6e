/*
 * Group message of type 26 carrying the new name under key gname.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class ChangeGroupNameMessage extends AbstractGroupMessage {

    @SerializedName("gname")
    public String newName;

    @Override
    public int getType() {
        return 26;
    }
}
