/*
 * Builds a plan from a name, a place, a start time and invitees picked from a contact list, and
 * hands it to the presenter on submit. onActivityCreated picks a Mode from the arguments, and
 * initData then fills, styles and locks views according to it. The presenter fills the contact
 * list through updateAdapter and reports picks through addNameToFlowLayout and
 * removeNameFromFlowLayout. Those two keep one name bubble per contact in the FlowLayout, after
 * its first child, and truncate them when there are many. Submitting sends the adapter's
 * selections with the typed name, mPlacemark and mStartTime, then blocks further submits until
 * enableSubmitButton is called.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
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

import com.ixsatro.android.commonlibrary.views.FlowLayout;
import com.ixsatro.android.commonlibrary.views.JLEditText;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.adapters.CreatePlanAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.CreatePlanFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.CreatePlanFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.SlideDateTimeListener;
import mappen.android.juxtalab.com.mappen.views.SlideDateTimePicker;
import mappen.android.juxtalab.com.mappen.views.SlidingConstraintLayout;

public class CreatePlanFragment extends JottEventSubscriberFragment implements CreatePlanFragmentContract.View,
                                                                              View.OnClickListener,
                                                                              SlidingConstraintLayout.TransactionListener {


    private FragmentInteractionListener mListener;
    private CreatePlanFragmentPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private CreatePlanAdapter mAdapter;
    private JLTextView mWhere;
    private JLTextView mTime;
    private JLTextView mTitle;
    private String mName;
    private String mAddress;
    private Geocoder mGeoCoder;
    /**
     * Place sent on submit; set by geocoding an address, by reverse geocoding the last location,
     * or taken from the passed event.
     */
    private PlaceMark mPlacemark = null;
    /**
     * Start time in seconds, as sent to the presenter; stays -1 in NORMAL mode until the user
     * picks a time.
     */
    private long mStartTime = -1;
    private FlowLayout mFlowLayout;
    private ImageView mSubmitButton;
    /**
     * Cleared on each submit tap and set again only by enableSubmitButton, so one tap sends one
     * submit.
     */
    private boolean mSubmitButtonEnable = true;
    private InitialCircularImageView mImage;
    private JLEditText mEventName;
    /**
     * Chosen from the arguments in onActivityCreated and read throughout initData and the bubble
     * methods.
     */
    private Mode mMode;
    private JLTextView mSuggestHint;
    private EventEntity mEvent;
    private ConstraintLayout mContainer;
    private ImageView mCancelKey;
    private ImageView mSearchImg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here so that onActivityCreated can geocode before any view exists.
        mGeoCoder = new Geocoder(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new CreatePlanFragmentPresenter(this, mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_plan, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {
                mName = getArguments().getString("name");
                mMode = Mode.NORMAL;
            }

            // An event argument switches the mode to SPONSOR when isSponsored is 1 and to SUGGEST
            // otherwise, overriding the NORMAL set by a name.
            if (getArguments().containsKey("event")) {
                mEvent = (EventEntity) getArguments().getSerializable("event");
                mPlacemark = mEvent.placemark;
                if (mEvent.isSponsored == 1) {
                    mMode = Mode.SPONSOR;
                } else {
                    mMode = Mode.SUGGEST;
                }
            }

            // Checked last, so an address argument forces NORMAL even when an event was also
            // passed.
            if (getArguments().containsKey("address")) {
                mMode = Mode.NORMAL;
                mAddress = getArguments().getString("address");
                try {
                    // Asks for at most one match; an IOException is only printed and leaves
                    // mPlacemark as it was.
                    List<Address> locationList = mGeoCoder.getFromLocationName(mAddress, 1);
                    if (locationList != null && locationList.size() > 0) {
                        Location location = new Location("");
                        location.setLatitude(locationList.get(0).getLatitude());
                        location.setLongitude(locationList.get(0).getLongitude());
                        mPlacemark = new PlaceMark(locationList.get(0), location);
                        Log.d("createplan", "placemark:" + mPlacemark);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without an address argument, the last known location is reverse geocoded into
                // the address text and placemark, even when an event was passed.
                Location current = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
                try {
                    List<Address> locationList = mGeoCoder.getFromLocation(current.getLatitude(), current.getLongitude(), 1);
                    if (locationList != null && locationList.size() > 0) {
                        // getFullAddress keeps the multi-line form, one line per address line.
                        mAddress = getFullAddress(locationList.get(0));
                        mPlacemark = new PlaceMark(locationList.get(0), current);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        initView();
    }

    private void initView() {
        setContainer((ViewGroup) getView().findViewById(R.id.container));
        mTitle = (JLTextView) getView().findViewById(R.id.event_detail_toolbar_title);
        mContainer = (ConstraintLayout) getView().findViewById(R.id.card_view);
        mSuggestHint = (JLTextView) getView().findViewById(R.id.suggest_hint);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFlowLayout = (FlowLayout) getView().findViewById(R.id.flow_layout);
        mSubmitButton = (ImageView) getView().findViewById(R.id.addFriendsDone);
        mEventName = (JLEditText) getView().findViewById(R.id.event_name);
        mCancelKey = (ImageView) getView().findViewById(R.id.event_detail_cancel);
        mSearchImg = (ImageView) getView().findViewById(R.id.event_detail_setting);
        mImage = (InitialCircularImageView) getView().findViewById(R.id.creator_img);
        mTime = (JLTextView) getView().findViewById(R.id.time);
        mWhere = (JLTextView) getView().findViewById(R.id.location);
        // Only the layout manager is set here; the adapter is attached later, when updateAdapter
        // is called.
        mRecyclerView.setLayoutManager(linearLayoutManager);
        initData();
    }

    private void initData() {
        // Contacts are requested from the presenter before any view is filled; the bubble and
        // submit code needs the adapter that updateAdapter creates.
        mPresenter.initContacts();

        // A sponsored plan shows the event's cover image; the other modes show the current user's
        // profile picture with their initials.
        if (mMode == Mode.SPONSOR) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadImage(getActivity(),
                                                                                mEvent.cover,
                                                                                mImage);
        } else {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                                                                          ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(),
                                                                                          ManagerFactory.getSharedContext().getDataManager().getCurrentUserInitials(),
                                                                                          mImage);
        }

        if (mMode == Mode.NORMAL) {
            if (!TextUtils.isEmpty(mName)) {
                mEventName.setText(mName);
            } else {
                mEventName.setHint(getString(R.string.event_detail_no_plan_name));
            }
        } else {
            // SUGGEST and SPONSOR start with the event's name; only SPONSOR locks the field,
            // recolours it and removes its drawables.
            mEventName.setText(mEvent.name);
            if (mMode == Mode.SPONSOR) {
                mEventName.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_razz));
                mEventName.setEnabled(false);
                mEventName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }

        if (mMode == Mode.NORMAL) {
            if (TextUtils.isEmpty(mAddress)) {
                mWhere.setText(getString(R.string.event_detail_no_location));
            } else {
                mWhere.setText(mAddress);
            }
        } else {
            // Reset from the event because onActivityCreated may have replaced it with the reverse
            // geocoded current location.
            mPlacemark = mEvent.placemark;
            mWhere.setText(mEvent.getFullAddress());
        }

        if (mMode == Mode.SPONSOR) {
            mContainer.setBackgroundResource(R.drawable.graphic_plan_card_blue);
        }

        // The hint appears in both event modes, but only SUGGEST replaces its text; SPONSOR keeps
        // the text from the layout.
        if (mMode != Mode.NORMAL) {
            mSuggestHint.setVisibility(View.VISIBLE);
            if (mMode == Mode.SUGGEST) {
                mSuggestHint.setText(getString(R.string.add_friends_to_continue));
            }
        }

        if (mMode == Mode.SPONSOR) {
            mFlowLayout.setBackgroundResource(R.color.disable_grey);
        }

        if (mMode != Mode.NORMAL) {
            mSubmitButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_send_white));
        }

        if (mMode == Mode.SPONSOR) {
            mTitle.setText(getString(R.string.sponsored_create) + " " + mEvent.sponsoredBy);
        }

        if (mMode != Mode.NORMAL) {
            // Event modes take the event's start time, which is in seconds like the values set by
            // the picker.
            mStartTime = mEvent.startTime;
            mTime.setText(EventEntity.getStartTime(mEvent.startTime));
            mTime.setTextColor(getResources().getColor(R.color.black));
        }

        // In SPONSOR mode, time and place get no click listener, so they stay as the event sets
        // them.
        if (mMode != Mode.SPONSOR) {
            mTime.setOnClickListener(this);
            mWhere.setOnClickListener(this);
        }


        // Cancel and search are wired in every mode; the submit button is wired only once a name
        // bubble exists.
        mCancelKey.setOnClickListener(this);
        mSearchImg.setOnClickListener(this);
    }

    /**
     * Events from the subscriber base class are ignored on this screen.
     */
    @Override
    protected void onEvent(Object event) {

    }

    /**
     * Geocodes a typed address into mPlacemark and shows the geocoder's own form of it; if there
     * is no match or an IOException, both the placemark and the text stay unchanged.
     */
    public void setAddress(String address) {
        try {
            List<Address> locationList = mGeoCoder.getFromLocationName(address, 1);
            if (locationList != null && locationList.size() > 0) {
                Location location = new Location("");
                location.setLatitude(locationList.get(0).getLatitude());
                location.setLongitude(locationList.get(0).getLongitude());
                mPlacemark = new PlaceMark(locationList.get(0), location);
                mWhere.setText(mPlacemark.getAddress());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the name only if none is set yet, so a name from the arguments or an earlier call is
     * kept; typing in the field does not change mName.
     */
    public void setName(String name) {
        if (TextUtils.isEmpty(mName)) {
            mName = name;
            mEventName.setText(mName);
        }
    }

    @Override
    public void updateAdapter(List<PossibleContact> possibleContactList) {
        // Each call builds a new adapter with the presenter as its callback and replaces the
        // previous one.
        mAdapter = new CreatePlanAdapter(getActivity(), possibleContactList, mPresenter);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void addNameToFlowLayout(PossibleContact contact, int position) {
        //check that name is not already in floating layout
        for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
            // Every loop starts at index 1 because child 0 of the FlowLayout is not a name bubble;
            // a contact already shown there is not added twice.
            if (mFlowLayout.getChildAt(i).getTag().equals(contact)) {
                //cancel
                return;
            }
        }

        //Name is not there so create textview
        handleTextView(contact, position);

        //check child count
        if (mFlowLayout.getChildCount() > 4) {
            //truncate all names
            for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                // Since child 0 is not a bubble, a count above 4 means four or more names; adding
                // the fourth name makes the count 5, and every bubble is then cut to 5 ems with an
                // ellipsis.
                truncateTextView((JLTextView)mFlowLayout.getChildAt(i));
            }
        }

        if (mFlowLayout.getChildCount() > 1) {
            // Once at least one bubble exists, the submit button shows the send icon and starts
            // taking clicks.
            mSubmitButton.setImageResource(R.drawable.ic_send_white);
            mSubmitButton.setOnClickListener(this);
        }

        if (mMode != Mode.NORMAL && mSuggestHint.isShown()) {
            // The first pick in an event mode hides the hint and switches the bubble area to the
            // pink background.
            mSuggestHint.setVisibility(View.GONE);
            mFlowLayout.setBackgroundResource(R.drawable.pink_background);
        }

    }

    @Override
    public void removeNameFromFlowLayout(PossibleContact contact, int position) {
        for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
            // addNameToFlowLayout refuses duplicates, so at most one bubble matches and is removed
            // here.
            if (mFlowLayout.getChildAt(i).getTag() != null && mFlowLayout.getChildAt(i).getTag().equals(contact)) {
                //remove name from layout
                mFlowLayout.removeViewAt(i);
            }
        }

        if (mFlowLayout.getChildCount() == 4) {
            //un-truncate rest of names
            for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                // A count of 4 means three names are left, so they get their full width back (100
                // ems, no ellipsis).
                unTruncateTextView((JLTextView)mFlowLayout.getChildAt(i));
            }
        }

        if (mFlowLayout.getChildCount() > 1) {
            mSubmitButton.setImageResource(R.drawable.ic_send_white);
            mSubmitButton.setOnClickListener(this);
        }

        // When the last name is removed in an event mode, the hint returns; only SPONSOR gets its
        // grey background back, and SUGGEST stays pink.
        if (mMode != Mode.NORMAL && mFlowLayout.getChildCount() <= 1 && !mSuggestHint.isShown()) {
            mSuggestHint.setVisibility(View.VISIBLE);
            if (mMode == Mode.SPONSOR) {
                mFlowLayout.setBackgroundResource(R.color.disable_grey);
            }

            mSubmitButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_send_white));
        }
    }

    @Override
    public void enableSubmitButton() {
        // Re-arms the submit button after onClick cleared the flag.
        mSubmitButtonEnable = true;
    }

    private void truncateTextView(JLTextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxEms(5);
    }

    private void unTruncateTextView(JLTextView textView) {
        textView.setEllipsize(null);
        textView.setMaxEms(100);
    }

    private void handleTextView(PossibleContact contact, int position) {
        //need to create new textView for floating layout
        JLTextView textView = new JLTextView(getActivity());
        // 4 dp converted to pixels; the padding is three times this across and twice this down.
        // For example, at density 2 the margin is 8 px, the padding is 24 px and 16 px, and the
        // drawable padding is 12 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        FlowLayout.LayoutParams bubbleParams = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        bubbleParams.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(bubbleParams);
        textView.setFont("fonts/Roboto_Regular.ttf");
        textView.setText(contact.name);
        textView.setMaxLines(1);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_gray_bubble));
        textView.setPadding(margin * 3, margin * 2, margin * 3, margin * 2);
        textView.setCompoundDrawablePadding(margin * 3 / 2);
        //tag false means that the view is not selected
        textView.setTag(textView.getId(), false);
        textView.setOnClickListener(getOnClickListener(textView, contact, position));
        textView.setTag(contact);
        mFlowLayout.addView(textView);
    }

    private View.OnClickListener getOnClickListener(final JLTextView textView, final PossibleContact contact, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //find out if view is already selected
                if ((Boolean) textView.getTag(textView.getId())) {
                    //unselect user
                    if (mAdapter != null) {
                        // A second tap on a selected bubble asks the adapter to unselect that
                        // contact, using the position captured when the bubble was made.
                        mAdapter.unSelectContact(contact, position);
                    }
                } else {
                    //select the view
                    textView.setBackgroundResource(R.drawable.bg_darker_gray_bubble);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                                     R.drawable.ic_cancel_gray,
                                                                     0);
                    // Marks this bubble selected and shows its full name, so the next tap
                    // unselects it.
                    textView.setTag(textView.getId(), true);

                    unTruncateTextView(textView);
                    //every other textView should be made gray again
                    for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                        // Only one bubble is shown as selected at a time; every other one returns
                        // to grey, loses its cancel icon and is marked unselected.
                        if (!mFlowLayout.getChildAt(i).getTag().equals(contact)) {
                            //set them gray again
                            mFlowLayout.getChildAt(i).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_gray_bubble));
                            ((JLTextView) mFlowLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            //mark as not selected
                            mFlowLayout.getChildAt(i).setTag(textView.getId(), false);

                            //truncate rest
                            if (mFlowLayout.getChildCount() > 4) {
                                // Other bubbles are truncated again only while there are four or
                                // more names.
                                truncateTextView((JLTextView) mFlowLayout.getChildAt(i));
                            }

                        }
                    }
                }
            }
        };
    }

    public String[] getSelectedUsers() {
        // Requires updateAdapter to have run, since the selection lives in the adapter.
        return mAdapter.getSelectedUser();
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitButton) {
            if (mSubmitButtonEnable) {
                // The flag is cleared before submitting, so later taps do nothing until
                // enableSubmitButton is called.
                mSubmitButtonEnable = false;
                Log.d("createPlan", "placemark:" + mPlacemark);
                // The adapter's friends-of-friends setting is inverted before it is passed;
                // mStartTime is -1 if no time was picked in NORMAL mode.
                mPresenter.submit(mAdapter.getSelectedUser(),
                                  mAdapter.getIgnoreUsers(),
                                  !mAdapter.isFriendsOfFriendsCanJoin(),
                                  mEventName.getText().toString(),
                                  mPlacemark,
                                  mStartTime,
                                  mMode,
                                  mEvent);
            }
        } else if (v == mTime) {
            //pick time
            new SlideDateTimePicker.Builder(((MainActivity)getActivity()).getFragmentManager())
                    .setListener(mDateTimeListener)
                    .setInitialDate(new Date())
                    .setTheme(SlideDateTimePicker.HOLO_DARK)
                    .build()
                    .show();

        } else if (v == mWhere) {
            // The new place is chosen through the presenter; setAddress is the public way to put a
            // geocoded result on this screen.
            mPresenter.changeAddress();
        } else if (v == mCancelKey) {
            mPresenter.cancelClicked();
        } else if (v == mSearchImg) {
            mPresenter.searchClicked();
        }
    }

    private SlideDateTimeListener mDateTimeListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date){
            Log.d("setEventTime", "data:" + EventEntity.getStartTime(date.getTime()));
            Log.d("setEventTime", "data non milli:" + EventEntity.getStartTime(date.getTime() / 1000));
            // The picker gives milliseconds and the plan stores seconds; for example,
            // 1,500,000,000,123 ms becomes 1,500,000,000 after integer division.
            mStartTime = date.getTime() / 1000;
            mTime.setText(EventEntity.getStartTime(mStartTime));
            mTime.setTextColor(getResources().getColor(R.color.black));
        }
        @Override
        public void onDateTimeCancel() {

        }
    };

    public void addUsersFromSearch(String[] selectedGoogleIds) {
        // Like getSelectedUsers, this depends on the adapter created by updateAdapter.
        mAdapter.addUsersFromSearch(selectedGoogleIds);
    }

    private String getFullAddress(Address addr) {
        StringBuilder strReturnedAddress = new StringBuilder("");
        for (int i=0; i<= addr.getMaxAddressLineIndex(); i++) {
            strReturnedAddress.append(addr.getAddressLine(i)).append("\n");
        }
        return strReturnedAddress.toString();
    }

    @Override
    public void doneSlidingLeft() {
        // Background colour is hidden only after a left slide; a right slide changes nothing.
        hideBackgroundColor();
    }

    @Override
    public void doneSlidingRight() {

    }

    /**
     * NORMAL is a new plan from a name or address, SUGGEST is an existing event that is not
     * sponsored, and SPONSOR is an event with isSponsored equal to 1.
     */
    public enum Mode {
        NORMAL,
        SUGGEST,
        SPONSOR
    }
}
