/*
 * One entry of the aInfo array as decoded by Gson: an action under a, a user ID list under uIds
 * and a single user ID under uId.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatReadyPayload {
    @SerializedName("a")
    public String action;
    @SerializedName("uIds")
    public List<String> userIds;
    @SerializedName("uId")
    public String userId;
}
