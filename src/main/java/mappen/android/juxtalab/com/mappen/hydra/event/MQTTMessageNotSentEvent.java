/*
 * BaseMessage that records an MQTT message that was not sent: its int type, text and topic, plus
 * the time this event object was made.
 */
package mappen.android.juxtalab.com.mappen.hydra.event;

import com.ixsatro.android.commonlibrary.util.TimeUtil;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class MQTTMessageNotSentEvent extends BaseMessage {
    public int type;
    public String message;
    public String topic;
    public Long timestamp;

    public MQTTMessageNotSentEvent(int type, String message, String topic) {
        this.type = type;
        this.message = message;
        this.topic = topic;
        // Set at construction from TimeUtil.getCurrentGMTTime, so it marks when this event was
        // created.
        timestamp = TimeUtil.getCurrentGMTTime();
    }
}
