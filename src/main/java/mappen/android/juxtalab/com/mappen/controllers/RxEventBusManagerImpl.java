/*
 * Provides an in-process event bus built on an RxJava PublishSubject: post pushes an event to
 * every current subscriber of getObservable, and subscribers see only events posted after they
 * subscribe. ChatMessage and StickerImageMessage events are also sent as a broadcast limited to a
 * permission named after the package, carrying the event and the sender's process id. post(Intent)
 * feeds such a broadcast's event back into the bus. Delayed posts are scheduled on the main
 * looper.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ChatMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.StickerImageMessage;

public class RxEventBusManagerImpl extends MappenContextWrapper implements EventBusManager {

    private PublishSubject<Object> mBus = PublishSubject.create();
    /**
     * Bound to the main looper, so delayed posts run on the main thread whichever thread called
     * post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Serializes onNext so concurrent posts reach the subject one at a time, as the Rx observer
     * contract requires.
     */
    private Object mLock = new Object();

    public RxEventBusManagerImpl(MappenContext mappenContext) {
        super(mappenContext);
    }

    @Override
    public Observable<Object> getObservable() {
        return mBus;
    }

    @Override
    public void post(final Object event) {
        synchronized (mLock) {
            Log.i("RXEventBus", "post-->" + event.toString());
            mBus.onNext(event);
        }
        // Runs outside the lock; only events that are broadcast are cast to BaseMessage here.
        syncEvent(event);
    }

    @Override
    public void post(final Object event, int delay) {
        // The delayed run goes through post(Object), so a delayed chat message is still broadcast;
        // delay is in milliseconds.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        };
        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void post(Intent data) {
        // Emits the intent's event straight on the subject without syncEvent, so an event that
        // arrived by broadcast is not broadcast again; no lock is taken here.
        mBus.onNext(data.getSerializableExtra("eventbus_event"));
    }

    private void syncEvent(Object event) {
        if (!shouldSentBroadcast(event)) {
            return;
        }
        // Action and extra key share the string "eventbus_event", the key post(Intent) reads back.
        Intent in = new Intent("eventbus_event");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("eventbus_event", (BaseMessage) event);
        mBundle.putInt("process_id", android.os.Process.myPid());
        in.putExtras(mBundle);
        if (shouldSentBroadcast(event)) {
            // The package name is passed as receiverPermission, so only receivers holding that
            // permission get the broadcast.
            getAndroidContext().sendBroadcast(in, getAndroidContext().getPackageName());
        }
    }

    @Override
    public Context getAndroidContext() {
        return super.getAndroidContext();
    }

    @Override
    public void setAndroidContext(Context androidContext) {
        super.setAndroidContext(androidContext);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
    }

    private boolean shouldSentBroadcast(Object event) {
        return (event instanceof ChatMessage) || (event instanceof StickerImageMessage);
    }
}
