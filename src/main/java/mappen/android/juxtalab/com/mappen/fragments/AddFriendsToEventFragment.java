/*
 * Lets the user pick friends for an event in one of two modes. CREATE submits a new event with a
 * name and a geocoded place. UPDATE edits an existing event's invited, blocked and friends-only
 * settings. Fragment arguments decide the mode and seed the presenter before initView asks it for
 * contacts; the presenter then calls updateAdapter to build the list and, in UPDATE mode, mark the
 * existing settings. Contacts passed to addNameToFlowLayout appear as name bubbles tagged with
 * their contact, and the send button is live only while at least one bubble exists.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.views.FlowLayout;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.io.IOException;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AddFriendsToEventAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddFriendsToEventFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddFriendsToEventFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class AddFriendsToEventFragment extends JLFragment implements AddFriendsToEventFragmentContract.View, View.OnClickListener {

    private AddFriendsToEventFragmentPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private AddFriendsToEventAdapter mAdapter;
    private FlowLayout mFlowLayout;
    private String mEventName;
    private PlaceMark mPlacemark;
    private ImageView mSubmitButton;
    private Geocoder mGeoCoder;
    /**
     * Picks submit or update in onClick. It starts as CREATE and only the arguments read in
     * onActivityCreated change it.
     */
    private Mode mMode;

    public static enum Mode {
        CREATE, UPDATE
    }

    public AddFriendsToEventFragment() {
        mPlacemark = null;
        mMode = Mode.CREATE;
    }

    /**
     * Keys are checked in a fixed order, so a later key decides the mode: with both "name" and
     * "user_ids", the mode ends as UPDATE. The presenter is seeded here before initView because
     * initView asks it for contacts, and updateAdapter reads these ids back.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {
                Log.d("onActivityCreated", "receive name:" + getArguments().getString("name"));
                mEventName = getArguments().getString("name");
                mMode = Mode.CREATE;
            }
            if (getArguments().containsKey("address")) {
                String addr = getArguments().getString("address");
                Log.d("onActivityCreated", "receive addr:" + addr);
                // Relies on onAttach having created mGeoCoder. Only the first match is kept, and
                // when lookup throws or finds nothing, mPlacemark stays null.
                try {
                    List<Address> addresses = mGeoCoder.getFromLocationName(addr, 1);
                    if (addresses != null && addresses.size() > 0) {
                        // The match's coordinates are copied into a Location, so PlaceMark gets
                        // both the address and a position.
                        Location location = new Location("");
                        location.setLatitude(addresses.get(0).getLatitude());
                        location.setLongitude(addresses.get(0).getLongitude());
                        mPlacemark = new PlaceMark(addresses.get(0), location);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMode = Mode.CREATE;
            }
            if (getArguments().containsKey("user_ids")) {
                mMode = Mode.UPDATE;
                mPresenter.setUserIds((String[])getArguments().getSerializable("user_ids"));
            }
            if(getArguments().containsKey("event_id")){
                mPresenter.setEventId(getArguments().getString("event_id"));
            }
            if (getArguments().containsKey("blocked_ids")) {
                mMode = Mode.UPDATE;
                mPresenter.setBlockedIds((String[])getArguments().getSerializable("blocked_ids"));
            }

            // Stored as an int flag: 1 when friends of friends cannot join and 0 when they can,
            // matching getFriendsOnly.
            if (getArguments().containsKey("friends_only")) {
                mPresenter.setFriendsOnly(getArguments().getInt("friends_only"));
            }
        }
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mGeoCoder = new Geocoder(activity);
        if (activity instanceof FragmentInteractionListener) {
            mPresenter = new AddFriendsToEventFragmentPresenter(activity, this, (FragmentInteractionListener) activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friends_to_event, container, false);
    }

    /**
     * The list view is found before the presenter loads contacts, since updateAdapter installs its
     * adapter on it.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.addFriendsRecyclerView);
        mSubmitButton = (ImageView) getView().findViewById(R.id.addFriendsDone);
        mPresenter.initContacts();
        mFlowLayout = (FlowLayout) getView().findViewById(R.id.flow_layout);
    }

    @Override
    public void showHidePlanFrom() {

    }

    /**
     * Builds a new layout manager and adapter on every call, replacing the previous adapter. In
     * UPDATE mode the new adapter is then marked with the user ids, blocked ids, friends-only flag
     * and invited list held by the presenter.
     */
    @Override
    public void updateAdapter(List<PossibleContact> contacts) {
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new AddFriendsToEventAdapter(getActivity(), contacts, mPresenter);
        mRecyclerView.setAdapter(mAdapter);

        if(mMode == Mode.UPDATE){
            mAdapter.updateExisting(mPresenter.getUserIds(), mPresenter.getBlockedIds(), mPresenter.getFriendsOnly(), mPresenter.getInvited());
        }
    }

    /**
     * Children are scanned from index 1, so the first child is never treated as a bubble, and a
     * contact that already has a bubble is not added twice. Once the layout holds more than four
     * children, meaning four or more bubbles, every bubble is truncated. The send button gets this
     * fragment as listener when at least one bubble exists; otherwise it is grayed out with no
     * listener.
     */
    @Override
    public void addNameToFlowLayout(PossibleContact contact, int position) {
        for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
            if (mFlowLayout.getChildAt(i).getTag().equals(contact)) {
                return;
            }
        }
        handleTextView(contact, position);
        if (mFlowLayout.getChildCount() > 4) {
            for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                truncateTextView((JLTextView) mFlowLayout.getChildAt(i));
            }
        }
        Log.d("addNameToFlowLayout", "childCount:" + mFlowLayout.getChildCount());
        if (mFlowLayout.getChildCount() > 1) {
            mSubmitButton.setImageResource(R.drawable.icon_send);
            mSubmitButton.setOnClickListener(this);
        } else {
            mSubmitButton.setImageResource(R.drawable.ic_send_gray);
            mSubmitButton.setOnClickListener(null);
        }
    }

    private void handleTextView(final PossibleContact contact, final int position) {
        JLTextView textView = new JLTextView(getActivity());
        // 4dp converted to pixels for this screen. Margins use it once and padding uses it two or
        // three times: at 8px, vertical padding is 16px and horizontal padding is 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        textView.setLayoutParams(params);
        textView.setFont("fonts/Roboto_Regular.ttf");
        textView.setText(contact.name);
        textView.setMaxLines(1);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_gray_bubble));
        textView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        textView.setCompoundDrawablePadding(padding * 3 / 2);
        // The keyed tag records whether this bubble is expanded, starting false. The plain tag set
        // below holds the contact that the layout scans compare against.
        textView.setTag(textView.getId(), false);
        textView.setOnClickListener(getOnClickListener(textView, contact, position));
        textView.setTag(contact);
        mFlowLayout.addView(textView);
    }

    /**
     * A first tap expands the bubble with a darker background, a cancel icon and full text. Every
     * other bubble is reset to plain and, when there are more than four children, truncated again.
     * A tap on an already expanded bubble hands its contact and position to the adapter's
     * unSelectContact.
     */
    private View.OnClickListener getOnClickListener(final JLTextView jLTextView, final PossibleContact contact, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean) jLTextView.getTag(jLTextView.getId())) {
                    if(mAdapter != null){
                        mAdapter.unSelectContact(contact, position);
                    }
                } else {
                    jLTextView.setBackgroundResource(R.drawable.bg_darker_gray_bubble);
                    jLTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cancel_gray, 0);
                    jLTextView.setTag(jLTextView.getId(), true);
                    unTruncateTextView(jLTextView);
                    for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                        if (!mFlowLayout.getChildAt(i).getTag().equals(contact)) {
                            mFlowLayout.getChildAt(i).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_gray_bubble));
                            ((JLTextView)mFlowLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            mFlowLayout.getChildAt(i).setTag(jLTextView.getId(), false);
                            if (mFlowLayout.getChildCount() > 4) {
                                truncateTextView((JLTextView) mFlowLayout.getChildAt(i));
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Limits the bubble to about five ems and ends it with an ellipsis.
     */
    private void truncateTextView(JLTextView jLTextView) {
        jLTextView.setEllipsize(TextUtils.TruncateAt.END);
        jLTextView.setMaxEms(5);
    }

    /**
     * Clears the ellipsis and widens the limit to 100 ems, so the full name shows.
     */
    private void unTruncateTextView(JLTextView jLTextView) {
        jLTextView.setEllipsize(null);
        jLTextView.setMaxEms(100);
    }

    /**
     * Removes the bubble tagged with the contact and skips untagged children. When exactly four
     * children remain, which is three bubbles, every bubble shows its full text again. The send
     * button then follows the same one-bubble rule as when adding.
     */
    @Override
    public void removeNameFromFlowLayout(PossibleContact contact, int position) {
        for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
            if(mFlowLayout.getChildAt(i).getTag() != null && mFlowLayout.getChildAt(i).getTag().equals(contact)){
                mFlowLayout.removeViewAt(i);
            }
        }

        if (mFlowLayout.getChildCount() == 4) {
            for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                unTruncateTextView((JLTextView) mFlowLayout.getChildAt(i));
            }
        }
        Log.d("removeNameFrom", "childCount:" + mFlowLayout.getChildCount());
        if (mFlowLayout.getChildCount() > 1) {
            mSubmitButton.setImageResource(R.drawable.icon_send);
            mSubmitButton.setOnClickListener(this);
        } else {
            mSubmitButton.setImageResource(R.drawable.ic_send_gray);
            mSubmitButton.setOnClickListener(null);
        }
    }

    /**
     * This method and the two below assume updateAdapter has already run, because they call the
     * adapter without checking for null.
     */
    public void addUsersFromSearch(String[] userIds){
        mAdapter.addUsersFromSearch(userIds);
    }

    public String[] getSelectedUsers(){
        return mAdapter.getSelectedUser();
    }

    public String[] getHiddenUsers(){
        return mAdapter.getIgnoreUsers();
    }

    /**
     * Only the send button is handled. CREATE passes the event name, place mark and geocoder along
     * with the selections, while UPDATE passes only the selections and the friends-of-friends
     * flag.
     */
    @Override
    public void onClick(View v) {
        if(v == mSubmitButton){
            if(mMode == Mode.CREATE){
                mPresenter.submit(mAdapter.getSelectedUser(), mAdapter.getIgnoreUsers(), mAdapter.isFriendsOfFriendsCanJoin(), mEventName, mPlacemark, mGeoCoder);
            }else if(mMode == Mode.UPDATE){
                mPresenter.update(mAdapter.getSelectedUser(), mAdapter.getIgnoreUsers(), mAdapter.isFriendsOfFriendsCanJoin());
            }
        }
    }

    /**
     * Ignored until the adapter exists.
     */
    public void updateHideCount(String[] hideUserId) {
        if(mAdapter != null){
            mAdapter.addHideFromUsers(hideUserId);
        }
    }

    public String[] getUserIds(){
        return mAdapter != null ? mAdapter.getSelectedUser() : null;
    }

    public String[] getBlockUserIds(){
        return mAdapter != null ? mAdapter.getIgnoreUsers() : null;
    }

    /**
     * Returns 1 only when an adapter exists and friends of friends cannot join; with no adapter it
     * reports 0.
     */
    public int getFriendsOnly(){
        return mAdapter != null && !mAdapter.isFriendsOfFriendsCanJoin() ? 1:0;
    }

    /**
     * Pushes the adapter's selected users, ignored users, friends flag and invited users into the
     * presenter, then reads the presenter's update data. The flag uses the same inversion as
     * getFriendsOnly, and the adapter must already exist.
     */
    public EventUpdateData getUpdateData(){
        mPresenter.generateUserIds(mAdapter.getSelectedUser());
        mPresenter.generateBlockedUsersIDs(mAdapter.getIgnoreUsers());
        mPresenter.setFriendsOnly(mAdapter.isFriendsOfFriendsCanJoin() ? 0 : 1);
        mPresenter.updateEvent(mAdapter.getInvitedUsers());
        return mPresenter.getUpdateData();
    }

}
