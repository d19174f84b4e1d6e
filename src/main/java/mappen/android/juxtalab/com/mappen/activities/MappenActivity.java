/*
 * Base activity that connects each subclass to two app-wide channels while it is started. The
 * first is the shared event bus, whose items reach the subclass through onEvent on the main
 * thread. The second is local "network_error" broadcasts, which it turns into logout, dialogs,
 * event-cancel callbacks or request retries according to their "action" extra. onStart builds a
 * fresh observer when needed, subscribes it and registers the receiver; onStop disposes the
 * observer and unregisters the receiver. Subclasses supply doLogout, onEvent and onEventCancel.
 */
package mappen.android.juxtalab.com.mappen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixsatro.android.commonlibrary.base.JLActivity;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MappenActivity extends JLActivity {

    /**
     * Dispatches on the "action" extra; the error_message, error_message_generic, locked and
     * client_error actions, and any action not listed, are only logged.
     */
    private BroadcastReceiver mNetworkErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            Log.e("networkErr", "Network Error Raise:" +intent.getStringExtra("action") );
            if ("force_logout".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: force logout" );
                doLogout();

            } else if ("force_update".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: force update" );
                
                // The flag is set after the first dialog and never reset in this class, so later
                // force-update broadcasts to the same activity instance show no further dialog.
                if (!mForceUpdateDialogShown) {
                    DialogUtil.showUpdateDialog(MappenActivity.this);
                    mForceUpdateDialogShown = true;
                }

            }else if ("maintence".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: maintence" );
                
                // Same once-per-instance rule as the force-update dialog.
                if (!mMaintenanceModeDialogShown) {
                    DialogUtil.showBackEndErrorDialog(MappenActivity.this);
                    mMaintenanceModeDialogShown = true;
                }
            } else if ("error_message".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: error message" );
                
            } else if ("error_message_generic".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: generic error message" );
                
            } else if ("locked".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: generic error message" );
                
            }
            else if ("event_canceled".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise:Event caneled:" );
                // Passes the event_id extra, which is null if the sender did not include it.
                onEventCancel(intent.getStringExtra("event_id"));
            }else  if ("client_error".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: Missing required fields" );
                
            }
            else if ("try_again".equals(intent.getStringExtra("action"))) {
                Log.e("networkErr", "Network Error Raise: try again" );
                // The retry runs from the dismiss listener, so it happens however the dialog is
                // closed; handleRetry then decides whether to resend.
                DialogUtil.showRetryDialog(MappenActivity.this, intent,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                handleRetry(intent);
                            }
                        });
            }

        }
    };

    private boolean mForceUpdateDialogShown;
    private boolean mRetryDialogShown;
    private DisposableObserver<? super Object> mMainBusSubscriber;
    private boolean mMaintenanceModeDialogShown;

    /**
     * Resends the original request only when the intent's should_block extra is true. The intent
     * must carry a path, a JSON string in params, a serialized HashMap under header and a
     * serialized listener. If params is not valid JSON, the stack trace is printed and nothing is
     * retried.
     */
    private void handleRetry(Intent intent) {
        if (intent != null && intent.getBooleanExtra("should_block", false)) {
            try {
                String path = intent.getExtras().getString("path");
                JSONObject params = new JSONObject(intent.getExtras().getString("params"));
                HashMap<String, String> headers = (HashMap<String, String>) intent
                        .getExtras().getSerializable("header");
                JLResponseManagerListener listener = (JLResponseManagerListener) intent
                        .getExtras().getSerializable("listener");
                // Read again from the extras; within this branch it is always true.
                boolean shouldBlock = intent.getExtras().getBoolean("should_block");

                ManagerFactory.getSharedContext().getNetworkApiManager()
                        .retry(path, params, headers, listener, shouldBlock);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    protected abstract void doLogout();

    protected abstract void onEvent(Object event);

    protected abstract void onEventCancel(String eventId);

    @Override
    public void extractIntentData() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void registerReceiver() {
    }

    @Override
    public void unRegisterReceiver() {
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public void hideContainerViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A DisposableObserver cannot be subscribed again once onStop has disposed it, so a new
        // one is made whenever the old one is missing or disposed.
        if (mMainBusSubscriber == null || mMainBusSubscriber.isDisposed()) {
            initSubscriber();
        }

        // Subscription work runs on the io scheduler and items are delivered on the main thread,
        // so onEvent runs on the UI thread.
        ManagerFactory.getSharedContext().getEventBusManager().getObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMainBusSubscriber);

        // Registered through the Android context held by ManagerFactory's shared context; onStop
        // unregisters this same receiver instance.
        LocalBroadcastManager.getInstance(ManagerFactory.getSharedContext().getAndroidContext()).registerReceiver(
                mNetworkErrorReceiver,
                new IntentFilter("network_error"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing ends event delivery while the activity is stopped; the next onStart subscribes
        // a new observer.
        mMainBusSubscriber.dispose();

        LocalBroadcastManager.getInstance(ManagerFactory.getSharedContext().getAndroidContext()).unregisterReceiver(
                mNetworkErrorReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }





    private void initSubscriber() {
        this.mMainBusSubscriber = new DisposableObserver<Object>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object event) {
                onEvent(event);
            }
        };
    }
}
