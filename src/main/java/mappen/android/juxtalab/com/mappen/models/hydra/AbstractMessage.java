package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

/**
 * Base of the Hydra (MQTT) messages. The wire type is the JSON key "t"; topic is filled on receipt
 * from the "topic" key MQTTCallbackHandler.addTopic appends, and is never sent.
 */
public abstract class AbstractMessage extends BaseMessage {
    @SerializedName("t")
    public int type;

    public String topic;

    public abstract int getType();

    /**
     * Leaves the local-only topic out of outgoing messages.
     */
    public static class DefaultExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == AbstractMessage.class && f.getName().equals("topic");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
