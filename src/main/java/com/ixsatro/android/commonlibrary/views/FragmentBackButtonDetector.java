/*
 * Lets a fragment handle the hardware back key. The constructor makes the fragment's root view
 * focusable and focused, then installs a key listener that passes each back-key release to a
 * weakly held callback.
 */
package com.ixsatro.android.commonlibrary.views;

import android.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class FragmentBackButtonDetector {

    /**
     * The reference is weak, so the detector does not keep the listener alive; once the listener
     * is collected, back presses fall through unhandled.
     */
    private WeakReference<FragmentBackButtonListener> mListener;

    public FragmentBackButtonDetector(Fragment fragment, FragmentBackButtonListener listener){
        mListener = new WeakReference<>(listener);

        // The fragment's view must already exist here. Focus is needed so the view receives key
        // events.
        fragment.getView().setFocusableInTouchMode(true);
        fragment.getView().requestFocus();
        fragment.getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.d("FriendsFragmwent", "initKeyListener()::onKey:" + event.getAction() + " keyCode:" + keyCode );
                // Only the release is acted on, so one press calls the listener once; returning
                // false leaves the key to other handlers.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(mListener.get() != null)
                        return mListener.get().onFragmentBackPressed();
                }
                return false;
            }
        } );
    }

    public   interface FragmentBackButtonListener{
        public boolean onFragmentBackPressed();
    }
}
