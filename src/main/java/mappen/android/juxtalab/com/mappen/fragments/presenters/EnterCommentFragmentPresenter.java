/*
 * Sends a comment for an event through MQTTUtil, and reports the cancel action to the listener
 * with holder code 16 and action code 20.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterCommentFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.hydra.MQTTUtil;

public class EnterCommentFragmentPresenter implements EnterCommentFragmentContract.Presenter {
    private Context mContext;
    private FragmentInteractionListener mListener;
    private EnterCommentFragmentContract.View mView;

    public EnterCommentFragmentPresenter(EnterCommentFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        this.mContext = context;
        this.mListener = listener;
        this.mView = view;
    }

    /**
     * The comment is keyed only by event.eventId, so event must be non-null. The text is passed on
     * as given, with no check for empty input.
     */
    @Override
    public void sendComments(EventEntity event, String comments) {
        MQTTUtil.sendEventComment(event.eventId, comments);
    }

    /**
     * The other presenters' back and cancel handlers also use action code 20, so only the holder
     * code tells these actions apart.
     */
    @Override
    public void cancelExitClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 16);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
