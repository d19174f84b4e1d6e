/*
 * Shows one event passed in as a serialized EventEntity: its title, time and address, the owner,
 * up to five participant avatars, cheer, join and share actions, a directions button with an ETA,
 * and a comment list. onAttach creates the presenter and geocoder. onCreate loads cached comments
 * and the stored cheer flag, then asks the server for the event details; the reply is merged into
 * mEvent and saved before initData redraws everything. onActivityCreated binds the views and runs
 * initData too, and initData recomputes mMode, which every later step and click reads. After that,
 * bus objects arriving in onEvent add comments, apply event updates and change cheer counts, and
 * onClick sends user actions to the presenter based on the current mode.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLEditText;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.adapters.CommentsAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EventDetailFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EventDetailFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.CheerEvent;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.EventStatus;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.UnCheerEvent;
import mappen.android.juxtalab.com.mappen.models.UnsendMessage;
import mappen.android.juxtalab.com.mappen.models.UpdateComment;
import mappen.android.juxtalab.com.mappen.models.UpdateUsers;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.response.EventDetailResponse;
import mappen.android.juxtalab.com.mappen.models.response.EventJointResponse;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.views.ContextMenuRecyclerView;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.SlideDateTimeListener;
import mappen.android.juxtalab.com.mappen.views.SlideDateTimePicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the View of EventDetailFragmentContract, so the presenter calls back into the show*,
 * enableCheer and disableCheer methods here. It is also the single click listener for every action
 * view and receives the edit dialog's choices through editName, editTime and editLocation.
 */
public class EventDetailFragment extends JottEventSubscriberFragment implements EventDetailFragmentContract.View, View.OnClickListener, DialogUtil.EditEventListener {

    /**
     * initUsageMode picks the mode. An empty owner id gives SUGGEST or SPONSOR, depending on
     * isSponsored. The current user as owner gives OWNER, the current user in the event's id list
     * gives PARTICIPANT, and anyone else gets BYSTANDER. Later, setJoinState and setGoingState
     * move the mode between BYSTANDER and PARTICIPANT.
     */
    public enum UsageMode {
        OWNER,
        PARTICIPANT,
        BYSTANDER,
        SUGGEST,
        SPONSOR
    }

    private JLTextView mActionIcon2;
    private JLTextView mActionIcon3;
    private CircleImageView mAddFriendIcon;
    private ImageView mCancelKey;

    private JLTextView mCheerCounts;
    private JLTextView mDirectionActionIcon;
    /**
     * Holds the users known to have cheered. getCheeredUsers fills it only in OWNER mode; for the
     * other modes it stays null and only mCheeredUserCount is kept, which is why addCheer and
     * removeCheer branch on null.
     */
    private User[] mCheerUsers;
    private JLTextView mCheerCountsSecond;

    private JLEditText mEventTitle;
    private JLTextView mUserCounts;
    private UsageMode mMode;
    private EventDetailFragmentPresenter mPresenter;
    private EventEntity mEvent;
    private JLTextView mEventDate;
    private JLTextView mEventAddress;
    private FragmentInteractionListener mListener;
    /**
     * True while the cheer button shows the pressed state. showCheerClickedView and
     * showUnCheerClickedView set it, and onClick passes it to the presenter so the next tap can
     * toggle.
     */
    private boolean mCheered;
    /**
     * Cheer taps are ignored until this is true. It starts false, enableCheer sets it after the
     * details load or after a cheer bus event, and disableCheer lets the presenter block taps
     * again.
     */
    private boolean mCheerEnabled = false;
    private int mCheeredUserCount;
    /**
     * Cursor into mEvent.getUserIds() that getUserId advances. It must be set back to 0 before
     * each setUpEventParticipants, or the avatars would continue from where the previous drawing
     * stopped.
     */
    private int mCurrentUserIndex = 0;
    /**
     * User ids already in mCheerUsers; addCheer checks it so a repeated cheer event for the same
     * user does not grow the array.
     */
    private HashSet<String> mCheeredSet = new HashSet<>();
    private CommentsAdapter mCommentAdapter;
    /**
     * The same list object is handed to CommentsAdapter in setUpComments, so appending here and
     * then calling notifyDataSetChanged is how new comments appear on screen.
     */
    private List<Comment> mCommentList = new ArrayList<>();
    private View mCommentShadow;
    private JLTextView mCommentTitle;
    private Geocoder mGeoCoder;
    /**
     * Set by getETA when the route counts as a walk; startNavigation then adds the walking mode to
     * the navigation URI.
     */
    private boolean isWalkingMode = false;
    /**
     * Destination used for directions. It comes from the details response or from setAddress, and
     * startNavigation does nothing unless it is valid.
     */
    private PlaceMark mPlacemark = null;
    private JLTextView mSendComments;
    /**
     * Static, so one value is shared by every instance of this fragment. onCreateContextMenu sets
     * it and removeComment reads it when the delete item is chosen.
     */
    private static Comment mSelectedComment = null;
    private JLTextView mToolbarTitle;
    private ConstraintLayout mContainer;
    private InitialCircularImageView mCreaterProfile;
    private InitialCircularImageView mUserProfile1;
    private InitialCircularImageView mUserProfile2;
    private InitialCircularImageView mUserProfile3;
    private InitialCircularImageView mUserProfile4;
    private InitialCircularImageView mUserProfile5;
    /**
     * Cheer flag stored on the device for this event. handleCheers(true) uses it together with the
     * server count to decide the first cheer state.
     */
    private boolean mHasCheered;
    private ImageView mSetting;
    private ImageView mEditIcon;
    private ContextMenuRecyclerView mComments;
    private JLTextView mSuggestedNumber;

    /**
     * Receives bus objects and branches on their type; each branch changes mCommentList, the event
     * fields or the cheer state, then refreshes the affected views.
     */
    @Override
    protected void onEvent(Object obj) {
        if(obj instanceof UpdateComment) {
            Log.d("onEvent","comment size:"+mCommentList.size());
            Log.d("onEvent","comment GUID:"+((UpdateComment) obj).messageId);
            // An UpdateComment without a message id has nothing to look up, so it is ignored.
            if(((UpdateComment)obj).messageId == null) {
                return;
            }

            Comment msg = ManagerFactory.getSharedContext().getCommentManager().getComment(((UpdateComment)obj).messageId);
            mCommentList.add(msg);

            mCommentAdapter.notifyDataSetChanged();
            // Scrolls after the adapter is notified so the new last item, at index size-1, is in
            // view.
            mComments.scrollToPosition(mCommentList.size()-1);

        } else if(obj instanceof Comment) {
            Comment msg = (Comment)obj;
            // A Comment object arrives complete, so it is added without a database lookup. The
            // shadow is refreshed because the list may have just reached three items.
            mCommentList.add(msg);
            setCommentShadow();

            mCommentAdapter.notifyDataSetChanged();
            mComments.scrollToPosition(mCommentList.size() - 1);

            // Posts a new UpdateComment on the bus once the comment has been shown here.
            ManagerFactory.getSharedContext().getEventBusManager().post(new UpdateComment());
        } else if(obj instanceof UnsendMessage) {

            //show unsend view;
            mCommentAdapter.removeMessage(((UnsendMessage)obj).guid);

        } else if (obj instanceof EventUpdate) {

            Log.d("onEvent", "comment size:" + mCommentList.size());
            Log.d("onEvent", "comment GUID:" + ((EventUpdate) obj).messageId);

            // An update that carries a message id refers to a stored system comment: it is shown
            // in the list and its type decides which field updateEvent changes.
            if (!TextUtils.isEmpty(((EventUpdate) obj).messageId)) {

                Comment msg = ManagerFactory.getSharedContext().getCommentManager().getComment(((EventUpdate) obj).messageId);

                Log.d("onEvent", "comment :" + msg);

                mCommentList.add(msg);

                mCommentAdapter.notifyDataSetChanged();
                mComments.scrollToPosition(mCommentList.size() - 1);

                updateEvent(msg, (EventUpdate) obj);

            } else {

                // With no message id but a user id, the update is treated as a removal: a bare
                // comment of type 6 is built only to drive updateEvent and is not added to the
                // list.
                if (!TextUtils.isEmpty(((EventUpdate) obj).userId)) {
                    Comment msg = new Comment();
                    msg.type = 6;
                    updateEvent(msg, (EventUpdate) obj);

                }

            }

        } else if (obj instanceof CheerEvent) {

            CheerEvent cheer = (CheerEvent) obj;
            // isEmpty guards against a null eventId before equals, and cheers for other events are
            // ignored.
            if (!TextUtils.isEmpty(((CheerEvent) obj).eventId) && cheer.eventId.equals(mEvent.eventId)) {
                addCheer(cheer.userId);
                // Re-enables cheer taps once a cheer change for this event has been applied.
                enableCheer();
            }

        } else if (obj instanceof UnCheerEvent) {

            UnCheerEvent unCheer = (UnCheerEvent) obj;
            if (!TextUtils.isEmpty(((UnCheerEvent) obj).eventId) && unCheer.eventId.equals(mEvent.eventId)) {
                removeCheer(unCheer.userId);
                enableCheer();
            }
        }
    }

    /**
     * Adds one cheer to whichever record this mode keeps. For example, with two known cheer users
     * and a new id, the array grows to three, the new user fills the last slot, and the count
     * becomes 3.
     */
    private void addCheer(String userId) {

        Log.d("onEvent", "addCheer :" + userId);

        // No user list, so this is a non-owner mode and only the counter goes up.
        if(mCheerUsers == null) {
            mCheeredUserCount++;

            handleCheers(false);
        } else {

            // Ids already recorded are skipped, so a duplicate cheer event changes nothing.
            if(!mCheeredSet.contains(userId)) {
                mCheeredSet.add(userId);
                User[] temp = Arrays.copyOf(mCheerUsers, mCheerUsers.length + 1);
                User user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                if (user != null) {
                    temp[mCheerUsers.length] = user;

                    mCheerUsers = temp;
                    mCheeredUserCount = mCheerUsers.length;

                    handleCheers(false);
                }
            }
        }

    }

    /**
     * Takes a user out of the cheer record. With a list, the array is rebuilt without that id and
     * without null slots; for example, [a, b, c] minus b gives [a, c] and a count of 2. Without a
     * list, the counter simply drops by one.
     */
    private void removeCheer(String userId) {
        Log.d("onEvent", "removeCheer :" + userId);
        Log.d("onEvent", "removeCheer users:" + mCheerUsers);
        Log.d("onEvent", "removeCheer cheer count:" + mCheeredUserCount);


        if(mCheerUsers != null) {
            List copyList = new LinkedList();

            for (User user : mCheerUsers) {
                if (user != null && !userId.equals(user.userId)) {
                    copyList.add(user);
                }
            }
            mCheeredSet.remove(userId);
            mCheerUsers = (User[])copyList.toArray(new User[copyList.size()]);
            mCheeredUserCount = mCheerUsers.length;

            handleCheers(false);
        } else {

            mCheeredUserCount--;
            handleCheers(false);
        }

    }

    /**
     * Applies a live change only when the update belongs to this event. It clears the stored
     * pending updates for the event first, then uses the comment type to choose the change: 1
     * renames from the comment text, 2 takes the new start time, 3 takes the placemark text, 5
     * redraws the participants, and 6 removes a user. Any other type changes nothing.
     */
    private void updateEvent(Comment msg, EventUpdate event) {
        if(msg!= null && event.eventId.equals(mEvent.eventId)) {
            //remove update
            ManagerFactory.getSharedContext().getEventUpdateManager().cleanUpEventUpdate(mEvent.eventId);
            switch (msg.type) {
                case 1:
                    mEvent.name = msg.message;
                    setUpEventInfo();
                    break;
                case 2:
                    mEvent.startTime = event.startTime;
                    setUpEventInfo();
                    break;
                case 3:
                    mEvent.placemarkTxt = event.placeMark;
                    setUpEventInfo();
                    break;
                case 5:
                    // the event has new users . so re-draw it
                    mCurrentUserIndex = 0;
                    setUpEventParticipants();
                    break;
                case 6:
                    // a user was removed from the event . so re-draw it
                    mEvent.removeUserId(event.userId);
                    mCurrentUserIndex = 0;
                    setUpEventParticipants();

                    // If the removed user is the current user, the action button returns to Join,
                    // and setJoinState also sets the mode to BYSTANDER.
                    if (event.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                        setJoinState();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from the edit dialog. It focuses the title, puts the cursor at the end and opens the
     * keyboard, which showSoftwareKeyboard delays.
     */
    @Override
    public void editName() {
        if (mEventTitle != null) {
            mEventTitle.requestFocus();
            mEventTitle.setSelection(mEventTitle.getText().length());
            showSoftwareKeyboard(mEventTitle);
        }
    }

    @Override
    public void editTime() {
        if (mEventDate != null) {
            // Reuses the date row's click handling, so onClick decides by mode whether the picker
            // opens.
            mEventDate.performClick();
        }
    }

    @Override
    public void editLocation() {
        if (mEventAddress != null) {
            // Reuses the address row's click handling, so onClick decides by mode whether the
            // address can change.
            mEventAddress.performClick();
        }
    }

    public EventDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the event under the key "event", which onCreate reads back. onCreate uses
     * mEvent.eventId without a null check, so the fragment must be created with an event.
     */
    public static EventDetailFragment newInstance(EventEntity event) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Draws the cheer button for the current mode. OWNER shows the count of mCheerUsers, SPONSOR
     * and SUGGEST draw nothing, and other modes choose pressed or unpressed. When fromStart is
     * true, the server count and the stored flag decide: a count of 3 with mHasCheered true shows
     * the pressed icon with "3". Otherwise the current mCheered state is kept and only the count
     * is refreshed.
     */
    private void handleCheers(boolean fromStart) {
        Log.d("onEvent", "handleCheers :"+mCheeredUserCount+" users: "+mCheerUsers);
        if(mMode == UsageMode.OWNER){
            showOwnerCheerView();

            if(mCheerUsers != null) {
                mCheerCounts.setText(String.valueOf(mCheerUsers.length));
            }

        } else if(mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {

        } else {
            if (fromStart) {

                if (mCheeredUserCount > 0 && mHasCheered) {
                    showCheerClickedView(true);
                } else {
                    showUnCheerClickedView(true);
                }
            } else {
                if (mCheered) {
                    showCheerClickedView(true);
                } else {
                    showUnCheerClickedView(true);
                }
            }
        }

    }

    /**
     * Builds the owner's cheer list from two places in the response: event users whose cheered
     * flag is 1, and every entry of cheeredUsers. The id set is rebuilt to match.
     */
    private void getCheeredUsers(EventDetailResponse data) {
        User[] eventUsers = data.event.users;
        User[] cheeredUsers = data.event.cheeredUsers;

        mCheeredSet.clear();

        List<User> tempCheer = new ArrayList<>();
        if(eventUsers != null) {
            for (int i = 0; i < eventUsers.length; i++) {
                if(eventUsers[i].cheered == 1) {
                    tempCheer.add(eventUsers[i]);
                    mCheeredSet.add(eventUsers[i].userId);
                }
            }
        }

        if(cheeredUsers != null) {
            for (int i = 0; i < cheeredUsers.length; i++) {
                tempCheer.add(cheeredUsers[i]);
                mCheeredSet.add(cheeredUsers[i].userId);
            }
        }

        // toArray returns Object[], so Arrays.copyOf with User[].class turns it into a typed User
        // array of the same length.
        mCheerUsers = Arrays.copyOf(tempCheer.toArray(),tempCheer.size(),User[].class);
    }


    public String getEventId() {
        // Returns an empty string instead of null when no event is set.
        return mEvent != null?mEvent.eventId:"";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEvent = (EventEntity) getArguments().getSerializable("event");
        }

        boolean showComments = false;
        // Starts from the comments cached for this event; initData and setUpComments may later
        // replace the list with the server copy.
        mCommentList = ManagerFactory.getSharedContext().getCommentManager().getComments(mEvent.eventId);
        mHasCheered = ManagerFactory.getSharedContext().getDataManager().getCheered(mEvent.eventId) == 1;

        // The flag passed to eventDetails is true only when the comment cache for this event is
        // empty.
        if(mCommentList.size() == 0) {
            showComments = true;
        }
        
        ManagerFactory.getSharedContext().getNetworkApiManager().eventDetails(mEvent.eventId, showComments, null, new JLResponseManagerListener<EventDetailResponse>() {
            @Override
            public void onResponse(EventDetailResponse data) {
                // The reply can arrive after the fragment is detached, and getString and the views
                // need it attached, so the whole reply is skipped then.
                if (data.status.equals("ok") && isAdded()) {

                    // A usable location starts the ETA requests; without one, the directions
                    // button shows the no-location icon and text and gets no click listener.
                    if(data.event.placemark != null && data.event.placemark.isValidPlacemark()) {
                        mPlacemark = data.event.placemark;
                        Location planLocation = new Location("");
                        planLocation.setLatitude(mPlacemark.lat);
                        planLocation.setLongitude(mPlacemark.lon);
                        getETA(planLocation);
                    } else {
                        mDirectionActionIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_directions_driving_no_location, 0,0);
                        mDirectionActionIcon.setText(getString(R.string.event_detail_no_eta));
                    }


                    // Only the fields copied below are refreshed on mEvent from the converted
                    // response; the rest of mEvent, such as the owner id used for the mode, stays
                    // as it was passed in.
                    EventEntity temp = data.event.toEventEntity();

                    mEvent.name = temp.name;
                    mEvent.placemarkTxt = temp.placemarkTxt;
                    mEvent.comments = temp.comments;
                    mEvent.blocked = temp.blocked;
                    mEvent.blockedTxt = temp.blockedTxt;

                    // mMode here is the value from the last initData run. Owners get the full
                    // cheer user list, and everyone else gets only the count.
                    if(mMode == UsageMode.OWNER) {
                        getCheeredUsers(data);
                    } else {
                        mCheeredUserCount = data.event.cheeredCount;
                    }

                    mEvent.startTime = data.event.startTime;

                    if(mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {
                        mEvent.placemark = data.event.placemark;
                    }

                    // Passes the fresh participant list to the presenter and posts it on the bus
                    // along with the event id.
                    UpdateUsers updateUsers = new UpdateUsers(data.event.users, data.event.eventId);
                    mPresenter.setUpdateUsers(data.event.users);
                    ManagerFactory.getSharedContext().getEventBusManager().post(updateUsers);

                    // Keeps these four fields from the stored copy of the plan in place of the
                    // response's values before saving it.
                    EventEntity oldEvent = ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(data.event.eventId);
                    if (oldEvent != null) {
                        temp.invitedTxt = oldEvent.invitedTxt;
                        temp.interested = oldEvent.interested;
                        temp.isSponsored = oldEvent.isSponsored;
                        temp.sponsoredBy = oldEvent.sponsoredBy;
                    }

                    ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlan(temp);

                    // Redraws with the merged data. handleCheers runs after it because it depends
                    // on the mMode that initData recomputes.
                    initData();

                    handleCheers(true);


                    enableCheer();

                    // Clears pending updates for this event and then posts an EventStatus carrying
                    // only its id.
                    ManagerFactory.getSharedContext().getEventUpdateManager().cleanUpEventUpdate(mEvent.eventId);
                    EventStatus status = new EventStatus();
                    status.eventId = mEvent.eventId;

                    ManagerFactory.getSharedContext().getEventBusManager().post(status);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public EventDetailResponse parseResponse(String response) {
                EventDetailResponse data = MappenContextWrapper.readValue(response, EventDetailResponse.class);
                return data;
            }
        });
    }

    /**
     * Asks for a walking ETA first. The reply is read as rows[0].elements[0] with distance and
     * duration objects. A distance text containing "ft" means a walk. Otherwise the text, with "
     * mi" and commas removed, is parsed as miles.
     */
    private void getETA(final Location destination) {
        // The directions click is enabled only here, that is, only once a valid destination is
        // known.
        mDirectionActionIcon.setOnClickListener(this);

        ManagerFactory.getSharedContext().getNetworkApiManager().etaWalking(
                null,
                ManagerFactory.getSharedContext().getDataManager().getLastLocation(),
                destination, new JLResponseManagerListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            JSONObject elements = data.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                            JSONObject distanceObj = elements.getJSONObject("distance");
                            JSONObject durationObj = elements.getJSONObject("duration");

                            // Removing " mi" and the thousands comma leaves a plain number such as
                            // "1.2", so parseDouble can read it; feet values keep their "ft" and
                            // are caught by the next check.
                            String distanceText = distanceObj.getString("text").replace(" mi","").replace(",","");
                            String duration = durationObj.getString("text");

                            if(distanceText.contains("ft")) {
                                isWalkingMode = true;
                                mDirectionActionIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_directions_walking, 0,0);
                                mDirectionActionIcon.setText(duration);
                            } else {

                                double miles = Double.parseDouble(distanceText.replace(" ft",""));
                                Log.d("getETA","distance:"+miles);
                                // For example, "1.2 mi" becomes 1.2, which is over 0.5, so the
                                // driving icon is shown and getETADriving fills in the text. "0.3
                                // mi" stays a walk and shows the walking duration.
                                if (miles > 0.5) {
                                    mDirectionActionIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_directions_driving, 0, 0);
                                    getETADriving(destination);

                                } else {
                                    isWalkingMode = true;
                                    mDirectionActionIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_directions_walking, 0, 0);
                                    mDirectionActionIcon.setText(duration);
                                }
                            }

                        } catch (JSONException e) {
                            // On malformed JSON the button keeps whatever icon and text it had.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public JSONObject parseResponse(String response) {
                        JSONObject j = null;
                        try {
                            j = new JSONObject(response);
                        } catch (JSONException e) {
                        }
                        return j;
                    }
                });
    }

    /**
     * Asks for a driving ETA and shows only its duration text; the numeric distance is only
     * logged.
     */
    private void getETADriving(Location destination) {

        ManagerFactory.getSharedContext().getNetworkApiManager().etaDriving(
                null,
                ManagerFactory.getSharedContext().getDataManager().getLastLocation(),
                destination, new JLResponseManagerListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            JSONObject elements = data.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                            JSONObject distanceObj = elements.getJSONObject("distance");
                            JSONObject durationObj = elements.getJSONObject("duration");

                            int distanceValue = distanceObj.getInt("value");
                            String duration = durationObj.getString("text");

                            Log.d("getETA","distance:"+distanceValue);
                            mDirectionActionIcon.setText(duration);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public JSONObject parseResponse(String response) {
                        JSONObject j = null;
                        try {
                            j = new JSONObject(response);
                        } catch (JSONException e) {
                        }
                        return j;
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's view exists at this point, so the views can be bound and drawn.
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The geocoder is tied to this activity and is used later by setAddress.
        mGeoCoder = new Geocoder(activity);

        // The presenter is created only when the host activity implements
        // FragmentInteractionListener; every click and initData's exit path call it.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new EventDetailFragmentPresenter(this, mListener, activity);
        }

    }

    /**
     * Called on a long press on a comment row. The delete menu is shown only to the comment's
     * sender or the event owner, and the chosen comment is kept in mSelectedComment for
     * removeComment.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menuInfo != null) {
            int index = ((ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo).position;
            Comment msg = mCommentList.get(index);
            if(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId().equals(msg.senderUserId) || ManagerFactory.getSharedContext().getDataManager().getCurrentUserId().equals(mEvent.ownerUserId)) {
                mSelectedComment = msg;
                MenuInflater inflater = getActivity().getMenuInflater();
                // Clears any earlier items before inflating, so the delete entry appears once.
                menu.clear();
                inflater.inflate(R.menu.comment_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_comment:
                removeComment();
                break;
        }
        // Passes the item on to the superclass after handling delete.
        return super.onContextItemSelected(item);
    }


    /**
     * Asks the server to delete the selected comment. The local list and the comment store change
     * only when the reply status is "unsend"; any other reply leaves them as they are.
     */
    private void removeComment() {
        ManagerFactory.getSharedContext().getNetworkApiManager().removeComment(null, mEvent.eventId, mSelectedComment.commentGUID, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                if (data.status.equals("unsend")) {
                    removeCommentList(mSelectedComment.commentGUID);
                    ManagerFactory.getSharedContext().getCommentManager().removeComment(mSelectedComment.commentGUID);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String response) {
                SimpleStatusResponse jsonArrayResponse = MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
                return jsonArrayResponse;
            }
        });
    }

    /**
     * Removes the first comment with this GUID, if any. delete stays -1 when nothing matches, and
     * then the list and adapter are untouched.
     */
    private void removeCommentList(String commentGUID) {

        int delete = -1;
        for (int i = 0; i < mCommentList.size(); i++) {
            if(mCommentList.get(i).commentGUID.equals(commentGUID)) {
                delete = i;
                break;
            }
        }

        if(delete >= 0) {

            mCommentList.remove(delete);
            setCommentShadow();
            mCommentAdapter.notifyDataSetChanged();
        }

    }



    /**
     * Binds every view to its field, then draws through initData. It must run after onCreateView,
     * since getView() is used for each lookup.
     */
    private void initView() {

        mEditIcon = getView().findViewById(R.id.event_detail_edit_icon);
        mContainer = getView().findViewById(R.id.event_details_highlight);
        mCreaterProfile = getView().findViewById(R.id.event_owner_profile_image);
        mEventTitle = getView().findViewById(R.id.event_detail_title);
        mEventDate = getView().findViewById(R.id.event_detail_date_time);
        mEventAddress = getView().findViewById(R.id.event_detail_address);
        mAddFriendIcon = getView().findViewById(R.id.add_friend_icon);
        mSuggestedNumber = getView().findViewById(R.id.suggestedNumber);

        mUserProfile1 = getView().findViewById(R.id.event_user1_profile_image);
        mUserProfile2 = getView().findViewById(R.id.event_user2_profile_image);
        mUserProfile3 = getView().findViewById(R.id.event_user3_profile_image);
        mUserProfile4 = getView().findViewById(R.id.event_user4_profile_image);
        mUserProfile5 = getView().findViewById(R.id.event_user5_profile_image);
        mUserCounts = getView().findViewById(R.id.event_detail_user_counts);
        mCheerCounts = getView().findViewById(R.id.event_details_cheer_counts);
        mDirectionActionIcon = getView().findViewById(R.id.event_details_direction);
        mActionIcon2 = getView().findViewById(R.id.event_details_share);
        mActionIcon3 = getView().findViewById(R.id.event_details_cheer_join);

        mCheerCountsSecond = getView().findViewById(R.id.event_details_cheer_counts_2);

        mToolbarTitle = getView().findViewById(R.id.event_detail_toolbar_title);
        mSendComments = getView().findViewById(R.id.event_details_comments_send);

        mCommentTitle = getView().findViewById(R.id.event_details_comments_title);
        mCommentShadow = getView().findViewById(R.id.event_details_comments_title_shadow);

        mCancelKey = getView().findViewById(R.id.event_detail_cancel);
        mSetting = getView().findViewById(R.id.event_detail_setting);

        mComments = getView().findViewById(R.id.event_details_comments);

        mEventTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the name is sent only if the text differs from the current name.
                // Returning false leaves the event unconsumed, so the editor's default Done
                // behaviour still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (!mEventTitle.getText().toString().equals(mEvent.name)) {
                        updateEventName(mEventTitle.getText().toString());
                    }
                }
                return false;
            }
        });

        initData();
    }

    /**
     * Builds reminder text from the event name and time. A "happening now" marker is replaced with
     * the current time. For a "begins" marker, the first word after it is taken as minutes: with "
     * 15 min" after the marker, split(" ") gives ["", "15", "min"], so the time shown is now plus
     * 15 × 60000 ms. The " h:mm aa" pattern adds a leading space.
     */
    public String getRemindText() {
        String ret = mEvent.getEventNameWithTime();

        if (mEvent.getEventNameWithTime().contains(getActivity().getString(R.string.happening_now))) {
            SimpleDateFormat sdf = new SimpleDateFormat(" h:mm aa");
            Date d = new Date(TimeUtil.getCurrentGMTTime());
            ret = ret.replace(getActivity().getString(R.string.happening_now), sdf.format(d));
        } else if (ret.contains(getActivity().getString(R.string.begins))) {
            SimpleDateFormat sdf = new SimpleDateFormat(" h:mm aa");
            String[] array = ret.split(getActivity().getString(R.string.begins));
            String[] arrayTime = array[1].split(" ");
            Date d = new Date(TimeUtil.getCurrentGMTTime() + Integer.parseInt(arrayTime[1])*60000);
            ret = array[0] + sdf.format(d);
        }

        return ret;
    }

    public String getInviteLink() {
        return mEvent.getEventLink();
    }

    /**
     * mEvent.name changes only when a reply arrives; the reply body is not parsed, so any reply
     * counts as success.
     */
    private void updateEventName(final String eventTitle) {
        Log.d("EventDetails", " updateEventName:" + eventTitle);
        ManagerFactory.getSharedContext().getNetworkApiManager().eventUpdateName(mEvent.eventId, eventTitle, null, new JLResponseManagerListener() {
            @Override
            public void onResponse(Object data) {
                mEvent.name = eventTitle;
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public Object parseResponse(String response) {
                return null;
            }
        });
    }

    private void setUpBackground() {
        // Only suggested and sponsored plans get the blue card; other modes keep the layout's
        // background.
        if (mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {
            mContainer.setBackgroundResource(R.drawable.graphic_plan_card_blue);
        }
    }

    /**
     * Redraws every section from mEvent. It resets the avatar cursor, then sets mMode through
     * initUsageMode before the mode-dependent steps that follow it. Without an event or while
     * detached, it asks the presenter to treat the screen as cancelled.
     */
    private void initData() {

        Log.d("EventDetails", " event:" + mEvent);

        if (mEvent != null && isAdded()) {
            mCurrentUserIndex = 0;
            setSent();
            initUsageMode();
            setUpEditIcon();
            setUpBackground();
            setCommentsTitle();
            setUpEventInfo();
            setUpEventOwnerInfo();
            initActionIcons();
            setUpEventParticipants();
            setUpSetting();
            setUpComments();
            setUpParticipants();
            setAddPeopleButton();
        } else {
            mPresenter.cancelExitClicked();
        }
    }

    private void setUpEditIcon() {
        // Only owners see the edit icon and get its click.
        if (mMode == UsageMode.OWNER) {
            mEditIcon.setVisibility(View.VISIBLE);
            mEditIcon.setOnClickListener(this);
        } else {
            mEditIcon.setVisibility(View.GONE);
        }
    }


    private void setSent() {
        if(mMode == UsageMode.SUGGEST || mMode == UsageMode.SPONSOR) {
            mSendComments.setVisibility(View.GONE);
        }
    }

    private void setCommentsTitle() {
        if (mMode == UsageMode.SUGGEST || mMode == UsageMode.SPONSOR) {
            mCommentTitle.setText(getString(R.string.event_detail_detail));
        }
    }

    private void setAddPeopleButton() {

        // Owners can always add people. Participants can add people only when the owner counts as
        // a friend and the event is not hidden.
        if (mMode == UsageMode.OWNER || (isEventOwnerFriend() && mMode == UsageMode.PARTICIPANT && mEvent.hidden == 0)) {
            mAddFriendIcon.setVisibility(View.VISIBLE);
        } else {
            mAddFriendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The owner counts as a friend only when the stored user has both invitationReceived and
     * isContact equal to 1; an unknown owner gives false.
     */
    private boolean isEventOwnerFriend() {

        if (mEvent != null) {
            User owner = ManagerFactory.getSharedContext().getUserManager().getUser(mEvent.ownerUserId, mEvent.eventId);

            if (owner != null && owner.invitationReceived == 1 && owner.isContact == 1) {
                return true;
            }

        }
        return false;
    }

    /**
     * Every avatar and the "+N" badge open the same who-is-going screen in onClick.
     */
    private void setUpParticipants() {
        mUserCounts.setOnClickListener(this);
        mUserProfile1.setOnClickListener(this);
        mUserProfile2.setOnClickListener(this);
        mUserProfile3.setOnClickListener(this);
        mUserProfile4.setOnClickListener(this);
        mUserProfile5.setOnClickListener(this);
        mAddFriendIcon.setOnClickListener(this);

    }

    /**
     * Sets the two action buttons for non-owners. Bystanders get Join, participants get Going, and
     * suggested or sponsored plans get the Go action. For owners, nothing is changed here, because
     * handleCheers later draws action 3 through showOwnerCheerView.
     */
    private void initActionIcons() {

        mActionIcon2.setOnClickListener(this);
        mActionIcon3.setOnClickListener(this);

        if (mMode != UsageMode.OWNER) {
            mCheerCounts.setVisibility(View.GONE);


            if (mMode == UsageMode.BYSTANDER) {
                setJoinState();
                mActionIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer, 0, 0);
                mActionIcon2.setText(getString(R.string.event_detail_cheer));
            } else if (mMode == UsageMode.PARTICIPANT) {
                mActionIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer, 0, 0);
                mActionIcon2.setText(getString(R.string.event_detail_cheer));
                setGoingState();
            } else if (mMode == UsageMode.SUGGEST || mMode == UsageMode.SPONSOR) {
                setSuggestState();
            }
        }

    }

    private void setSuggestState() {
        mActionIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_join, 0, 0);
        mActionIcon3.setText(getString(R.string.event_detail_go));
        mActionIcon3.setTextColor(getResources().getColor(R.color.cheer_color));
    }

    private void initUsageMode() {
        // With no owner, an isSponsored value other than 0 or 1 leaves mMode unchanged.
        if (TextUtils.isEmpty(mEvent.ownerUserId)) {
            if (mEvent.isSponsored == 0) {
                mMode = UsageMode.SUGGEST;
            } else if (mEvent.isSponsored == 1) {
                mMode = UsageMode.SPONSOR;
            }
        } else if (mEvent.ownerUserId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            mMode = UsageMode.OWNER;
        } else if (isInUserList(mEvent.getUserIds(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            mMode = UsageMode.PARTICIPANT;
        } else {
            mMode = UsageMode.BYSTANDER;
        }
    }

    /**
     * If the event carries server comments as JSON strings, the list is rebuilt from them in place
     * of the cached one and saved to the comment store. The keys are f for sender id, m for text,
     * w for timestamp, n for name, i for picture and u for GUID. Entries that fail to parse are
     * skipped.
     */
    private void setUpComments() {
        //parse the comments to list and then display it
        Log.d("EventDetails", " setUpComments:" + mEvent.eventId+" comments:"+mEvent.comments);
        mSendComments.setOnClickListener(this);
        if (mEvent.comments != null && mEvent.comments.length > 0) {

            Log.d("EventDetails", " setUpComments:" + mEvent.eventId + " comments size:" + mEvent.comments.length);
            mCommentList = new ArrayList<>();
            for (String data : mEvent.comments) {

                try {
                    JSONObject json = new JSONObject(data);
                    Comment msg = new Comment();
                    String senderUserId = json.optString("f");
                    String message = json.optString("m");
                    long timeStamp = json.optLong("w");
                    String userName = json.optString("n");
                    String profilePic = json.optString("i");
                    String guid = json.optString("u");

                    msg.senderUserName = userName;
                    msg.senderUserProfile = profilePic;
                    msg.message = message;
                    msg.timeStamp = timeStamp;
                    msg.senderUserId = senderUserId;
                    msg.commentGUID = guid;
                    msg.eventId = mEvent.eventId;
                    // Type 0 marks an ordinary user comment, as opposed to the update types
                    // handled in updateEvent.
                    msg.type = 0;
                    mCommentList.add(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                //insert all to DB
            Comment[] tempList = new Comment[mCommentList.size()];
            ManagerFactory.getSharedContext().getCommentManager().insertComments(mCommentList.toArray(tempList));

        }

        setCommentShadow();

        // Sorts the comments oldest first by timeStamp, so scrolling to size-1 shows the newest.
        Collections.sort(mCommentList, new Comparator<Comment>() {
            @Override
            public int compare(Comment o1, Comment o2) {
                return (int)(o1.timeStamp - o2.timeStamp);
            }
        });

        // The adapter shares mCommentList, so later adds and removes show up after
        // notifyDataSetChanged. A new adapter is made on every initData.
        mCommentAdapter = new CommentsAdapter(getActivity(), mCommentList);
        LinearLayoutManager commentsLayoutmgr = new LinearLayoutManager(getActivity());
        commentsLayoutmgr.setOrientation(LinearLayoutManager.VERTICAL);
        mComments.setLayoutManager(commentsLayoutmgr);
        mComments.setAdapter(mCommentAdapter);
        // Needed for onCreateContextMenu to fire on long presses in the comment list.
        registerForContextMenu(mComments);
    }

    private void setCommentShadow() {
        // The shadow appears once there are three or more comments.
        if(mCommentList.size() >=3) {
            mCommentShadow.setVisibility(View.VISIBLE);
        } else {
            mCommentShadow.setVisibility(View.GONE);
        }
    }

    private void setUpEventInfo() {
        mCancelKey.setOnClickListener(this);

        // Only the owner gets editable fields; every other mode gets the read-only layout.
        if (mMode != UsageMode.OWNER) {
            setUpEvenInfoForViewer();
        } else {
            setUpEvenInfoForCreator();
        }
    }

    /**
     * Read-only title. Without a name it falls back in order to the address name, then the start
     * time, then the short address. When the time becomes the title, the date row is hidden so it
     * is not shown twice. If all of these are empty, the title is left unchanged.
     */
    private void setUpEvenInfoForViewer() {
        mEventTitle.setEnabled(false);
        mEventTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (TextUtils.isEmpty(mEvent.name)) {

            if (!TextUtils.isEmpty(mEvent.getAddressName())) {
                mEventTitle.setText(mEvent.getAddressName());
                setUpEvenInfoTimeForViewer(true);
                setUpEvenInfoLocationForViewer(false, true);
            } else if (!TextUtils.isEmpty(EventEntity.getStartTime(mEvent.startTime))) {
                mEventTitle.setText(EventEntity.getStartTime(mEvent.startTime));
                setUpEvenInfoTimeForViewer(false);
                setUpEvenInfoLocationForViewer(false, true);
            } else if (!TextUtils.isEmpty(mEvent.getShortAddress())) {
                mEventTitle.setText(mEvent.getShortAddress());
                setUpEvenInfoTimeForViewer(true);
                setUpEvenInfoLocationForViewer(false, true);
            }

        } else {
            mEventTitle.setText(mEvent.name);
            setUpEvenInfoTimeForViewer(true);
            setUpEvenInfoLocationForViewer(false, true);
        }
    }

    /**
     * full=false hides the date row. A missing time shows a "suggest time" prompt that opens
     * comments from onClick, except for suggested or sponsored plans, which show nothing.
     */
    private void setUpEvenInfoTimeForViewer(boolean full) {
        if (full) {
            if (TextUtils.isEmpty(EventEntity.getStartTime(mEvent.startTime))) {
                // show suggest action icon
                if (mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {

                } else {
                    mEventDate.setText(getString(R.string.event_detail_suggest_time));
                    mEventDate.setOnClickListener(this);
                }
            } else {
                mEventDate.setText(EventEntity.getStartTime(mEvent.startTime));
            }
        } else {
            mEventDate.setVisibility(View.GONE);
        }
    }

    /**
     * full=false hides the address row. A missing address shows a "suggest location" prompt whose
     * click is routed by mode in onClick.
     */
    private void setUpEvenInfoLocationForViewer(boolean hasTitle, boolean full) {
        if (!full) {
            mEventAddress.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mEvent.getAddress())) {
                mEventAddress.setText(getString(R.string.event_detail_suggest_location));
                mEventAddress.setOnClickListener(this);
            } else {
                mEventAddress.setText(mEvent.getAddress());
            }
        }
    }

    /**
     * Owner view. Missing values show hints instead of text, and both the date and address rows
     * are always clickable for editing.
     */
    private void setUpEvenInfoForCreator() {
        if (TextUtils.isEmpty(mEvent.name)) {
            mEventTitle.setHint(getString(R.string.event_detail_no_plan_name));
        } else {
            mEventTitle.setText(mEvent.name);
        }

        if (TextUtils.isEmpty(EventEntity.getStartTime(mEvent.startTime))) {

            mEventDate.setHint(getString(R.string.when));
        } else {

            mEventDate.setText(EventEntity.getStartTime(mEvent.startTime));
        }

        if (TextUtils.isEmpty(mEvent.getAddress())) {
            mEventAddress.setHint(getString(R.string.event_detail_no_location));
        } else {
            mEventAddress.setText(mEvent.getAddress());
        }

        mEventAddress.setOnClickListener(this);
        mEventDate.setOnClickListener(this);
    }

    /**
     * Sets the header. Suggested and sponsored plans name the sponsor and show the cover image,
     * the owner sees their own picture with an empty title, and others see the owner's picture and
     * first name. If the owner is not stored, the header is left unchanged.
     */
    private void setUpEventOwnerInfo() {
        if (mMode == UsageMode.SUGGEST) {
            mToolbarTitle.setText(getString(R.string.suggested_by)+" "+mEvent.sponsoredBy);
            ManagerFactory.getSharedContext().getImageLoaderManager().loadImage(getActivity(), mEvent.cover, mCreaterProfile);
        } else if (mMode == UsageMode.SPONSOR) {
            mToolbarTitle.setText(getString(R.string.sponsored_create)+" "+mEvent.sponsoredBy);
            ManagerFactory.getSharedContext().getImageLoaderManager().loadImage(getActivity(), mEvent.cover, mCreaterProfile);

        } else if (mEvent.ownerUserId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {

            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                    ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(),
                    ContactsUtil.getInitials(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName()), mCreaterProfile);

            mToolbarTitle.setText("");
        } else {
            User owner = ManagerFactory.getSharedContext().getUserManager().getUser(mEvent.ownerUserId, mEvent.eventId);

            Log.d("EventDetails", " setUpEventOwnerInfo :" + owner + " current userId:"+ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());

            if (owner != null) {

                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                        owner.getUserProfileSmall(), owner.getInitials(
                        ), mCreaterProfile);
                mToolbarTitle.setText(getString(R.string.event_detail_title, owner.getFirstName()));
            }
        }

    }

    private void setUpSetting() {
        // Only owners can open settings; everyone else has the icon hidden.
        if (mMode == UsageMode.OWNER) {
            mSetting.setOnClickListener(this);
        } else {
            mSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search that skips empty ids; it returns false for an empty array.
     */
    private boolean isInUserList(String[] userIds, String targetUserId) {

        boolean ret = false;
        for (String userId : userIds) {
            if (!TextUtils.isEmpty(userId) &&
                    userId.equals(targetUserId)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Hides all five avatars and the badge first so a redraw starts clean. Suggested and sponsored
     * plans show an interested or going count instead.
     */
    private void setUpEventParticipants() {

        mUserProfile1.setVisibility(View.INVISIBLE);
        mUserProfile2.setVisibility(View.INVISIBLE);
        mUserProfile3.setVisibility(View.INVISIBLE);
        mUserProfile4.setVisibility(View.INVISIBLE);
        mUserProfile5.setVisibility(View.INVISIBLE);
        mUserCounts.setVisibility(View.GONE);

        if (mMode == UsageMode.SUGGEST || mMode == UsageMode.SPONSOR) {
            mSuggestedNumber.setVisibility(View.VISIBLE);
            mSuggestedNumber.setText(mMode == UsageMode.SUGGEST?
                    getString(R.string.people_interested, String.valueOf(mEvent.interested)) :
                    getString(R.string.people_going, String.valueOf(mEvent.interested))
            );
        } else {
            mSuggestedNumber.setVisibility(View.GONE);

            Log.d("EventDetails", " setUpEventParticipants:" + (mEvent.getUserIds().length - 1));
            // Runs one time fewer than there are ids, matching getUserId, which skips the owner.
            // Only indices 0 to 4 have an avatar, so later passes do nothing.
            for (int i = 0; i < mEvent.getUserIds().length - 1; i++) {

                Log.d("EventDetails", " setUpEventParticipants:" + i);

                switch (i) {
                    case 0:

                        mUserProfile1.setVisibility(View.VISIBLE);
                        // Each case takes the next non-owner id from the cursor, so the avatars
                        // fill in list order.
                        String userId = getUserId(mEvent.getUserIds());

                        Log.d("EventDetails", " setUpEventParticipants " + i + ":" + userId);

                        User user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                        if (user != null) {
                            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                    user.getUserProfileSmall(), user.getInitials(
                                    ), mUserProfile1);
                        }

                        break;
                    case 1:
                        mUserProfile2.setVisibility(View.VISIBLE);
                        userId = getUserId(mEvent.getUserIds());
                        Log.d("EventDetails", " setUpEventParticipants " + i + ":" + userId);
                        user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                        if (user != null) {
                            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                    user.getUserProfileSmall(), user.getInitials(
                                    ), mUserProfile2);
                        }
                        break;
                    case 2:
                        mUserProfile3.setVisibility(View.VISIBLE);
                        userId = getUserId(mEvent.getUserIds());
                        Log.d("EventDetails", " setUpEventParticipants " + i + ":" + userId);
                        user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                        if (user != null) {
                            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                    user.getUserProfileSmall(), user.getInitials(
                                    ), mUserProfile3);
                        }
                        break;
                    case 3:
                        mUserProfile4.setVisibility(View.VISIBLE);
                        userId = getUserId(mEvent.getUserIds());
                        Log.d("EventDetails", " setUpEventParticipants " + i + ":" + userId);
                        user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                        if (user != null) {
                            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                    user.getUserProfileSmall(), user.getInitials(
                                    ), mUserProfile4);
                        }
                        break;
                    case 4:
                        mUserProfile5.setVisibility(View.VISIBLE);
                        userId = getUserId(mEvent.getUserIds());
                        Log.d("EventDetails", " setUpEventParticipants " + i + ":" + userId);
                        user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, mEvent.eventId);
                        if (user != null) {
                            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(),
                                    user.getUserProfileSmall(), user.getInitials(
                                    ), mUserProfile5);
                        }
                        break;
                }
            }

            // The badge counts ids beyond six, owner included. For example, 9 ids give 8 loop
            // passes, 5 avatars and "+3".
            if (mEvent.getUserIds().length > 6) {
                mUserCounts.setVisibility(View.VISIBLE);
                mUserCounts.setText("+" + (mEvent.getUserIds().length - 6));
            } else {
                mUserCounts.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the next id from mCurrentUserIndex onward that is neither null nor the owner, and
     * moves the cursor past it. For example, [owner, a, b] from index 0 returns a and sets the
     * index to 2, then returns b and sets it to 3. Once the ids run out it returns "".
     */
    private String getUserId(String[] userIds) {

        String ret = "";
        Log.d("EventDetails", " getUserId-currentIndex:" + mCurrentUserIndex);

        for (int i = mCurrentUserIndex; i < userIds.length; i++) {
            Log.d("EventDetails", " getUserId-loop:" + userIds[i]);
            if (userIds[i] != null && !userIds[i].equals(mEvent.ownerUserId)) {
                ret = userIds[i];
                Log.d("EventDetails", " getUserId-found:" + ret);
                mCurrentUserIndex = i + 1;
                break;
            }
        }
        return ret;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_event_details, container, false);
    }

    /**
     * Called by the presenter after a join. The button switches to Going, and the add-friend icon
     * appears when the owner is a friend and the event is not hidden.
     */
    @Override
    public void showJoinedView(EventJointResponse eventJoined) {
        Log.d("eventDetail", "showJoinedView :");
        setGoingState();

        if (isEventOwnerFriend() && mEvent.hidden == 0) {
            mAddFriendIcon.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void showUnJoinedView() {
        Log.d("eventDetail", "showUnJoinedView :");
        setJoinState();
    }

    /**
     * Shows Join on action 3 and moves a non-suggested, non-sponsored mode to BYSTANDER, so the
     * next tap calls joinClicked. The add-people button is then recomputed for the new mode.
     */
    private void setJoinState() {
        mActionIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_join, 0, 0);
        mActionIcon3.setText(getString(R.string.event_detail_join));
        mActionIcon3.setTextColor(getResources().getColor(R.color.text_black));
        if(mMode != UsageMode.SUGGEST && mMode != UsageMode.SPONSOR) {
            mMode = UsageMode.BYSTANDER;
        }
        setAddPeopleButton();
    }

    /**
     * Shows Going on action 3 and moves the mode to PARTICIPANT, so the next tap opens the going
     * dialog.
     */
    private void setGoingState() {
        mActionIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_going, 0, 0);
        mActionIcon3.setText(getString(R.string.event_detail_going));
        mActionIcon3.setTextColor(getResources().getColor(R.color.cheer_color));
        if(mMode != UsageMode.SUGGEST && mMode != UsageMode.SPONSOR) {
            mMode = UsageMode.PARTICIPANT;
        }
        setAddPeopleButton();
    }

    @Override
    public void showCheerClickedView(boolean fromUpdate) {
        Log.d("onEvent", "showCheerClickedView :"+mCheeredUserCount);
        mActionIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer_pressed, 0, 0);
        mActionIcon2.setText(getString(R.string.event_detail_cheer));
        mActionIcon2.setTextColor(getResources().getColor(R.color.cheer_color));
        mCheerCounts.setVisibility(View.GONE);
        if (fromUpdate) {
            mCheerCountsSecond.setVisibility(View.VISIBLE);
            mCheerCountsSecond.setText(String.valueOf(mCheeredUserCount));
        }
        mCheered = true;
    }

    @Override
    public void showCommentsView() {

    }

    @Override
    public void showSettingOptions() {

    }


    @Override
    public void showCommentsMenu() {
    }

    /**
     * Geocodes a typed address, takes the first match, and sends it to the server as the new
     * location; the address label changes only when the reply is "updated". No match means nothing
     * happens, and a geocoder IOException is only logged. mPlacemark is replaced before the server
     * replies.
     */
    public void setAddress(String data) {

        Log.d("onActivityCreated","receive addr:"+data);

        try {
            List<Address> addressList = mGeoCoder.getFromLocationName(data, 1);

            if(addressList != null && addressList.size() > 0) {

                Location destination = new Location("");
                destination.setLatitude(addressList.get(0).getLatitude());
                destination.setLongitude(addressList.get(0).getLongitude());

                mPlacemark = new PlaceMark(addressList.get(0), destination);

                ManagerFactory.getSharedContext().getNetworkApiManager().eventUpdateAddress(mEvent.eventId, mPlacemark, null, new JLResponseManagerListener<SimpleStatusResponse>() {
                    @Override
                    public void onResponse(SimpleStatusResponse data) {

                        if(data.status.equals("updated")) {
                            mEventAddress.setText(mPlacemark.getAddress());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public SimpleStatusResponse parseResponse(String response) {
                        SimpleStatusResponse data = MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
                        return data;
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUnCheerClickedView(boolean fromUpdate) {
        Log.d("onEvent", "showUnCheerClickedView :"+mCheeredUserCount);
        mActionIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer, 0, 0);
        mActionIcon2.setTextColor(getResources().getColor(R.color.event_black_color));

        if (fromUpdate) {

            if (mCheeredUserCount > 0) {
                mCheerCountsSecond.setVisibility(View.VISIBLE);
                mCheerCountsSecond.setText(String.valueOf(mCheeredUserCount));
            } else {
                mCheerCountsSecond.setVisibility(View.GONE);
            }

        }
        mActionIcon2.setText(getString(R.string.event_detail_cheer));
        mCheered = false;
    }

    @Override
    public void showOwnerCheerView() {

        Log.d("onEvent", "showOwnerCheerView :" + mCheeredUserCount + " user: " + mCheerUsers);

        // show hide cheer icon and make text to cheer
        mCheerCountsSecond.setVisibility(View.GONE);

        if (mCheerUsers == null || mCheerUsers.length == 0) {

            Log.d("onEvent", "showOwnerCheerView no Cheer Users ");

            mCheerCounts.setVisibility(View.GONE);
            mActionIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer, 0, 0);
            mActionIcon3.setTextColor(getResources().getColor(R.color.event_black_color));


        } else {

            Log.d("onEvent", "showOwnerCheerView Cheer Users " + mCheerUsers.length);

            mCheerCounts.setVisibility(View.VISIBLE);
            mCheerCounts.setText(String.valueOf(mCheerUsers.length));
            mActionIcon3.setTextColor(getResources().getColor(R.color.cheer_color));
            mActionIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_plan_details_cheer_pressed, 0, 0);
        }

        mActionIcon3.setText(getString(R.string.event_detail_cheer));

    }

    @Override
    public void enableCheer() {
        mCheerEnabled = true;
    }

    @Override
    public void disableCheer() {
        mCheerEnabled = false;
    }


    /**
     * The keyboard opens 300 ms after the call, through a Handler on the calling thread's looper.
     */
    @Override
    public void showSoftwareKeyboard(final View view) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyboard(view);
            }
        }, 300);
    }

    /**
     * Sends each click to the presenter based on which view was tapped and on mMode.
     */
    @Override
    public void onClick(View v) {
        Log.d("EventDetail", "onClick:" + v);
        if (v == mCancelKey) {
            mPresenter.cancelExitClicked();
        } else if (v == mSetting) {
            mPresenter.eventSettingClicked(mEvent.eventId, mEvent.getUserIds(), mEvent.getBlocked(), mEvent.hidden, mEvent.ownerUserId);
        } else if (v == mDirectionActionIcon) {
            startNavigation();
        } else if (v == mActionIcon2) {
            // Owners and suggested or sponsored plans share from this button; other modes cheer,
            // but only once cheering is enabled, passing the current pressed state.
            if (mMode == UsageMode.OWNER || mMode == UsageMode.SUGGEST || mMode == UsageMode.SPONSOR) {
                //share to other apps
                mPresenter.shareClicked(mEvent);
            } else if (mCheerEnabled){
                mPresenter.cheerClicked(mEvent, mCheered);

            }
        } else if (v == mActionIcon3) {
            // Action 3 depends on mode: owners open the list of users who cheered, bystanders
            // join, sponsored and suggested plans use their own Go call, and participants get a
            // dialog where option 1 leaves the event and option 0 does nothing.
            if (mMode == UsageMode.OWNER) {
                //open the list of users who cheered
                mPresenter.openCheeredFragment(mEvent, mCheerUsers);
            } else if (mMode == UsageMode.BYSTANDER) {
                mPresenter.joinClicked(mEvent);
            } else if (mMode == UsageMode.SPONSOR) {
                mPresenter.sponsorGo(mEvent);
            } else if (mMode == UsageMode.SUGGEST) {
                mPresenter.suggestGo(mEvent);
            } else {
                DialogUtil.showGoingDialog(getActivity(), 0, new DialogUtil.ConfirmListener() {
                    @Override
                    public void didConfirm() {

                    }

                    @Override
                    public void didCancel() {

                    }

                    @Override
                    public void didConfirm(int options) {
                        Log.d("GoingDialog", "didConfirm:" + options);
                        switch (options) {

                            case 1:
                                mPresenter.unjoinClicked(mEvent);
                                break;
                            case 0:
                                break;
                        }
                    }
                });
            }
        } else if (v == mSendComments) {
            mPresenter.commentsClicked(mEvent, mCommentList);
        } else if (v == mDirectionActionIcon) {
        } else if (v == mUserProfile1 || v == mUserProfile2 || v == mUserProfile3 || v == mUserProfile4 || v == mUserProfile5 || v == mUserCounts) {
            mPresenter.whoIsGoingClicked(mEvent, mMode);
        } else if (v == mEventAddress) {
            //start setting search action
            if (mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {
                //do nothing, that's for suggest plan
            } else {
                mPresenter.changeAddress(mEvent);
            }
        } else if (v == mAddFriendIcon) {
            mPresenter.addFriendsClicked(mEvent.eventId, mEvent.getUserIds(), mEvent.getBlocked(), mEvent.hidden, mEvent.ownerUserId);
        } else if (v == mEventDate) {
            if (mMode == UsageMode.SPONSOR || mMode == UsageMode.SUGGEST) {
                //do nothing, that's for suggest plan

            } else if (mMode == UsageMode.OWNER) {
                // The owner picks a new time. startTime is stored in seconds, so it is multiplied
                // by 1000 for Date; 0 means no time, and the picker then starts at now.
                new SlideDateTimePicker.Builder(((MainActivity) getActivity()).getFragmentManager())
                        .setListener(mDateTimeListener)
                        .setInitialDate(mEvent.startTime != 0 ? new Date(mEvent.startTime * 1000) : new Date())
                        .build()
                        .show();
            } else {
                // Viewers without a time are sent to the comments to suggest one; with a time set,
                // the tap does nothing.
                if (TextUtils.isEmpty(EventEntity.getStartTime(mEvent.startTime))) {
                    mPresenter.commentsClicked(mEvent, mCommentList);
                }
            }
        } else if (v == mEditIcon) {
            DialogUtil.showEditEventDialog(getActivity(), this);
        }
    }

    /**
     * Receives the owner's picked time and sends it to the server in seconds, so 1,700,000,000,000
     * ms becomes 1,700,000,000. The local time and fields change only when the reply is "updated".
     */
    private SlideDateTimeListener mDateTimeListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(final Date date) {
            Log.d("setEventTime", "data:" + EventEntity.getStartTime(date.getTime()));
            Log.d("setEventTime", "data non milli:" + EventEntity.getStartTime(date.getTime()/1000));
            ManagerFactory.getSharedContext().getNetworkApiManager().eventUpdateTime(mEvent.eventId, date.getTime() / 1000, null, new JLResponseManagerListener<SimpleStatusResponse>() {
                @Override
                public void onResponse(SimpleStatusResponse data) {
                    if (data.status.equals("updated")) {
                        mEvent.startTime = date.getTime() / 1000;
                        setUpEventInfo();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public SimpleStatusResponse parseResponse(String response) {
                    return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
                }
            });
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Opens turn-by-turn navigation to the placemark through a google.navigation URI, adding
     * mode=w when the ETA chose walking. Nothing happens without a valid placemark.
     */
    private void startNavigation() {
        Log.d("EventDetail", "startNavigation");
        if (mPlacemark != null && mPlacemark.isValidPlacemark()) {

            Uri navigation;

            if (isWalkingMode) {
                navigation = Uri.parse("google.navigation:q="+mPlacemark.lat+","+mPlacemark.lon+"&mode=w");
            } else {
                navigation = Uri.parse("google.navigation:q="+mPlacemark.lat+","+mPlacemark.lon);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, navigation);
            startActivity(intent);
        }
    }
}
