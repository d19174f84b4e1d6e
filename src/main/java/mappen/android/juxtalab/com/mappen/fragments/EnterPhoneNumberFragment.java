/*
 * Phone sign-in screen with a country code picker, a phone field and a button that asks the
 * presenter to send a PIN for the typed number. Setup sets the default country and hands the
 * picker and field to the presenter. The send button starts disabled, and the presenter drives it
 * and the progress dialog through the View methods here. showProgress also disables the button,
 * and dismissProgress enables it again. Messages appear as snackbars that stay until dismissed.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hbb20.CountryCodePicker;
import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLButton;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterPhoneNumberContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EnterPhoneNumberPresenter;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.views.JLSnackBar;

public class EnterPhoneNumberFragment extends JLFragment implements EnterPhoneNumberContract.View, View.OnClickListener {

    private CountryCodePicker mCountryPicker;
    private JLEditText mPhoneNumber;
    private JLButton mSendPinButton;
    private FragmentInteractionListener mListener;
    private EnterPhoneNumberPresenter mPresenter;
    private ImageView mBackArrow;
    /**
     * Created once in initView. The isShowing checks in showProgress and dismissProgress make
     * repeated calls harmless.
     */
    private Dialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new EnterPhoneNumberPresenter(this, mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_phone_number, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {

        mProgressDialog = DialogUtil.getProgressDialog(getActivity());
        mCountryPicker = (CountryCodePicker) getView().findViewById(R.id.pre_fill_number);
        mPhoneNumber = (JLEditText) getView().findViewById(R.id.phoneNumber);
        mSendPinButton = (JLButton) getView().findViewById(R.id.send_pin_button);
        mBackArrow = (ImageView) getView().findViewById(R.id.back_arrow);
        mSendPinButton.setOnClickListener(this);
        mBackArrow.setOnClickListener(this);
        // The default country comes from a string resource and is set before the picker is handed
        // to the presenter.
        mPresenter.setCountryCode(getString(R.string.US));
        mPresenter.handleCountryPicker(mCountryPicker, mPhoneNumber);
        mPresenter.handlePhoneEditText(mPhoneNumber);
        // Send stays off until enableSendPinButton is called, for example through dismissProgress.
        disableSendPinButton();

    }

    @Override
    public void onClick(View v) {
        if (v == mBackArrow) {
            mPresenter.backClicked();
        } else if (v == mSendPinButton) {
            mPresenter.sendPinClicked(mPhoneNumber.getText().toString());
        }
    }

    @Override
    public void showProgress() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        disableSendPinButton();
    }

    @Override
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        enableSendPinButton();
    }

    @Override
    public void enableSendPinButton() {
        // The null check covers calls that arrive before initView has bound the button.
        if (mSendPinButton != null) {
            mSendPinButton.setEnabled(true);
        }
    }

    @Override
    public void disableSendPinButton() {
        if (mSendPinButton != null) {
            mSendPinButton.setEnabled(false);
        }
    }

    @Override
    public void showPhoneKeyboard() {
        // Shows the keyboard for the phone field after a 300 ms delay instead of at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ViewUtil.showKeyboard(mPhoneNumber);
            }
        }, 300);
    }

    @Override
    public void showSnackNotification(String message, boolean positiveAction) {
        // The snackbar stays until it is dismissed, and its action only writes a log line.
        JLSnackBar.make(getView(), message, JLSnackBar.LENGTH_INDEFINITE, positiveAction)
                .setAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Log.d("JLSnackBar", "Test click");
                    }
                })
                .show();
    }



}
