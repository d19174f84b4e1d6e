package com.ixsatro.android.commonlibrary.base;

import android.content.Context;

/**
 * A holder of the Android context; implementers rebuild what depends on it in
 * onAndroidContextChange.
 */
public interface JLContext {

    Context getAndroidContext();

    void setAndroidContext(Context androidContext);

    void onAndroidContextChange();
}
