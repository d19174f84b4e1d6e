/*
 * Base application that stores the application context in a static field, creates the shared
 * typeface map, and passes broadcasts with the EVENTBUS_EVENT action to the subclass through
 * eventArrived. It also registers itself for activity lifecycle callbacks and keeps a foreground
 * flag: resuming any activity sets it, and a pause clears it only if no activity resumes within
 * 500 ms.
 */
package com.ixsatro.android.commonlibrary.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public abstract class JLApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String PROCESS_ID = "process_id";
    public static final String EVENTBUS_EVENT = "eventbus_event";
    private static Context mContext;
    /**
     * Static and created in onCreate, so it is null until the application has been created.
     */
    public static HashMap<String, Typeface> mTypeFaces;
    private BroadcastReceiver mEventBusReceiver;
    private boolean mForeground = false;
    private boolean mPaused = true;
    /**
     * Created with the no-argument constructor, so its runnables run on the looper of the thread
     * that constructs the application.
     */
    private Handler handler = new Handler();

    public JLApplication() {
        // Built in the constructor, so the field is ready before onCreate registers it.
        mEventBusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("JLApplication", "EventBus Event Raise:" + intent.getAction());
                eventArrived(context, intent);
            }
        };
    }

    private void registerReceiver() {
        Log.d("JLApplication", "registerReceiver:");
        IntentFilter profileIntent = new IntentFilter();
        profileIntent.addAction(EVENTBUS_EVENT);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mEventBusReceiver, profileIntent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mEventBusReceiver, profileIntent);
        }
     }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("JLApplication", "onCreate:");
        // Static so that getAppContext works from code that has no Context; setAppContext can
        // overwrite it.
        mContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        mTypeFaces = new HashMap<>();
        registerReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.d("JLApplication", "onTerminate unregisterReceiver:");
        unregisterReceiver(mEventBusReceiver);
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static void setAppContext(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        mForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        // treat the app as backgrounded only if no activity resumes shortly after
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    protected abstract void eventArrived(Context ctx, Intent i);
}
