/*
 * Tells the fragment interaction listener whether the feedback screen has content, as holder code
 * 11 with action code 216.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.fragments.contrats.FeedbackFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class FeedbackFragmentPresenter implements FeedbackFragmentContract.Presenter {

    private FeedbackFragmentContract.View mView;
    private FragmentInteractionListener mListener;
    private Context mContext;

    public FeedbackFragmentPresenter(FeedbackFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        mView = view;
        mListener = listener;
        mContext = context;
    }

    @Override
    public void sendFeedbackClicked() {

    }

    /**
     * A Bundle goes out on every call, even when the flag matches the previous one, so the
     * listener sees each update; nothing is sent without a listener.
     */
    @Override
    public void updateContent(boolean hasContent) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 11);
            bundle.putInt("action_code", 216);
            bundle.putBoolean("feedback_content", hasContent);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
