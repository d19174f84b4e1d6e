/*
 * Keeps one MQTT client connection for the app, publishes JSON messages over it and reports
 * failures as events on the shared event bus. onAndroidContextChange must run first, because it
 * builds the Gson used by publish and fetches the AlarmManager that every alarm method uses.
 * connect builds the client lazily from the logged-in user's id and token, and a CONNECTED status
 * starts a repeating keep-alive alarm that disconnect cancels. publish sends at once when
 * connected; otherwise it reconnects with a listener that retries the send on the main thread, or
 * it reports the message as not sent. A separate one-shot alarm broadcasts a shutdown action after
 * a configured timeout.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import com.pelvonix.android.jottmessenger.constants.APIKeys;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixsatro.android.commonlibrary.networks.JLNetworkStack;
import com.ixsatro.android.commonlibrary.util.MiscUtil;
import com.ixsatro.android.commonlibrary.util.TimeUtil;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import mappen.android.juxtalab.com.mappen.application.MappenApplication;
import mappen.android.juxtalab.com.mappen.hydra.MQTTActionListener;
import mappen.android.juxtalab.com.mappen.hydra.MQTTBroadcastReceiver;
import mappen.android.juxtalab.com.mappen.hydra.MQTTUtil;
import mappen.android.juxtalab.com.mappen.hydra.MQTTUtil.Status;
import mappen.android.juxtalab.com.mappen.hydra.event.MQTTConnectionLostEvent;
import mappen.android.juxtalab.com.mappen.hydra.event.MQTTMessageNotSentEvent;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.SentMessage;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class HydraManagerImpl extends MappenContextWrapper implements HydraManager {

    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000); shouldShowConnectionLost posts a new
     * connection-lost event only after more than this has passed since the last one was shown.
     */
    private final int CONNECTION_LOST_TIME_INTERVAL = 1000 * 60 * 2;

    //==============================================================================================
    // Class Variables
    //==============================================================================================
    private static final long KEEP_ALIVE_CHECK_FREQUENCY = 15 * 1000 * 2; //30 secs
    /**
     * Static, so the flag is shared by every instance; startKeepAliveAlarm sets it to true and
     * stopKeepAliveAlarm sets it to false.
     */
    private static boolean mKeepAliveEnabled;
    /**
     * Built only when a new client is built, so later reconnects on the same client reuse the same
     * user name, password and timeouts.
     */
    private MqttConnectOptions mConOpt;
    /**
     * Null until the first connect and again after a clean disconnect; connect treats null as the
     * signal to build a fresh client and fresh options.
     */
    private MqttAndroidClient mClient;
    /**
     * Remembered from the last connect so that publish can reconnect with the same callback.
     */
    private MqttCallback mCallback;
    private AlarmManager mAlarmMgr;
    /**
     * Kept so the one-shot shutdown alarm can be cancelled or replaced later.
     */
    private PendingIntent mShutdownAlarmIntent;
    /**
     * Uses the same request code 0 as the shutdown intent but a different action, so the two
     * PendingIntents stay distinct.
     */
    private PendingIntent mKeepAliveAlarmIntent;
    private Gson mGson;
    /**
     * The builder lives across calls; each onAndroidContextChange registers the Double adapter on
     * it again and then creates a new mGson from it.
     */
    private GsonBuilder mGsonBuilder = new GsonBuilder();
    /**
     * Starts as INIT and changes only through setStatus.
     */
    private MQTTUtil.Status mStatus = Status.INIT;
    /**
     * Set to true when the first client is built; no method in this class sets it back to false,
     * including disconnect.
     */
    private boolean mIsCreated = false;

    public HydraManagerImpl(MappenContext context) {
        super(context);
    }

    @Override
    public Context getAndroidContext() {
        return super.getAndroidContext();
    }

    @Override
    public void setAndroidContext(Context androidContext) {
        super.setAndroidContext(androidContext);
    }

    /**
     * Rebuilds the JSON serializer, enables the alarm broadcast receiver and fetches the
     * AlarmManager, all of which publish and the alarm methods need afterwards.
     */
    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        // Each Double is written as a BigDecimal made by BigDecimal.valueOf, which starts from the
        // double's canonical string form instead of its exact binary value.
        mGsonBuilder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                BigDecimal value = BigDecimal.valueOf(src);
                return new JsonPrimitive(value);
            }
        });

        // The exclusion strategy from AbstractMessage keeps some fields out of the output, and
        // with HTML escaping off characters such as < > & are written as they are.
        mGson = mGsonBuilder.addSerializationExclusionStrategy(
                new AbstractMessage.DefaultExclusionStrategy()).disableHtmlEscaping().create();

        // The receiver gets the keep-alive and shutdown broadcasts, so it is enabled here;
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        ComponentName receiver = new ComponentName(getAndroidContext(), MQTTBroadcastReceiver.class);
        PackageManager pm = MappenApplication.getAppContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // From here on mAlarmMgr is non-null; startShutdownAlarm, startKeepAliveAlarm and
        // cancelAlarm dereference it.
        mAlarmMgr = (AlarmManager) MappenApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void connect(MqttCallback mqttCallback) {
        // A null listener makes the private connect create a plain CONNECT listener.
        connect(mqttCallback, null);
    }

    @Override
    public boolean isMQTTInitiated() {
        return mIsCreated;
    }

    @Override
    public boolean isKeepAliveEnabled() {
        return mKeepAliveEnabled;
    }

    /**
     * Synchronized on the same monitor as the private connect, so building a client and tearing it
     * down cannot interleave. If disconnect throws, the status becomes ERROR and mClient keeps its
     * old value.
     */
    @Override
    public synchronized void disconnect() {
        stopKeepAliveAlarm();
        if(mClient != null) {
            stopReceiving();
            try {
                Log.d("MQTT", String.format("MQTT Disconnecting..."));
                // A DISCONNECTED status does not start the keep-alive alarm, which was cancelled
                // at the top of this method.
                setStatus(Status.DISCONNECTED);
                if (mClient != null && mClient.isConnected()) {
                    mClient.disconnect();
                }
                // Clearing the reference forces the next connect to build a new client and new
                // options.
                mClient = null;
                Log.e("MQTT", String.format("MQTT Disconnected!"));

            } catch (MqttException e) {
                setStatus(Status.ERROR);
                Log.e("MQTT", String.format("[MQTT ERROR] disconnect()", e));
            }
        }
    }

    @Override
    public void startShutdownAlarm() {
        // The stored timeout is in seconds and is turned into milliseconds; for example, 300
        // becomes 300000 ms and the log shows 300000 / 1000 / 60 = 5 minutes.
        int timeout = ManagerFactory.getSharedContext().getDataManager().getMqttServiceTimeout() * 1000;
        Log.e("MQTT", String.format("Postponing shutdown alarm for %d minutes", timeout / 1000 / 60));
        // Cancels any earlier shutdown alarm, so each call pushes the shutdown further out instead
        // of adding a second alarm.
        cancelAlarm(mShutdownAlarmIntent);

        Intent intent = new Intent(getAndroidContext(), MQTTBroadcastReceiver.class);
        intent.setAction("com.pelvonix.android.jottmessenger.MQTT_SHUTDOWN");
        mShutdownAlarmIntent = PendingIntent.getBroadcast(getAndroidContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Start a one time alarm with the specified timeout
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, mShutdownAlarmIntent);
    }

    @Override
    public void stopShutdownAlarm() {
        Log.i("MQTT", String.format("Stopping shutdown alarm"));
        // Only cancels the alarm and keeps the PendingIntent reference; cancelAlarm does nothing
        // if no shutdown alarm was ever set.
        cancelAlarm(mShutdownAlarmIntent);
    }

    @Override
    public void setStatus(Status status) {
        this.mStatus = status;
        // Each switch to CONNECTED schedules the keep-alive alarm again; FLAG_CANCEL_CURRENT in
        // startKeepAliveAlarm replaces the earlier intent.
        if (status == Status.CONNECTED) {
            startKeepAliveAlarm();
        }
    }

    @Override
    public void stopKeepAliveAlarm() {
        Log.i("MQTT", String.format("Stopping keep alive alarm"));
        cancelAlarm(mKeepAliveAlarmIntent);
        mKeepAliveEnabled = false;
    }

    @Override
    public boolean isConnected() {
        Log.i("MQTT", String.format("[MQTT ERROR] publish()" + mStatus.name()));
        // All three must hold, so a stale CONNECTED status with a dropped or missing client counts
        // as not connected.
        return mStatus == Status.CONNECTED && mClient != null && mClient.isConnected();
    }

    @Override
    public MQTTUtil.Status getStatus() {
        return mStatus;
    }

    @Override
    public void publish(final String topic, final AbstractMessage msg, final int qos,
                        final SentMessage sentMessage) {
        // Needs mGson, which exists only after onAndroidContextChange has run.
        final JsonObject jsonMsg = mGson.toJsonTree(msg).getAsJsonObject();

        // Keep the "to" and "amfs" fields out of the message sent to the mqtt service
        jsonMsg.remove("to");
        jsonMsg.remove("amfs");
        final String message = jsonMsg.toString();
        Log.d("MQTT", String.format("Publishing [TYPE: %d][TOPIC: %s][MESSAGE: %s]",
                msg.getType(), topic, message));
        // Messages sent through this overload are never retained.
        publish(topic, msg.getType(), message, qos, false, sentMessage);
    }

    @Override
    public void publish(final String topic, final int type, final String message, final int qos,
                        final boolean retained, final SentMessage sentMessage) {
        // Three paths: send at once, reconnect and retry the send, or report the message as not
        // sent when the device has no network at all.
        if (isConnected() == true) {
            publishConnected(type, topic, message, qos, retained, sentMessage);
        } else {
            // Post back on the main looper rather than the looper of the action listener
            final Handler handler = new Handler(Looper.getMainLooper());
            // Sanity check if we really are connected to the internet in general
            if (JLNetworkStack.isConnected()) {
                Log.d("MQTT", "Recovering MQTT connection");
                // Posts a not-sent event for the message before the reconnect is attempted.
                preSent(type, message, topic);
                // The success override retries the send; the failure override reports it through
                // publishFailed.
                final MQTTActionListener actionListener = new MQTTActionListener(getAndroidContext(), MQTTActionListener.Action.CONNECT) {
                    @Override
                    protected void connect() {
                        super.connect();
                        // Defer publishing back to the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread. If the client is not connected
                                // by then, the message is not sent and this code posts nothing
                                // further.
                                if (HydraManagerImpl.this.isConnected() == true) {
                                    HydraManagerImpl.this.publishConnected(type, topic, message, qos, retained, sentMessage);
                                }
                            }
                        });
                    }


                    @Override
                    protected void connect(Throwable exception) {
                        super.connect(exception);
                        HydraManagerImpl.this.publishFailed(type, message, topic);
                    }
                };
                // The private connect returns early without calling this listener when the user is
                // not logged in, when the client is already connected or when a connect is already
                // in progress; in those cases the retry never runs.
                connect(mCallback, actionListener);
            } else {
                Log.e("MQTT", String.format("Failed to publish (no connection)"));
                publishFailed(type, message, topic);
            }
        }
    }

    /**
     * The connection-lost event is throttled by shouldShowConnectionLost, but a not-sent event for
     * the message is always posted.
     */
    private void publishFailed(final int type, final String message, final String topic) {
        if (shouldShowConnectionLost()) {
            ManagerFactory.getSharedContext().getEventBusManager().post(new MQTTConnectionLostEvent());
            // Records when the event was shown, which restarts the two-minute wait.
            ManagerFactory.getSharedContext().getDataManager().setConnectionLostShowTime();
        }
        ManagerFactory.getSharedContext().getEventBusManager().post(
                new MQTTMessageNotSentEvent(type, message, topic));
    }

    private void preSent(final int type, final String message, final String topic) {
        ManagerFactory.getSharedContext().getEventBusManager().post(
                new MQTTMessageNotSentEvent(type, message, topic));
    }

    /**
     * Example: if the last event was shown at 1000000 and it is now 1100000, the gap of 100000 is
     * not over 120000, so nothing is shown; at 1130000 the gap of 130000 passes.
     */
    private boolean shouldShowConnectionLost() {
        return !HydraManagerImpl.this.isConnected()
                && TimeUtil.getCurrentGMTTime() -
                ManagerFactory.getSharedContext().getDataManager().getConnectionLostShowTime()
                > CONNECTION_LOST_TIME_INTERVAL;
    }

    private void publishConnected(final int type, final String topic, final String message, final int qos,
                                  final boolean retained, final SentMessage sentMessage) {
        // Only the failure callback is overridden; success handling, including anything done with
        // sentMessage, comes from MQTTActionListener.
        MQTTActionListener actionListener = new MQTTActionListener(getAndroidContext(),
                MQTTActionListener.Action.PUBLISH, sentMessage) {
            @Override
            protected void publish(Throwable exception) {
                ManagerFactory.getSharedContext().getEventBusManager().post(
                        new MQTTMessageNotSentEvent(type, message, topic));
            }
        };

        try {
            Log.i("MQTT", String.format("Published [TYPE: %d][TOPIC: %s][MESSAGE: %s]",
                    type, topic, message));
            // String.getBytes uses the platform default charset, which is UTF-8 on Android. Any
            // exception thrown here, not only MqttException, is reported as a not-sent event.
            mClient.publish(topic, message.getBytes(), qos, retained, null, actionListener);
        } catch (Exception e) {
            Log.e("MQTT", String.format("[MQTT ERROR] publish()", e));
            ManagerFactory.getSharedContext().getEventBusManager().post(
                    new MQTTMessageNotSentEvent(type, message, topic));
        }
    }

    //==============================================================================================
    // Private Helper Methods
    //==============================================================================================

    /**
     * Cancels previous PendingIntent and Alarms
     */
    private void cancelAlarm(PendingIntent intent) {
        // No-op when the alarm was never scheduled, so the stop methods can be called in any
        // order.
        if (intent != null) {
            mAlarmMgr.cancel(intent);
        }
    }

    /**
     * Unregisters MQTT resources.
     */
    private void stopReceiving() {
        if (mClient != null) {
            // Detaches the client from the Paho Android service, but the client object stays in
            // mClient and can be reused by connect.
            mClient.unregisterResources();
            setStatus(Status.DISCONNECTED);
        }
    }

    private synchronized void connect(MqttCallback mqttCallback, MQTTActionListener actionListener) {

        // Returns without touching the status or calling the listener.
        if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn() == false) {
            Log.e("MQTT", String.format("Aborting MQTT connect(): User is not logged-in"));
            return;
        }

        if (mClient == null) {
            // create a new MQTT client because we are null
            getAndroidContext().getPackageManager();
            // The MQTT client id is the app's version name.
            String clientId = MiscUtil.getAndroidAppVersionName();
            String userToken = ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken();

            mConOpt = new MqttConnectOptions();
            mConOpt.setConnectionTimeout(APIKeys.MQTT.MQTT_TIMEOUT);
            // The keep-alive interval on MqttConnectOptions is in seconds.
            mConOpt.setKeepAliveInterval(10);
            mConOpt.setCleanSession(APIKeys.MQTT.MQTT_CLEAN_SESSION);
            mConOpt.setUserName(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
            mConOpt.setPassword(userToken.toCharArray());

            mClient = new MqttAndroidClient(getAndroidContext(), APIKeys.MQTT.MQTT_SERVER, clientId);
            mClient.setTraceEnabled(APIKeys.MQTT.MQTT_TRACE_ENABLED);
            mIsCreated = true;
        } else {
            // These two checks only run for an existing client; a newly built client goes straight
            // to connecting.
            if (mClient.isConnected()) {
                // desired state is connected and we are already connected
                Log.d("MQTT", String.format("Already connected"));
                return;
            }
            // Checked before the teardown (which sets DISCONNECTED), so a connect attempt already
            // in progress is not started twice.
            if (Status.CONNECTING == this.mStatus) {
                Log.d("MQTT", String.format("Already trying to connect"));
                return;
            }
            // else we need to tear down the connection to startover
            stopReceiving();
        }

        try {
            // Stored so that publish can later reconnect with the same callback.
            mCallback = mqttCallback;
            if (actionListener == null) {
                actionListener = new MQTTActionListener(getAndroidContext(), MQTTActionListener.Action.CONNECT);
            }

            mClient.setCallback(mqttCallback);
            Log.d("MQTT", String.format("Starting MQTT Connection to [Server: %s, ClientID: %s",
                    APIKeys.MQTT.MQTT_SERVER, mConOpt.getUserName()));
            // Set before the asynchronous connect, so any later call sees CONNECTING and returns
            // at the check above.
            setStatus(Status.CONNECTING);
            // Returns immediately; the result is delivered to actionListener.
            mClient.connect(mConOpt, null, actionListener);
            Log.d("MQTT", String.format("Started!"));

        } catch (MqttException e) {
            // ERROR rather than CONNECTING, so the next connect call is not blocked by the
            // in-progress check.
            setStatus(Status.ERROR);
            Log.e("MQTT", String.format("[MQTT ERROR] connect()", e));
        }
    }


    /**
     * Fires first 30 s after now and then every 30 s (15 * 1000 * 2 ms), waking the device each
     * time.
     */
    private void startKeepAliveAlarm() {
        Intent intent = new Intent(getAndroidContext(), MQTTBroadcastReceiver.class);
        intent.setAction("com.pelvonix.android.jottmessenger.MQTT_KEEP_ALIVE");
        mKeepAliveAlarmIntent = PendingIntent.getBroadcast(getAndroidContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mKeepAliveEnabled = true;
        mAlarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KEEP_ALIVE_CHECK_FREQUENCY,
                KEEP_ALIVE_CHECK_FREQUENCY, mKeepAliveAlarmIntent);
    }
}
