/*
 * Message of type -1 that extends AbstractMessage directly, so it has no GUID. Its m key holds a
 * structured Payload rather than text, beside sender, action, user, token and media list fields.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ControlMessage extends AbstractMessage {
    @SerializedName("f")
    public String senderUserId;
    @SerializedName("m")
    public Payload payload;
    @SerializedName("x")
    public String clientAction;
    @SerializedName("uid")
    public String userId;
    @SerializedName("media")
    public List<MQTTMediaData> medias;
    @SerializedName("tk")
    public String token;

    @Override
    public int getType() {
        return -1;
    }
}
