/*
 * Base for sender-attributed messages, holding text, sender ID, name, profile URL, phone and a
 * blocked flag, each mapped by Gson to a one-letter JSON key.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public abstract class AbstractBasicMessage extends AbstractIdMessage {
    @SerializedName("i")
    public String profileUrl;
    @SerializedName("n")
    public String senderName;
    @SerializedName("f")
    public String senderUserId;
    @SerializedName("m")
    public String message;
    @SerializedName("b")
    public boolean isSenderBlocked;
    @SerializedName("p")
    public String phone;
}
