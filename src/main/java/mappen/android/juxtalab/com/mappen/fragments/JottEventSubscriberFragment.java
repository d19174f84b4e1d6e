/*
 * Base fragment that ties its lifetime to a shared event stream: each onStart subscribes an
 * observer to the event bus manager's observable, doing the work on the io scheduler and
 * delivering on the main thread, and each onStop disposes that observer. Because a disposed
 * observer receives nothing, onStart builds a fresh one whenever the previous one was disposed.
 * Subclasses see events only through onEvent, and only while the fragment is added.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.support.annotation.CallSuper;
import android.util.Log;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;

public abstract class JottEventSubscriberFragment extends JLFragment {

    /**
     * Current observer; null until the first onStart, disposed by each onStop and replaced by the
     * next onStart.
     */
    private DisposableObserver<? super Object> mMainBusSubscriber;

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        Log.i("JottEvent","onStart()");
        // After onStop the observer is disposed, so a new one is built here before subscribing
        // again.
        if (mMainBusSubscriber == null || mMainBusSubscriber.isDisposed()) {
            initSubscriber();
        }
        ManagerFactory.getSharedContext().getEventBusManager()
                .getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMainBusSubscriber);
    }

    /**
     * Disposes of the subscription
     */
    @Override
    @CallSuper
    public void onStop() {
        super.onStop();
        mMainBusSubscriber.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subscribes to events
     */
    private void initSubscriber() {
        mMainBusSubscriber = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
                // Events that arrive while the fragment is not added are dropped and never reach
                // onEvent.
                if (isAdded()) {
                    onEvent(o);
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * to be implemented by extending classes.
     * Events are sent through the {@link EventBusManager} singleton and detected from here
     *
     * @param event incoming event
     */
    protected abstract void onEvent(final Object event);
}
