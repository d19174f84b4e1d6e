package mappen.android.juxtalab.com.mappen.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts this process's started and resumed activities; registered by MappenApplication.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static int sStarted;
    private static int sResumed;

    /**
     * True while an activity of the app is resumed (in front and taking input).
     */
    public static boolean isApplicationInForeground() {
        return sResumed > 0;
    }

    /**
     * True while an activity of the app is started (visible).
     */
    public static boolean isProcessInForeground() {
        return sStarted > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sResumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
