/*
 * Forwards the edit-profile screen's photo-change and drawer-refresh requests to the
 * FragmentInteractionListener as Bundles with holder code 5 and action codes 206 and 207. Nothing
 * is sent when no listener is attached.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.fragments.contrats.EditProfileFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class EditProfileFragmentPresenter implements EditProfileFragmentContract.Presenter {

    private FragmentInteractionListener mListener;

    private EditProfileFragmentContract.View mView;


    public EditProfileFragmentPresenter(EditProfileFragmentContract.View view, FragmentInteractionListener listener) {
        this.mView = view;
        this.mListener = listener;
    }

    @Override
    public void changePhoto() {
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 5);
            bundle.putInt("action_code", 206);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Only the two codes are sent; the Bundle carries no profile data for the receiver.
     */
    @Override
    public void refreshDrawer() {
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 5);
            bundle.putInt("action_code", 207);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
