/*
 * Adds a message GUID under key u to AbstractMessage; getType returns the inherited type field,
 * which subclasses replace with fixed codes.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class AbstractIdMessage extends AbstractMessage {
    @SerializedName("u")
    public String messageGuid;

    @Override
    public int getType() {
        return type;
    }
}
