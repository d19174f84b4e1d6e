/*
 * Collects free-text feedback in a single field wrapped by a TextInputLayout. Every edit tells the
 * presenter whether the field has any text. sendFeedback posts the current text through the
 * network API manager, and both success and failure are only written to the log. The fragment
 * extends JottEventSubscriberFragment, but its onEvent ignores every event.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.FeedbackFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.FeedbackFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.request.FeedbackRequest;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;

public class FeedbackFragment extends JottEventSubscriberFragment implements TextWatcher,
        FeedbackFragmentContract.View {

    private EditText mFeedback;
    private TextInputLayout mFeedbackWrapper;
    private FragmentInteractionListener mListener;
    private FeedbackFragmentPresenter mPresenter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Presenter and listener exist only when the host implements FragmentInteractionListener;
        // afterTextChanged calls the presenter.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new FeedbackFragmentPresenter(this, mListener, activity);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    protected void onEvent(Object event) {

    }

    private void initView() {
        mFeedback = (EditText) getView().findViewById(R.id.feedback);
        mFeedbackWrapper = (TextInputLayout) getView().findViewById(R.id.feedbackWrapper);
        // Copies the EditText's own hint onto the wrapper so the floating label shows the same
        // text.
        mFeedbackWrapper.setHint(mFeedback.getHint());
        // The listener is attached only after the view lookups, so edits are reported to the
        // presenter from the first keystroke.
        mFeedback.addTextChangedListener(this);
    }


    /**
     * Reads the field's text at call time and builds the request from it; nothing in the fragment
     * prevents a call with empty text. The result is not shown to the user.
     */
    public void sendFeedback() {
        FeedbackRequest request = new FeedbackRequest(getActivity(),
                mFeedback.getText().toString(), 0);
        ManagerFactory.getSharedContext().getNetworkApiManager().shareFeedback(null,
                request, new JLResponseManagerListener<SimpleStatusResponse>() {
                    @Override
                    public void onResponse(SimpleStatusResponse data) {
                        // Only the response's status field is logged.
                        Log.d("newNetworkCall", "Share Feedback response:" + data.status);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("newNetworkCall", "Share Feedback erorr response:" + error.toString());
                    }

                    @Override
                    public SimpleStatusResponse parseResponse(String responseString) {
                        // Converts the raw response body into a SimpleStatusResponse using
                        // MappenContextWrapper.readValue.
                        return MappenContextWrapper
                                .readValue(responseString, SimpleStatusResponse.class);
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Passes true when the field holds at least one character and false when it is empty, so every
     * edit updates the presenter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            mPresenter.updateContent(true);
        } else if (s.length() == 0) {
            mPresenter.updateContent(false);
        }
    }


}
