/*
 * Receives upload results through Android's ResultReceiver on the given Handler's thread. For a
 * SUCCESS result, it passes the bundle's "http_response" string to the registered listener.
 */
package mappen.android.juxtalab.com.mappen.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class UploadResultReceiver extends ResultReceiver {

    /**
     * Only this result code reaches the listener; any other code is just logged.
     */
    public static final int SUCCESS = 100;

    public interface Listener {
        void onResponse(String str);
    }

    private Listener mListener;

    /**
     * Must be set before results arrive, because a result received with no listener is dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public UploadResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("test", "onReceiveResult resultCode:" + resultCode + "//result:" + (resultData != null ? resultData.getString("http_response") : null));

        // A null bundle is logged above but otherwise ignored.
        if( resultData == null) return;

        switch (resultCode) {
            case SUCCESS: {
                String result = resultData.getString("http_response");
                if (result != null && mListener != null) {
                    mListener.onResponse(result);
                }
                break;
            }
        }
    }
}
