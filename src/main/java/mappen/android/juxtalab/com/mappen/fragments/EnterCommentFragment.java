/*
 * Shows the comments of one event in a vertical list and lets the user post a new one by tapping
 * the icon at the right edge of the input field. The event and its existing comments arrive as
 * fragment arguments. Sending goes through the presenter, and results come back as event-bus
 * objects handled in onEvent. A confirmed send is turned into a locally built Comment that is
 * stored, appended and announced with an UpdateComment, while incoming Comment or EventUpdate
 * objects are appended and scrolled into view. Without an event, the presenter's cancel-exit path
 * runs instead of building the list.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.fragments.adapters.CommentsAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterCommentFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EnterCommentFragmentPresenter;
import mappen.android.juxtalab.com.mappen.hydra.event.MQTTMessageNotSentEvent;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.UnsendMessage;
import mappen.android.juxtalab.com.mappen.models.UpdateComment;
import mappen.android.juxtalab.com.mappen.models.hydra.SentCommentMessage;

public class EnterCommentFragment extends JottEventSubscriberFragment implements EnterCommentFragmentContract.View, View.OnClickListener {

    private FragmentInteractionListener mListener;
    private EnterCommentFragmentPresenter mPresenter;
    private JLEditText mSendComments;
    private RecyclerView mComments;
    private EventEntity mEvent;
    /**
     * Starts empty but is replaced in onCreate by the comments passed in the arguments. Every bus
     * handler appends to it and then notifies the adapter that was built from it.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    private CommentsAdapter mCommentAdapter;

    /**
     * Stores the event as a Serializable and the comments as a Parcelable list under "event" and
     * "event_comments". onCreate reads these same keys, so the two must stay in step.
     */
    public static EnterCommentFragment newInstance(EventEntity event, ArrayList<Comment> eventComments) {
        EnterCommentFragment fragment = new EnterCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("event", event);
        args.putParcelableArrayList("event_comments", eventComments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEvent = (EventEntity) getArguments().getSerializable("event");
            mCommentList = getArguments().getParcelableArrayList("event_comments");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new EnterCommentFragmentPresenter(this, mListener, activity);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_comments, container, false);
        return view;
    }

    @Override
    public void afterSendCommentsView() {

    }

    /**
     * A missing event leaves the list and the send handling unset and hands control to the
     * presenter's cancel-exit path.
     */
    private void initData() {
        if (mEvent != null) {
            setUpComments();
        } else {
            mPresenter.cancelExitClicked();
        }
    }

    private void setUpComments() {
        int[] pos = new int[2];

        mSendComments.getLocationOnScreen(pos);
        int width = pos[0];

        // A tap on the right compound drawable sends the comment
        mSendComments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; the array is ordered
                // left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts a release as a send tap when it lands within the drawable's width
                    // plus 10 pixels of the field's right edge; for example, right 1000 and
                    // drawable width 48 give a threshold of 942. Returning true consumes that tap
                    // even when the text is empty, so the field does not also handle it.
                    if (event.getRawX() >= (mSendComments.getRight() - mSendComments.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() - 10)) {
                        if (!TextUtils.isEmpty(mSendComments.getText().toString())) {
                            sendComment(mSendComments.getText().toString());
                        }
                        return true;
                    }
                }
                // Any other touch returns false, so normal editing such as cursor placement still
                // works.
                return false;
            }
        });

        mCommentAdapter = new CommentsAdapter(getActivity(), mCommentList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mComments.setLayoutManager(layoutManager);
        mComments.setAdapter(mCommentAdapter);
        mSendComments.requestFocus();

    }

    /**
     * The soft keyboard is requested 200 ms later. The runnable first checks that the fragment
     * still has an activity, because it may run after the fragment has been detached.
     */
    private void initView() {

        mSendComments = (JLEditText) getView().findViewById(R.id.event_comments_send);
        mComments = (RecyclerView) getView().findViewById(R.id.event_comments);
        initData();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EnterCommentFragment.this.getActivity() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) EnterCommentFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSendComments, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }


    private void sendComment(String message) {
        mPresenter.sendComments(mEvent, message);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onEvent(Object event) {
        // Treated as confirmation that a send went through. It clears the input, builds the
        // comment from the current user and the message's GUID, stores it, appends it, and posts
        // an UpdateComment carrying the same GUID.
        if (event instanceof SentCommentMessage) {
            SentCommentMessage mcEvent = (SentCommentMessage) event;
            mSendComments.setText("");

            Comment messageComment = new Comment();
            messageComment.senderUserName = ManagerFactory.getSharedContext().getDataManager().getCurrentUserName();
            messageComment.senderUserProfile = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
            messageComment.message = mcEvent.message;
            // Dividing by 1000 turns a millisecond count into seconds; for example, 12345678
            // becomes 12345, because integer division drops the remainder.
            messageComment.timeStamp = TimeUtil.getCurrentGMTTime() / 1000;
            messageComment.eventId = mEvent.eventId;
            messageComment.senderUserId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
            messageComment.commentGUID = mcEvent.messageGuid;
            messageComment.type = 0;

            ManagerFactory.getSharedContext().getCommentManager().insertComment(messageComment);

            mCommentList.add(messageComment);
            mCommentAdapter.notifyDataSetChanged();
            mComments.scrollToPosition(mCommentList.size() - 1);

            UpdateComment update = new UpdateComment();
            update.messageId = messageComment.commentGUID;
            ManagerFactory.getSharedContext().getEventBusManager().post(update);
        } else if (event instanceof MQTTMessageNotSentEvent) {
            // A failed send only shows a toast; the typed text stays in the field so it can be
            // sent again.
            Toast.makeText(getActivity(), getActivity().getString(R.string.resend_comment), Toast.LENGTH_LONG).show();
        } else if (event instanceof UnsendMessage) {
            UnsendMessage unsendMessage = (UnsendMessage) event;
            // Removes the comment by its GUID through the adapter rather than from mCommentList
            // directly.
            mCommentAdapter.removeMessage(unsendMessage.guid);
        } else if (event instanceof Comment) {
            Comment commentDb = (Comment) event;
            mCommentList.add(commentDb);
            mCommentAdapter.notifyDataSetChanged();
            mComments.scrollToPosition(mCommentList.size() - 1);
        } else if (event instanceof EventUpdate) {
            Log.d("onEvent", "comment size:" + mCommentList.size());
            Log.d("onEvent", "comment GUID:" + ((EventUpdate) event).messageId);
            // An EventUpdate without a messageId is ignored. Otherwise the comment is looked up in
            // local storage by that ID and then appended.
            if (((EventUpdate) event).messageId != null) {

                Comment commentDb = ManagerFactory.getSharedContext().getCommentManager().getComment(((EventUpdate) event).messageId);
                mCommentList.add(commentDb);
                mCommentAdapter.notifyDataSetChanged();
                mComments.scrollToPosition(mCommentList.size() - 1);
            }
        }
    }

}
