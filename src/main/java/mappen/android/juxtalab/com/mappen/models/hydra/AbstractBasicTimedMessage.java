/*
 * Adds a timestamp to basic messages, plus amfs and to, which default to 0 and the empty string.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public abstract class AbstractBasicTimedMessage extends AbstractBasicMessage {
    /**
     * Subclass toString methods treat this as seconds and multiply it by 1000.
     */
    @SerializedName("w")
    public double timestamp;
    @SerializedName("amfs")
    public Integer amfs = 0;
    @SerializedName("to")
    public String to = "";
}
