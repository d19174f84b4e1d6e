/*
 * Settings screen with feedback, logout and deactivate-account entries, plus the app's version
 * name. onClick matches clicks by view identity. Feedback asks the host, through
 * FragmentInteractionListener, to act on a bundle. Logout and deactivate first show a confirm
 * dialog and call the presenter only when the user confirms. As a subclass of the event subscriber
 * base, it stays subscribed to the event bus while started, but its onEvent ignores every event.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.SettingFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.SettingFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;

public class SettingFragment extends JottEventSubscriberFragment implements View.OnClickListener,SettingFragmentContract.View  {

    private JLTextView mFeedback, mLogout, mDeactivate, mAppInfo;
    private SettingFragmentPresenter mPresenter;
    /**
     * Host callback set in onAttach; it stays null when the activity does not implement the
     * listener, and then feedback does nothing.
     */
    private FragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new SettingFragmentPresenter(this, (FragmentInteractionListener) activity, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // generateAppInfo writes into mAppInfo, so initView must run first.
        initView();
        generateAppInfo();
    }

    private void initView() {
        mFeedback = (JLTextView) getView().findViewById(R.id.setting_feedback);
        mLogout = (JLTextView) getView().findViewById(R.id.setting_logout);
        mDeactivate = (JLTextView) getView().findViewById(R.id.setting_deactivate);
        mAppInfo = (JLTextView) getView().findViewById(R.id.setting_appInfo);

        mFeedback.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mDeactivate.setOnClickListener(this);
    }

    /**
     * Reads versionName of this app's own package, so a versionName of x gives the label
     * "Version:x". If the lookup throws, the label keeps its layout text.
     */
    private void generateAppInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            mAppInfo.setText("Version:"+ version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initView reach this method; mAppInfo has no listener.
        if (v == mFeedback) {
            showFeedback();
        } else if (v == mLogout) {
            showLogout();
        } else if (v == mDeactivate) {
            showDeactivateAccount();
        }
    }

    @Override
    protected void onEvent(Object event) {

    }

    @Override
    public void showFeedback() {
       if (mListener != null) {
           Bundle bundle = new Bundle();
           // Both keys are read by the host listener, not by this class.
           bundle.putInt("fragment_holder", 10);
           bundle.putInt("action_code", 215);
           mListener.onFragmentInteraction(bundle);
       }
    }

    @Override
    public void showLogout() {
        // The dialog has no second text (null), its buttons are labeled logout and cancel, and
        // only the no-argument didConfirm acts.
        DialogUtil.showCustomConfirmDialog(getString(R.string.logout_msg), null, getActivity(), new DialogUtil.ConfirmListener() {
            @Override
            public void didConfirm() {
                mPresenter.logoutClicked();
            }

            @Override
            public void didConfirm(int options) {

            }

            @Override
            public void didCancel() {

            }
        },R.string.logout,R.string.cancel);
    }

    @Override
    public void showDeactivateAccount() {
        // Uses the same dialog pattern as logout; the presenter is called only on confirm.
        DialogUtil.showCustomConfirmDialog(getString(R.string.deactivate_msg), null, getActivity(), new DialogUtil.ConfirmListener() {
            @Override
            public void didConfirm() {
                mPresenter.deactivateAccountClicked();
            }

            @Override
            public void didConfirm(int options) {

            }

            @Override
            public void didCancel() {

            }
        }, R.string.deactivate, R.string.cancel);
    }
}
