package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.views.JLButton;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.LoginFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.LoginFragmentPresenter;

/**
 * First screen of a logged-out user: the sign-in button leads to the phone number step, and the
 * privacy and terms text opens the two pages.
 */
public class LoginFragment extends JLFragment implements LoginFragmentContract.View, View.OnClickListener {

    private FragmentInteractionListener mListener;
    private LoginFragmentPresenter mPresenter;
    private JLButton mSignInButton;
    private JLTextView mPrivacyTerms;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new LoginFragmentPresenter(this, mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mSignInButton = (JLButton) getView().findViewById(R.id.sign_in_button);
        mPrivacyTerms = (JLTextView) getView().findViewById(R.id.privacy_terms);
        mSignInButton.setOnClickListener(this);
        mPresenter.handlePrivacyTerms(mPrivacyTerms);
    }

    @Override
    public void onClick(View v) {
        if (v == mSignInButton) {
            mPresenter.signInClicked();
        }
    }
}
