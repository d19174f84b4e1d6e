/*
 * Handles the login screen. Each sign-in button sends a Bundle with holder code 3 to the fragment
 * interaction listener: 201 for the Google option and 202 for the other. handlePrivacyTerms turns
 * the view's privacy text into two tappable ranges that open WebViewActivity with a string
 * resource, and gives the whole text a gray colour. The Context is kept for resource lookups and
 * for starting that activity.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.WebViewActivity;
import mappen.android.juxtalab.com.mappen.fragments.contrats.LoginFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class LoginFragmentPresenter implements LoginFragmentContract.Presenter {

    private LoginFragmentContract.View mView;
    private FragmentInteractionListener mListener;
    private Context mContext;

    public LoginFragmentPresenter(LoginFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        mView = view;
        mListener = listener;
        mContext = context;
    }

    @Override
    public void signInWithGoogleClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 3);
            bundle.putInt("action_code", 201);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void signInClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 3);
            bundle.putInt("action_code", 202);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Copies the view's text into a SpannableString, adds two clickable spans and one colour span,
     * and sets it back. LinkMovementMethod is needed for the clickable spans to receive taps.
     */
    @Override
    public void handlePrivacyTerms(JLTextView mPrivacyTextView) {
        SpannableString spannableString = new SpannableString(mPrivacyTextView.getText().toString());
        handlePrivacyAndPolicy(spannableString);
        handleTermsAndConditions(spannableString);
        handleColor(spannableString);
        mPrivacyTextView.setText(spannableString);
        mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void handlePrivacyAndPolicy(SpannableString spannableString) {

        ClickableSpan termsOfPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContext.startActivity(WebViewActivity.getIntent(mContext, mContext.getString(R.string.terms_of_privacy)));
            }
        };

        // The range is fixed at characters 37 up to, but not including, 52, so it matches only the
        // current text. setSpan throws IndexOutOfBoundsException if the text is shorter than the
        // end offset.
        spannableString.setSpan(termsOfPrivacy, 37, 52, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void handleTermsAndConditions(SpannableString spannableString) {

        ClickableSpan termsOfService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContext.startActivity(WebViewActivity.getIntent(mContext, mContext.getString(R.string.terms_of_service)));
            }
        };

        // Starts at the fixed offset 53 and runs to the end of the text, so character 52 is in
        // neither clickable range; text shorter than 53 characters makes setSpan throw.
        spannableString.setSpan(termsOfService, 53, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void handleColor(SpannableString spannableString) {
        // Colours the whole text from 0 to its length, including both clickable ranges.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.privacy_policy_gray));
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
