/*
 * Collects the user's name during sign-up and hands it to the presenter, together with the code
 * and phone number received as arguments. The Finish button submits a non-empty name once; the
 * flag that blocks repeat submissions is cleared when the presenter shows a snackbar message,
 * which lets the user try again. The back arrow is passed straight to the presenter.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.views.JLButton;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterNameFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EnterNameFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.JLSnackBar;

public class EnterNameFragment extends JLFragment implements View.OnClickListener, EnterNameFragmentContract.View {
    private FragmentInteractionListener mListener;
    private JLEditText mName;
    private ImageView mBackKey;
    private EnterNameFragmentPresenter mPresenter;
    private JLButton mFinishButton;
    private String mKh;
    /**
     * Set on the first accepted Finish tap and reset only in showNotificationMessage, so a double
     * tap sends a single request.
     */
    private boolean mFinishClicked = false;

    private String mPhone;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new EnterNameFragmentPresenter(this, mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_name, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mName = (JLEditText) getView().findViewById(R.id.name);
        mBackKey = (ImageView) getView().findViewById(R.id.back_arrow);
        mBackKey.setOnClickListener(this);
        mFinishButton = (JLButton) getView().findViewById(R.id.finish_button);
        mFinishButton.setOnClickListener(this);
        mName.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == mFinishButton) {
            // An empty name is ignored without any feedback, and it does not set the flag.
            if (!TextUtils.isEmpty(mName.getText().toString()) && !mFinishClicked) {
                mPresenter.finishButtonClicked(mName.getText().toString());
                mFinishClicked = true;
            }
        } else if (v == mBackKey) {
            mPresenter.backClicked();
        }
    }

    /**
     * Calls the presenter created in onAttach. The fragment lifecycle runs onAttach before
     * onCreate, so the presenter already exists here when the host implements
     * FragmentInteractionListener.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mKh = getArguments().getString("kh_code");
            mPhone = getArguments().getString("phone");
            Log.d("enterNameFragment", "mKh set:" + (mKh != null) + "//mPhone:" + mPhone);
            mPresenter.setKh(mKh);
            mPresenter.setPhone(mPhone);
        }
    }

    @Override
    public void showNotificationMessage(String message, boolean positiveAction) {
        // The snackbar stays until it is dismissed, and its action does nothing. Clearing
        // mFinishClicked afterwards lets Finish submit again.
        JLSnackBar.make(getView(), message, JLSnackBar.LENGTH_INDEFINITE, positiveAction)
                .setAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                    }
                })
                .show();
        mFinishClicked = false;
    }


}
