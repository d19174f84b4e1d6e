/*
 * Declares the MQTT messaging component: publishing typed string messages or message objects with
 * a quality of service, tracking connection status, connecting with a Paho callback,
 * disconnecting, and starting or stopping keep-alive and shutdown alarms.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import mappen.android.juxtalab.com.mappen.hydra.MQTTUtil;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.SentMessage;

import org.eclipse.paho.client.mqttv3.MqttCallback;

public interface HydraManager extends MappenContext {
    /**
     * qos follows MQTT quality of service levels 0 to 2, and retained sets the MQTT retained flag.
     */
    public void publish(String topic, int type, String message, int qos, boolean retained, SentMessage sentMessage);

    /**
     * This overload takes a message object and has no retained flag.
     */
    public void publish(String topic, AbstractMessage message, int qos, SentMessage sentMessage);

    public MQTTUtil.Status getStatus();

    public void setStatus(MQTTUtil.Status status);

    public boolean isKeepAliveEnabled();

    public void startShutdownAlarm();

    public void stopShutdownAlarm();

    public void stopKeepAliveAlarm();

    public void connect(MqttCallback callback);

    public boolean isMQTTInitiated();

    public boolean isConnected();

    public void disconnect();
}
