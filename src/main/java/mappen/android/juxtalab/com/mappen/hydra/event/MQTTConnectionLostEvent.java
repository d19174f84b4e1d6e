/*
 * Fieldless BaseMessage whose type alone signals that the MQTT connection was lost.
 */
package mappen.android.juxtalab.com.mappen.hydra.event;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class MQTTConnectionLostEvent extends BaseMessage {

}
