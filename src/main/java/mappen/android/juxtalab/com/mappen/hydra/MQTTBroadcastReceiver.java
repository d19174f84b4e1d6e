package mappen.android.juxtalab.com.mappen.hydra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Holds a wake lock from receipt until MQTTIntentService calls completeWakefulIntent.
 */
public class MQTTBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pass the wakelock we just got on to MQTTIntentService
        // so it can release it when done.
        ComponentName comp = new ComponentName(context.getPackageName(), MQTTIntentService.class.getName());
        // The component is set on the incoming intent itself, so its action reaches the service
        // unchanged.
        startWakefulService(context, (intent.setComponent(comp)));
    }

}
