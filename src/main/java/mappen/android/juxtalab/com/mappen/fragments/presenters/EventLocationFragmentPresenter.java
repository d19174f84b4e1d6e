/*
 * Sends a back request from the event location screen to the fragment interaction listener as
 * holder code 18 with action code 20.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.fragments.contrats.EventLocationFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class EventLocationFragmentPresenter implements EventLocationFragmentContract.Presenter {

    private Context mContext;
    private FragmentInteractionListener mListener;
    private EventLocationFragmentContract.View mView;

    public EventLocationFragmentPresenter(Context context, EventLocationFragmentContract.View view, FragmentInteractionListener listener) {
        mContext = context;
        mListener = listener;
        mView = view;
    }

    /**
     * Ignored when no listener was supplied; the Bundle carries only the two codes, and action
     * code 20 is also sent with other holder codes in this package.
     */
    @Override
    public void backIconClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 18);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }


}
