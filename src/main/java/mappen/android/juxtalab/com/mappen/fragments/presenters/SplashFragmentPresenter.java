/*
 * Holds the splash screen's view and interaction listener for the presenter contract and adds no
 * behavior of its own.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import mappen.android.juxtalab.com.mappen.fragments.contrats.SplashFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class SplashFragmentPresenter implements SplashFragmentContract.Presenter{
    private SplashFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    /**
     * Only stores both references; nothing is checked for null.
     */
    public SplashFragmentPresenter(SplashFragmentContract.View view, FragmentInteractionListener listener){
        mView = view;
        mListener = listener;
    }



}
