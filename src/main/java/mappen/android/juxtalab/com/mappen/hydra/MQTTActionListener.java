/*
 * Receives completion callbacks from the Paho MQTT client for one asynchronous action, which is
 * fixed per instance by the Action passed in. onSuccess and onFailure switch on that action and
 * hand off to a matching handler. Connect and disconnect outcomes update the status held by the
 * shared hydra manager from ManagerFactory. A successful connect sets CONNECTED, a successful
 * disconnect sets DISCONNECTED, and a failure of either sets ERROR. A successful publish posts its
 * SentMessage to the shared event bus when one was supplied, while subscribe results and publish
 * failures are only logged.
 */
package mappen.android.juxtalab.com.mappen.hydra;

import android.content.Context;
import android.util.Log;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.hydra.SentMessage;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * onSuccess : 성공적으로 실행된 토큰
 * onFailure : 실행이 실패하거나 취소시의 토큰
 */
public class MQTTActionListener implements IMqttActionListener {

    private Context context;
    private Action action;
    /**
     * Null when the two-argument constructor is used, in which case a successful publish posts
     * nothing to the event bus.
     */
    private SentMessage mSendMessage;

    public MQTTActionListener(Context context, Action action) {
        this.context = context;
        this.action = action;
    }
    public MQTTActionListener(Context context, Action action, SentMessage msg) {
        this.context = context;
        this.action = action;
        mSendMessage = msg;
    }
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // action must be non-null, because a switch on a null enum throws NullPointerException.
        switch (action) {
            case CONNECT   : connect();  break;
            case DISCONNECT: disconnect(); break;
            case SUBSCRIBE : subscribe(); break;
            case PUBLISH : publish(); break;
        }
    }

    public void publish() {
        Log.e("MQTT", "[SUCCESS] publish():" + mSendMessage);
        if(mSendMessage != null) {
            Log.e("MQTT", String.format("[SUCCESS] publish(): SentMessage is not null"));
            ManagerFactory.getSharedContext().getEventBusManager().post(mSendMessage);
        }
    }

    public void subscribe() {
        Log.d("MQTT", String.format("[SUCCESS] subscribe()"));
    }

    private void disconnect() {
        ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.DISCONNECTED);
        Log.e("MQTT", String.format("[SUCCESS] disconnect()"));
    }

    protected void connect() {
        Log.e("MQTT", String.format("[SUCCESS] connect()"));
        ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.CONNECTED);
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        switch (action)
        {
            case CONNECT: connect(exception); break;
            case DISCONNECT: disconnect(exception); break;
            case SUBSCRIBE: subscribe(exception); break;
            case PUBLISH: publish(exception); break;
        }
    }

    protected void publish(Throwable exception) {
        Log.e("MQTT", String.format("[ERROR] publish()", exception));
    }

    private void subscribe(Throwable exception) {
        Log.e("MQTT", String.format("[ERROR] subscribe()", exception));
    }

    private void disconnect(Throwable exception) {
        // A failed disconnect sets ERROR rather than DISCONNECTED, so the status does not read as
        // disconnected after such a failure.
        ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.ERROR);
        Log.e("MQTT", String.format("[ERROR] disconnect()", exception));
    }

    /**
     * A failed connect marks the status ERROR, which is the only state from which
     * MQTTIntentService reconnects when connectivity returns.
     */
    protected void connect(Throwable exception) {
        ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.ERROR);
        Log.d("MQTT", String.format("[ERROR] connect()", exception));

        if(exception != null) {
            exception.printStackTrace();
        }

    }

    public static enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        PUBLISH
    }
}
