package mappen.android.juxtalab.com.mappen.application;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.ixsatro.android.commonlibrary.base.JLApplication;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;

/**
 * Application named in the manifest. It hands the application context to the shared manager
 * context, which notifies every manager, and re-emits bus events broadcast by other processes.
 */
public class MappenApplication extends JLApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ManagerFactory.getSharedContext().setAndroidContext(getApplicationContext());
        registerActivityLifecycleCallbacks(new LifecycleManager());
    }

    /**
     * Events sent by this process are already on the bus; only those from another process are
     * posted again.
     */
    @Override
    protected void eventArrived(Context ctx, Intent i) {
        if (i.getIntExtra(PROCESS_ID, Process.myPid()) != Process.myPid()) {
            ManagerFactory.getSharedContext().getEventBusManager().post(i);
        }
    }
}
