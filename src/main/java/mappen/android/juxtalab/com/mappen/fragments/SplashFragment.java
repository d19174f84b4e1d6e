package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.SplashFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.SplashFragmentPresenter;

/**
 * Loading page that covers the screen until the map is ready (MainActivity removes it then).
 */
public class SplashFragment extends JLFragment implements SplashFragmentContract.View {

    private FragmentInteractionListener mListener;
    private SplashFragmentPresenter mPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new SplashFragmentPresenter(this, mListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
