/*
 * Contract for posting events, optionally with a delay or as an Intent, and observing them as an
 * Observable.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Intent;

import io.reactivex.Observable;

public interface EventBusManager extends MappenContext {

  void post(Object event);

  void post(Object event, int delay);

  void post(Intent intent);

  Observable<Object> getObservable();
}
