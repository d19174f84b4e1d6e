/*
 * Handles, on IntentService's single worker thread, the intents that MQTTBroadcastReceiver
 * forwards while holding a wake lock. For a logged-in user it reconnects the shared hydra manager
 * after connectivity returns or on a keep-alive tick. It also marks the connection ERROR when the
 * app is backgrounded or offline, and disconnects on shutdown. For a logged-out user a keep-alive
 * only stops its alarm. Each intent ends with completeWakefulIntent, so the receiver's wake lock
 * is released.
 */
package mappen.android.juxtalab.com.mappen.hydra;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ixsatro.android.commonlibrary.base.JLApplication;
import com.ixsatro.android.commonlibrary.networks.JLNetworkStack;

import mappen.android.juxtalab.com.mappen.application.LifecycleManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;

/**
 * This service will be started when
 * 1. a connectivity change has been detected
 * 2. keep alive timeout
 * 3. a shutdown has been requested
 */
public class MQTTIntentService extends IntentService {
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_MQTT_KEEP_ALIVE = "com.pelvonix.android.jottmessenger.MQTT_KEEP_ALIVE";
    public static final String ACTION_MQTT_SHUTDOWN = "com.pelvonix.android.jottmessenger.MQTT_SHUTDOWN";

    public MQTTIntentService() {
        super("MQTTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Fills in the shared application context when it is unset, before the ManagerFactory
        // calls below.
        if (JLApplication.getAppContext() == null) {
            JLApplication.setAppContext(getApplicationContext());
        }

        Log.d("MQTT", String.format("MQTTIntentService Received %s", action));

        if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
                if (LifecycleManager.isApplicationInForeground() && JLNetworkStack.isConnected()) {
                    // Only an ERROR status triggers a reconnect, so a connection that is CONNECTED
                    // or CONNECTING is left alone.
                    if (MQTTUtil.Status.ERROR == ManagerFactory.getSharedContext().getHydraManager().getStatus()) {
                        Log.d("MQTT", String.format("Connectivity is back"));
                        ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());
                    }
                } else {
                    // Going to the background or losing the network sets ERROR, which is exactly
                    // the state the branch above waits for on the next connectivity change.
                    ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.ERROR);
                }
            } else if (ACTION_MQTT_KEEP_ALIVE.equals(action)) {
                if (ManagerFactory.getSharedContext().getHydraManager().isKeepAliveEnabled() == true) {
                    if (JLNetworkStack.isConnected()) {
                        ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());
                    }
                }
            } else if (ACTION_MQTT_SHUTDOWN.equals(action)) {
                ManagerFactory.getSharedContext().getHydraManager().disconnect();
            }
        } else {
            if (ACTION_MQTT_KEEP_ALIVE.equals(action)) {
                ManagerFactory.getSharedContext().getHydraManager().stopKeepAliveAlarm();
            }
        }

        MQTTBroadcastReceiver.completeWakefulIntent(intent);
    }
}
