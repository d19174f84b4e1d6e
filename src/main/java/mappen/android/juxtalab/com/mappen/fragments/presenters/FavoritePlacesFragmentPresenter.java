/*
 * Forwards edit requests from the favorite places screen to the fragment interaction listener as
 * holder code 8 with action code 217, carrying the caller's mode value.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.fragments.contrats.FavoritePlacesFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class FavoritePlacesFragmentPresenter implements FavoritePlacesFragmentContract.Presenter {

    private Context mContext;
    private FavoritePlacesFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    public FavoritePlacesFragmentPresenter(FavoritePlacesFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        mContext = context;
        mView = view;
        mListener = listener;
    }

    /**
     * The mode int is passed through unchanged with no range check, and nothing is sent when the
     * listener is null.
     */
    @Override
    public void editItemClicked(int mode) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 8);
            bundle.putInt("action_code", 217);
            bundle.putInt("mode", mode);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
