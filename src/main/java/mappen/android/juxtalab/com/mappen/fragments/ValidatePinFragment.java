/*
 * Collects a four-box PIN and passes it to the presenter for checking. onCreate reads the phone
 * argument into mInputData and the presenter, and onActivityCreated reads whether the caller is a
 * user. initView then wires the boxes: typing into any of the first three moves focus to the first
 * empty box, any change in the last box tries validation, and delete in an empty box clears and
 * focuses the box before it. The presenter drives the screen back through contract methods such as
 * clearPin, startOver and showNotificationMessage.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLEditText;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.ValidatePinFragmentContact;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.ValidatePinFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.JLSnackBar;

public class ValidatePinFragment extends JLFragment implements ValidatePinFragmentContact.View, View.OnClickListener {

    private ValidatePinFragmentPresenter mPresenter;
    private FragmentInteractionListener mListener;
    /**
     * Fixed at four boxes, and index order 0 to 3 is the entry order used by focus, deletion and
     * getPin.
     */
    private JLEditText[] mPinBoxs = new JLEditText[4];
    private JLTextView mResendText, mPinHint;
    /**
     * Phone value from the arguments; it is shown in the hint and sent with the validate and
     * resend requests.
     */
    private String mInputData;
    private ImageView mBackArrow;
    /**
     * Argument flag passed through to validatePin; it stays false when no arguments are given.
     */
    private boolean mIsUser = false;
    private LinearLayout mBringUpView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener){
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new ValidatePinFragmentPresenter(this,(FragmentInteractionListener)activity,activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validate_pin, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ValidatePinFragment","onActivityCreated");

        if (getArguments() != null) {
            mIsUser = getArguments().getBoolean("user");
        }

        Log.d("ValidatePinFragment","onActivityCreated:isUSer:"+mIsUser);

        initView();
    }

    private void initView() {
        mPinHint = (JLTextView) getView().findViewById(R.id.sub_title);
        // mInputData was already set in onCreate, which runs before onActivityCreated.
        mPinHint.setText(getActivity().getString(R.string.pin_sent_to,mInputData));

        mPinBoxs[0] = (JLEditText) getView().findViewById(R.id.code_one);
        mPinBoxs[1] = (JLEditText) getView().findViewById(R.id.code_two);
        mPinBoxs[2] = (JLEditText) getView().findViewById(R.id.code_three);
        mPinBoxs[3] = (JLEditText) getView().findViewById(R.id.code_four);

        for(int i = 0 ;i < 4; i ++ ) {
            // Copied to a final local so each watcher keeps its own box index.
            final int position = i;
            mPinBoxs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                        // A non-empty box among the first three moves focus to the lowest empty
                        // box, and an emptied one does nothing. Any change in the last box calls
                        // handleValidatePin, which submits only when all four boxes are filled.
                        if (position < 3) {
                            if (s.length() > 0) assignFocusBasedOnPriority();
                        } else {
                            handleValidatePin();
                        }
                    }
            });
        }

        // Box 0 gets no delete handler because it has no box before it.
        for (int i =1;i < mPinBoxs.length;i++) {
            mPinBoxs[i].setOnKeyListener(getCodeListener(i));
        }

        mBringUpView = (LinearLayout) getView().findViewById(R.id.bring_up_view);
        mBringUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focuses the lowest empty box and shows the keyboard on it after 300 ms.
                final EditText editText = assignFocusBasedOnPriority();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showKeyboard(editText);
                    }
                },300L);
            }
        });

        mPinBoxs[0].requestFocus();
        mResendText = (JLTextView) getView().findViewById(R.id.resend);
        mResendText.setOnClickListener(this);

        mBackArrow = (ImageView) getView().findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(this);

        showKeyBoard();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the first empty box whenever the screen resumes.
        assignFocusBasedOnPriority();
    }

    private void handleValidatePin() {
        // Submits only when all four boxes hold text; with 1, 2, empty, 4 nothing happens.
        if (mPinBoxs[0].getText().length() != 0 && mPinBoxs[1].getText().length() != 0 && mPinBoxs[2].getText().length() != 0 && mPinBoxs[3].getText().length() != 0) {
            mPresenter.validatePin(getPin(),mInputData,mIsUser);
        }
    }

    /**
     * Joins the boxes in order, but any box that is empty or whitespace-only makes the whole
     * result empty, so "1","2"," ","4" gives "".
     */
    private String getPin() {
        String verificationCode = "";
        for (EditText editVerifictionCodeN : mPinBoxs) {
            if (editVerifictionCodeN.getText().toString().trim().length() == 0) {
                verificationCode = "";
                break;
            } else {
                verificationCode += editVerifictionCodeN.getText().toString();
            }
        }
        return verificationCode;
    }

    private View.OnKeyListener getCodeListener(final int index) {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of delete acts, and other delete actions are consumed; other
                // keys return false so the box handles them itself. Delete in an empty box clears
                // the previous box and moves focus back, so one press removes the previous
                // character.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (mPinBoxs[index].getText().length() == 0 && index > 0) {
                        mPinBoxs[index - 1].setText("");
                        mPinBoxs[index - 1].requestFocus();
                    }
                }
                return false;
            }
        };
    }

    /**
     * Picks the lowest-index empty box, or box 3 when all four are full, focuses it and returns
     * it.
     */
    private EditText assignFocusBasedOnPriority() {
        EditText focusEdit;
        if (mPinBoxs[0].getText().toString().isEmpty()) {
            focusEdit = mPinBoxs[0];
            focusEdit.requestFocus();
        } else if (mPinBoxs[1].getText().toString().isEmpty()) {
            focusEdit = mPinBoxs[1];
            focusEdit.requestFocus();
        } else if (mPinBoxs[2].getText().toString().isEmpty()) {
            focusEdit = mPinBoxs[2];
            focusEdit.requestFocus();
        } else if (mPinBoxs[3].getText().toString().isEmpty()) {
            focusEdit = mPinBoxs[3];
            focusEdit.requestFocus();
        } else {
            focusEdit = mPinBoxs[3];
            focusEdit.requestFocus();
        }

        return focusEdit;
    }

    @Override
    public void showResentNotification() {

    }

    @Override
    public void showNotificationMessage(String message, boolean positiveAction) {
        final JLSnackBar snackbar = JLSnackBar.make(this.getView(), message, JLSnackBar.LENGTH_INDEFINITE,positiveAction);

        // The snackbar's action only logs the click.
        snackbar.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JLSnackBar", "Test click");
            }
        });

        snackbar.show();
    }

    @Override
    public void showKeyBoard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyboard(mPinBoxs[0]);
            }
        },300L);
    }

    @Override
    public void hideKeyBoard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after the view is gone, so it returns early when
                // getView is null.
                if (ValidatePinFragment.this.getView() == null) {
                    return;
                }
                ViewUtil.hideKeyboard(ValidatePinFragment.this.getView());
            }
        },500);
    }

    @Override
    public void enableResendButton() {

    }

    @Override
    public void disableButton() {

    }

    @Override
    public void clearPin() {
        // Clearing fires each box's watcher, and clearing box 3 calls handleValidatePin, which
        // submits nothing because box 0 is already empty.
        for (JLEditText pin:mPinBoxs) {
            pin.setText("");
        }
    }

    @Override
    public void startOver() {
        mPinBoxs[0].requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyboard(mPinBoxs[0]);
            }
        },300L);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so mPresenter already exists here when the host
        // implements the listener.
        if (getArguments() != null) {
            mInputData = getArguments().getString("phone");
            mPresenter.setPhone(mInputData);
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches pass the work to the presenter; the resend request carries the stored
        // phone value.
        if (v == mResendText) {
            mPresenter.resendClicked(mInputData);
        } else if (v == mBackArrow) {
            mPresenter.backClicked();
        }
    }
}
