/*
 * Base for group-event messages carrying group, sender and message IDs, with an optional JSON
 * array text of user IDs under m_rpl that getIds parses once and caches.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractGroupMessage extends AbstractIdMessage {
    @SerializedName("m")
    public String message;
    @SerializedName("f")
    public String senderUserId;
    @SerializedName("w")
    public double timestamp;
    @SerializedName("g")
    public String groupId;
    @SerializedName("n")
    public String senderName;
    @SerializedName("i")
    public String messageId;

    @SerializedName("m_rpl")
    public String dataArray;

    private List<String> mUserId = null;

    /**
     * Returns the cached list after the first call, so later changes to dataArray are not seen.
     * Null or empty text gives an empty list, and ["u1","u2"] gives [u1, u2].
     */
    public List<String> getIds() {
        if (mUserId == null) {
            mUserId = new ArrayList<>();

            if (!TextUtils.isEmpty(dataArray)) {
                try {
                    JSONArray payloads = new JSONArray(dataArray);
                    for (int i = 0; i < payloads.length(); i++) {
                        this.mUserId.add(payloads.getString(i));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return this.mUserId;
    }
}
