/*
 * Timed basic message of type 21 carrying a link under key l.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class DeepLinkMessage extends AbstractBasicTimedMessage {
    @SerializedName("l")
    public String link;

    @Override
    public int getType() {
        return 21;
    }
}
