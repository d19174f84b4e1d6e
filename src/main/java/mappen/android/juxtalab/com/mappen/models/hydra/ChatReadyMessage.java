/*
 * Message of type 29 holding two JSON array texts: aInfo, decoded lazily by getPayload into
 * ChatReadyPayload objects, and m_rpl, decoded lazily by getIds into user IDs. Each result is
 * built on the first call and cached for the life of the object. getPayload decodes with a static
 * Gson that each constructor call rebuilds, so it relies on a constructor having run at least
 * once.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatReadyMessage extends AbstractBasicTimedMessage {
    @SerializedName("g")
    public String groupId;

    @SerializedName("aInfo")
    public String payload;

    @SerializedName("m_rpl")
    public String dataArray;

    private List<ChatReadyPayload> mPayload = null;
    private List<String> mUserId = null;

    public Integer disableChat;

    public ChatReadyMessage() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Writes Double values as BigDecimal numbers built with BigDecimal.valueOf.
        gsonBuilder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                BigDecimal value = BigDecimal.valueOf(src);
                return new JsonPrimitive(value);
            }
        });

        // Replaces the shared static instance on every construction. The exclusion strategy and
        // disabled HTML escaping apply to all later getPayload calls on any instance.
        gson = gsonBuilder.addSerializationExclusionStrategy(new AbstractMessage.DefaultExclusionStrategy())
                .disableHtmlEscaping().create();
    }

    @Override
    public int getType() {
        return 29;
    }

    private static Gson gson;

    /**
     * Parses and caches in the same way as the group messages' getIds: null or empty text gives an
     * empty list, and a parse error keeps the IDs read so far.
     */
    public List<String> getIds() {
        if (mUserId == null) {
            mUserId = new ArrayList<String>();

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

    /**
     * A null payload is read as "[]" and gives an empty list, while [{"a":"x","uId":"u1"}] yields
     * one payload with action x and userId u1. Each element is turned back into text with toString
     * and handed to Gson. A JSONException keeps the entries built so far, and the list stays
     * cached.
     */
    public List<ChatReadyPayload> getPayload() {
        if (mPayload == null) {
            mPayload = new ArrayList<ChatReadyPayload>();

            try {
                JSONArray payloads = new JSONArray(payload == null ? "[]" : payload);
                for (int i = 0; i < payloads.length(); i++) {
                    mPayload.add(gson.fromJson(payloads.get(i).toString(), ChatReadyPayload.class));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return mPayload;
    }

    /**
     * Prints the timestamp seconds as milliseconds for %tc, and prints the type field, not
     * getType().
     */
    @Override
    public String toString() {
        return String.format("[ChatReadyMessage][Topic: %s][Timestamp: %tc][Type: %d][From: %s - %s][Message: %s - %s]",
                this.topic,
                (long) (timestamp * 1000),
                type,
                senderUserId,
                senderName,
                profileUrl,
                message);
    }
}
