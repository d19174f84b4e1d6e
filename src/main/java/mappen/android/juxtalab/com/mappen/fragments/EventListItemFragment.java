/*
 * Shows one card in a list of cards, choosing its layout, bound views and click behaviour from the
 * type carried in its GCCData. The data comes from setGCCData or the "gccData" argument.
 * onCreateView inflates the layout for that type, then onActivityCreated runs initView to find
 * that layout's views and initData to fill them. Clicks go through onClick, either to network
 * calls on the ManagerFactory shared context or, as Bundles, to the hosting activity's
 * FragmentInteractionListener. Friend request cards keep a queue of pending requests and rebind to
 * its head. Cheer state for a friend's location is kept as a setting keyed by latitude plus user
 * id. Cards sort through compareTo.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.views.JLButton;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.lang.reflect.Field;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.CheerLocationEvent;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.RemoveUser;
import mappen.android.juxtalab.com.mappen.models.event.FriendRequestDismissEvent;
import mappen.android.juxtalab.com.mappen.models.hydra.FriendRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationUpdateMessage;
import mappen.android.juxtalab.com.mappen.models.response.CheerResponse;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.models.response.UsernameSearchResponse;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.util.VibrateUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.JLPopupMenu;

/**
 * Cards are ordered through compareTo, so a sorted collection of these fragments puts friend cards
 * by distance and other cards by type.
 */
public class EventListItemFragment extends JottEventSubscriberFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,Comparable <EventListItemFragment >{
    /**
     * Holds everything the card shows. It must be non-null by the time onCreateView runs, because
     * its type field picks the layout there and every init method reads it.
     */
    private GCCData mGCCData;
    private JLTextView mUserName;
    private JLTextView mUserLocationDetail;
    private JLTextView mPhoneStatus;
    /**
     * Bound to a different view id depending on the type: the friend request image, the plan owner
     * image or the friend-on-map image.
     */
    private InitialCircularImageView mUserProfile;
    /**
     * These five participant slots on a plan card are filled in order by setUpEventParticipants.
     * Slots that are not used stay INVISIBLE.
     */
    private InitialCircularImageView mPlanUserProfile1;
    private InitialCircularImageView mPlanUserProfile2;
    private InitialCircularImageView mPlanUserProfile3;
    private InitialCircularImageView mPlanUserProfile4;
    private InitialCircularImageView mPlanUserProfile5;
    /**
     * Stays null unless the hosting activity implements the interface. Every show* navigation
     * helper checks it and does nothing while it is null.
     */
    private FragmentInteractionListener mListener;
    /**
     * This field and the cheer views below are found only for FRIEND cards, so they stay null on
     * every other card type.
     */
    private ImageView mFriendOptions;
    private JLTextView mCheerText;
    private JLTextView mCheerCount;
    private JLTextView mGCCFriendRequestTitle;
    private JLTextView mGCCFriendSwiperTitle;
    private JLTextView mPlanTitle;
    private Button mGCCFriendRequestAcceptButton;
    private Button mGCCFriendRequestIgnoreButton;
    private Button mGCCFriendSwiperButton;
    private ConstraintLayout mPlanContainer;
    private JLTextView mPlanTime;
    private JLTextView mPlanAddress;
    private JLTextView mPlanUserCounts;
    /**
     * Set by initPlanData from the event's owner before the participants are laid out. getUserId
     * skips this id so the owner does not take one of the five slots.
     */
    private String mOwnerId;
    /**
     * Created by startCheerAnimation and cancelled by stopCheerAnim.
     */
    private ValueAnimator mCheerAnim;
    /**
     * Queue of pending requests for a FRIEND_REQUEST card, where index 0 is the next one shown. It
     * is loaded in onCreateView and onResume, grows in onEvent, and shrinks in
     * cleanUpFriendRequest.
     */
    private List<PossibleContact> mFriendRequests;
    /**
     * Cursor into the event's user id array. setUpEventParticipants resets it to 0, and each
     * getUserId call moves it past the id it returned.
     */
    private int mCurrentUserIndex=0;

    /**
     * Stores the card data directly. A "gccData" entry in the argument bundle still overrides it
     * later in onCreateView.
     */
    public void setGCCData(GCCData GCCData) {
        mGCCData = GCCData;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Log.d("EventListItemFragment", "onAttach:");
        // The listener is taken from the activity only when it implements the interface; otherwise
        // mListener keeps its previous value.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("EventListItemFragment", "onCreateView:");
        // When arguments exist, their serialized data replaces whatever setGCCData stored, so both
        // paths can feed the card.
        if(getArguments()!=null){
            mGCCData=(GCCData)getArguments().getSerializable("gccData");
        }

        View view;
        // The type chooses the layout. FRIEND_SWIPER, LOCATION_ISSUE and NOTIFICATION_ISSUE share
        // one layout and are told apart later by the init methods and onClick.
        switch (mGCCData.type) {
            case FRIEND:
                view = inflater.inflate(R.layout.event_user_pager, container, false);
                break;
            case FRIEND_REQUEST:
                // The request queue is loaded here so the accept and ignore handlers have a list
                // to work on. onResume loads it again.
                mFriendRequests = ManagerFactory.getSharedContext().getPossibleContactManager().getAllFriendRequests();
                view = inflater.inflate(R.layout.gcc_friend_request, container, false);
                break;
            case HAPPENING_PLAN:
                view = inflater.inflate(R.layout.gcc_plan, container, false);
                break;
            case FRIEND_SWIPER:
            case LOCATION_ISSUE:
            case NOTIFICATION_ISSUE:
                view = inflater.inflate(R.layout.gcc_friend_swiper, container, false);
                break;
            case FRIEND_ON_MAPPEN:
                view = inflater.inflate(R.layout.gcc_friend_on_map, container, false);
                break;
            // Any other type falls back to the friend layout. initView has no case for it, so no
            // views are bound and every init method skips it.
            default:
                view = inflater.inflate(R.layout.event_user_pager, container, false);
                break;

        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("EventPager", "onActivityCreated");
        // Clears any padding on the root of the inflated layout.
        getView().setPadding(0,0,0,0);
        // initView must come before initData, because the init methods write into the views that
        // initView finds.
        initView();
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the framework's child fragment manager so it is not reused after detaching
        try {
            // Reads the framework Fragment's private child manager field by reflection. A missing
            // field or refused access surfaces as a RuntimeException from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public GCCData getGCCData() {
        return mGCCData;
    }

    /**
     * Delegates to the card data, so mGCCData must already be set.
     */
    public boolean isUser(String userId) {
        return mGCCData.isUser(userId);
    }

    public String getUserId() {
        return mGCCData.getUserId();
    }

    /**
     * Reports whether the card's user has a location, as decided by GCCData.
     */
    public boolean hasLocation() {
        return mGCCData.isUserHasLocation();
    }


    private void initView() {

        // Each case finds only the views present in that type's layout. The fields for other types
        // stay null, which is why every init method checks the type before using them.
        switch (mGCCData.type) {
            case FRIEND:
                mUserName = (JLTextView) getView().findViewById(R.id.user_name);
                mPhoneStatus = (JLTextView) getView().findViewById(R.id.user_battery_level);
                mUserLocationDetail = (JLTextView) getView().findViewById(R.id.user_location_detail);
                mFriendOptions = (ImageView) getView().findViewById(R.id.friend_card_more);
                mCheerText = (JLTextView) getView().findViewById(R.id.cheer_text);
                mCheerCount = (JLTextView) getView().findViewById(R.id.cheer_count);


                break;
            case FRIEND_REQUEST:
                mGCCFriendRequestTitle = (JLTextView) getView().findViewById(R.id.gcc_friend_request_title);
                mUserProfile = (InitialCircularImageView) getView().findViewById(R.id.gcc_friend_request_profile_image);
                // The view is cast to JLButton and stored in a Button field, so JLButton is a
                // Button subtype.
                mGCCFriendRequestAcceptButton = (JLButton) getView().findViewById(R.id.gcc_friend_request_accept_button);
                mGCCFriendRequestIgnoreButton = (JLButton) getView().findViewById(R.id.gcc_friend_request_ignore_button);

                break;
            case HAPPENING_PLAN:

                mPlanContainer = (ConstraintLayout) getView().findViewById(R.id.gcc_plan_container);
                mPlanTitle = (JLTextView) getView().findViewById(R.id.gcc_plan_title);
                mPlanTime = (JLTextView) getView().findViewById(R.id.gcc_plan_time);
                mPlanAddress=(JLTextView) getView().findViewById(R.id.gcc_plan_address);
                mPlanUserCounts = (JLTextView) getView().findViewById(R.id.gcc_plan_user_counts);
                mPlanUserProfile1 = (InitialCircularImageView) getView().findViewById(R.id.event_user1_profile_image);
                mPlanUserProfile2 = (InitialCircularImageView) getView().findViewById(R.id.event_user2_profile_image);
                mPlanUserProfile3 = (InitialCircularImageView) getView().findViewById(R.id.event_user3_profile_image);
                mPlanUserProfile4 = (InitialCircularImageView) getView().findViewById(R.id.event_user4_profile_image);
                mPlanUserProfile5 = (InitialCircularImageView) getView().findViewById(R.id.event_user5_profile_image);
                mUserProfile = (InitialCircularImageView) getView().findViewById(R.id.event_owner_profile_image);
                // The plan card registers its whole container for clicks here. The other card
                // types register their listeners in the init methods.
                mPlanContainer.setOnClickListener(this);


                break;
            case FRIEND_SWIPER:
            case LOCATION_ISSUE:
            case NOTIFICATION_ISSUE:

                mGCCFriendSwiperTitle = (JLTextView) getView().findViewById(R.id.gcc_friend_swiper_title);
                mGCCFriendSwiperButton = (JLButton) getView().findViewById(R.id.gcc_friend_swiper_button);
                // The three issue and swiper types share one layout, and it reuses the friend
                // request profile image id.
                mUserProfile = (InitialCircularImageView) getView().findViewById(R.id.gcc_friend_request_profile_image);

                break;
            case FRIEND_ON_MAPPEN:
                mGCCFriendSwiperTitle = (JLTextView) getView().findViewById(R.id.gcc_friend_on_map_title);
                mGCCFriendSwiperButton = (JLButton) getView().findViewById(R.id.gcc_friend_on_map_button);
                mUserProfile = (InitialCircularImageView) getView().findViewById(R.id.gcc_friend_on_map_profile_image);

                break;

        }

    }

    /**
     * Opens the friend card menu anchored to the tapped view with centre gravity. Item taps go to
     * onMenuItemClick, and dismissing the menu does nothing.
     */
    public void showOptions(View v) {

        JLPopupMenu popup = new JLPopupMenu(getActivity(), v, Gravity.CENTER);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.friend_card_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(new JLPopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(JLPopupMenu menu) {

            }
        });
        popup.show();


    }

    /**
     * Not-yet-cheered state: the count is hidden and the unpressed cheer icon is drawn above the
     * text.
     */
    public void showFriendUnCheer() {
        mCheerCount.setVisibility(View.GONE);
        mCheerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_event_card_cheer, 0, 0);
    }

    /**
     * Removes the cheer control entirely: the count and text are hidden and the icon is cleared.
     */
    public void hideFriendCheer() {
        mCheerCount.setVisibility(View.GONE);
        mCheerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mCheerText.setVisibility(View.GONE);
    }

    /**
     * Cheered state for a friend's card: the pressed icon with no count.
     */
    public void showFriendCheered() {
        mCheerCount.setVisibility(View.GONE);

        mCheerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_event_card_cheer_pressed, 0, 0);
    }

    /**
     * Own card state: the number of stored cheers beside the pressed icon. For example, 3 stored
     * cheers shows "3". Both views are made visible again because hideFriendCheer may have hidden
     * them.
     */
    public void showSelfCheered(int count) {
        mCheerCount.setVisibility(View.VISIBLE);
        mCheerText.setVisibility(View.VISIBLE);
        mCheerCount.setText(Integer.toString(count));
        mCheerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_event_card_cheer_pressed, 0, 0);

    }

    /**
     * Sets the cheer control for a FRIEND card. An empty id or the current user's id counts as the
     * own card and shows how many cheers are stored. Any other user shows pressed or unpressed
     * depending on whether a cheer id is stored under that user's key. If there is no location or
     * placemark, the friend branch leaves the control as it was.
     */
    private void updateUserCheerCount() {
        if(mGCCData.type==GCCData.GCCType.FRIEND){
            if (TextUtils.isEmpty(mGCCData.user.userId) || mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                List<CheerLocationEntity> cheers = ManagerFactory.getSharedContext().getCheerLocationManager().getCheers();
                Log.d("EventPager", "cheers:" + cheers.size());
                if (cheers.size() > 0) {
                    showSelfCheered(cheers.size());
                } else {

                    hideFriendCheer();
                }
            } else {

                if (mGCCData.user.location != null && mGCCData.user.location.placemark != null) {
                    // The key is Double.toString(latitude) followed by the user id; for example,
                    // lat 37.5 and user "u1" give "37.5u1". onClick, userLocationUncheer and
                    // updateCheerCount read the same key, and userLocationCheer writes it, so a
                    // cheer is tied to the place the friend is at.
                    String cheerId = ManagerFactory.getSharedContext().getDataManager().getSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId);
                    Log.d("checkCheer", "cheerId:" + cheerId);
                    if (!TextUtils.isEmpty(cheerId)) {
                        showFriendCheered();
                    } else {

                        showFriendUnCheer();
                    }
                }
            }
        }


    }

    /**
     * Fills a friend request card for the user currently shown. The header, yes text and no text
     * come from stored settings, and the profile image is loaded from the user's small image or
     * initials.
     */
    private void initFriendRequestData() {

        if (mGCCData.type == GCCData.GCCType.FRIEND_REQUEST) {
            if (mGCCData.user != null) {
                // The header setting is used as a String.format template with the requester's name
                // substituted in.
                String msg = String.format(ManagerFactory.getSharedContext().getDataManager().getSetting("frCardHeader"), mGCCData.user.name);
                mGCCFriendRequestTitle.setText(msg);
                mGCCFriendRequestIgnoreButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("frCardNoBtn"));
                mGCCFriendRequestAcceptButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("frCardYesBtn"));
                mGCCFriendRequestIgnoreButton.setOnClickListener(this);
                mGCCFriendRequestAcceptButton.setOnClickListener(this);
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), mGCCData.user.getUserProfileSmall(), mGCCData.user.getInitials(), mUserProfile);

            }
        }
    }

    /**
     * Fills the shared swiper title and button with the add-friends setting texts. The button
     * click is handled in onClick.
     */
    private void initFriendSwiperData() {

        if (mGCCData.type == GCCData.GCCType.FRIEND_SWIPER) {

            mGCCFriendSwiperTitle.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("swiperAddFriendsHeader"));
            mGCCFriendSwiperButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("swiperAddFriendsBtn"));
            mGCCFriendSwiperButton.setOnClickListener(this);

        }

    }

    /**
     * Reuses the swiper title and button with the location issue setting texts.
     */
    private void initLocationIssueData() {


        if (mGCCData.type == GCCData.GCCType.LOCATION_ISSUE) {
            mGCCFriendSwiperTitle.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("locCardHeader"));
            mGCCFriendSwiperButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("locCardBtn"));
            mGCCFriendSwiperButton.setOnClickListener(this);

        }
    }

    /**
     * Reuses the swiper title and button with the push notification setting texts.
     */
    private void initNotificationIssueData() {

        if (mGCCData.type == GCCData.GCCType.NOTIFICATION_ISSUE) {

            mGCCFriendSwiperTitle.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("pushCardHeader"));
            mGCCFriendSwiperButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("pushCardBtn"));
            mGCCFriendSwiperButton.setOnClickListener(this);

        }

    }

    /**
     * For FRIEND_ON_MAPPEN cards, formats the header setting with the friend's name, sets the view
     * button text and loads the friend's image into the shared views.
     */
    private void initFriendOnMapData() {
        if (mGCCData.type == GCCData.GCCType.FRIEND_ON_MAPPEN) {

            Log.d("EventPager", "initFriendOnMapData:" + mGCCData.user);
            if (mGCCData.user != null) {
                String title = String.format(ManagerFactory.getSharedContext().getDataManager().getSetting("rcCardHeader"), mGCCData.user.name);
                Log.d("EventPager", "title: " + mGCCData.user.name);
                mGCCFriendSwiperTitle.setText(title);
                mGCCFriendSwiperButton.setText(ManagerFactory.getSharedContext().getDataManager().getSetting("rcCardViewBtn"));
                mGCCFriendSwiperButton.setOnClickListener(this);
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), mGCCData.user.getUserProfileSmall(), mGCCData.user.getInitials(), mUserProfile);

            }
        }
    }

    /**
     * The owner id is recorded before the participants are laid out, because getUserId relies on
     * it to skip the owner. Title and time come next, then the owner image.
     */
    private void initPlanData() {
        Log.d("EventPager", "initPlanData");
        if (mGCCData.type == GCCData.GCCType.HAPPENING_PLAN) {

            if(mGCCData.event!=null){
                Log.d("EventPager", "initPlanData:" + mGCCData.event.eventId);

                mOwnerId = mGCCData.event.ownerUserId;

                setUpEventParticipants(mGCCData.event);

                setUpEvenInfo(mGCCData.event);

                loadPlanCreatorImage(mGCCData.event);
            }


        }
    }

    /**
     * When the current user owns the event, the image comes from the current user's stored profile
     * and initials taken from their name. Otherwise the owner is looked up by owner id and event
     * id, and nothing is loaded if that lookup returns null.
     */
    private void loadPlanCreatorImage(EventEntity data) {

        if (data.ownerUserId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(), ContactsUtil.getInitials(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName()), mUserProfile);

        } else {
            User user = ManagerFactory.getSharedContext().getUserManager().getUser(data.ownerUserId,data.eventId);
            Log.d("EventPager", " loadPlanCreatorImage :" + user + " current userId:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
            if (user != null) {
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user.getUserProfileSmall(), user.getInitials(), mUserProfile);
            }
        }


    }

    /**
     * Picks the title by priority: event name, then address name, then formatted start time, then
     * short address. When the start time is the title, the separate time line is hidden. The
     * address line always shows the short address. If all four are empty, none of the plan text
     * views change. Example: no name but address name "Cafe" gives title "Cafe" with the time and
     * short address below it.
     */
    private void setUpEvenInfo(EventEntity data) {
        Log.d("EventPager", "event:" + data);
        if (TextUtils.isEmpty(data.name)) {
            if (!TextUtils.isEmpty(data.getAddressName())) {
                mPlanTitle.setText(data.getAddressName());
                setUpEvenInfoTimeForViewer(true,data);
                setUpEvenInfoLocationForViewer(false, true,data);

            } else if (!TextUtils.isEmpty(EventEntity.getStartTime(data.startTime))) {
                mPlanTitle.setText(EventEntity.getStartTime(data.startTime));
                setUpEvenInfoTimeForViewer(false,data);
                setUpEvenInfoLocationForViewer(false, true,data);
            } else if (!TextUtils.isEmpty(data.getShortAddress())) {
                mPlanTitle.setText(data.getShortAddress());
                setUpEvenInfoTimeForViewer(true,data);
                setUpEvenInfoLocationForViewer(false, true,data);
            }
        } else {
            mPlanTitle.setText(data.name);
            setUpEvenInfoTimeForViewer(true,data);
            setUpEvenInfoLocationForViewer(false, true,data);
        }

    }



    /**
     * With true, only the text is set and the visibility is not changed. With false, the time view
     * is set to GONE.
     */
    private void setUpEvenInfoTimeForViewer(boolean isDate,EventEntity data) {
        Log.d("EventPager", " setUpEvenInfoTimeForViewer: show:" + isDate);
        if (isDate) {
            Log.d("EventPager", " setUpEvenInfoTimeForViewer:" + EventEntity.getStartTime(data.startTime));
            mPlanTime.setText(EventEntity.getStartTime(data.startTime));
        } else {
            mPlanTime.setVisibility(View.GONE);
        }


    }

    /**
     * isFull is only logged. With isAddress true, the short address is shown even though the log
     * prints the full address. The visibility is changed only in the false branch.
     */
    private void setUpEvenInfoLocationForViewer(boolean isFull, boolean isAddress,EventEntity data) {
        Log.d("EventPager", " setUpEvenInfoLocationForViewer: full:" + isFull + " show:" + isAddress);
        if (!isAddress) {
            mPlanAddress.setVisibility(View.GONE);
        } else {
            Log.d("EventPager", " setUpEvenInfoLocationForViewer:" + data.getAddress());
            mPlanAddress.setText(data.getShortAddress());
        }
    }

    /**
     * Hides all five slots and the count badge, then shows one slot for each of the first length-1
     * user ids, since the owner is one of the ids. Cases stop at 4, so at most five slots fill,
     * each with the next non-owner id from getUserId. Example: 9 ids give 8 loop passes, 5 filled
     * slots and a "+3" badge.
     */
    private void setUpEventParticipants(EventEntity data) {
        // Resets the cursor so a rebind starts again from the first id instead of continuing past
        // the last one used.
        mCurrentUserIndex=0;
        mPlanUserProfile1.setVisibility(View.INVISIBLE);
        mPlanUserProfile2.setVisibility(View.INVISIBLE);
        mPlanUserProfile3.setVisibility(View.INVISIBLE);
        mPlanUserProfile4.setVisibility(View.INVISIBLE);
        mPlanUserProfile5.setVisibility(View.INVISIBLE);
        mPlanUserCounts.setVisibility(View.GONE);
        Log.d("EventPager", " setUpEventParticipants:" + (data.getUserIds().length-1));

        for (int i = 0; i < data.getUserIds().length-1; i++) {

            Log.d("EventPager", " setUpEventParticipants:" + i );
            switch (i) {
                case 0:
                    mPlanUserProfile1.setVisibility(View.VISIBLE);
                    String userId1=getUserId(data.getUserIds());
                    Log.d("EventPager", " setUpEventParticipants 0:"+userId1 );
                    User user1 = ManagerFactory.getSharedContext().getUserManager().getUser(userId1,data.eventId);

                    if (user1 != null) {
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user1.getUserProfileSmall(), user1.getInitials(), mPlanUserProfile1);
                    }

                    break;
                case 1:
                    mPlanUserProfile2.setVisibility(View.VISIBLE);
                    String userId2=getUserId(data.getUserIds());
                    Log.d("EventPager", " setUpEventParticipants 1:"+userId2 );
                    User user2 = ManagerFactory.getSharedContext().getUserManager().getUser(userId2,data.eventId);
                    if (user2 != null) {
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user2.getUserProfileSmall(), user2.getInitials(), mPlanUserProfile2);
                    }
                    break;
                case 2:
                    mPlanUserProfile3.setVisibility(View.VISIBLE);
                    String userId3=getUserId(data.getUserIds());
                    Log.d("EventPager", " setUpEventParticipants 2:"+userId3 );
                    User user3 = ManagerFactory.getSharedContext().getUserManager().getUser(userId3,data.eventId);
                    if (user3 != null) {
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user3.getUserProfileSmall(), user3.getInitials(), mPlanUserProfile3);
                    }
                    break;
                case 3:
                    mPlanUserProfile4.setVisibility(View.VISIBLE);
                    String userId4=getUserId(data.getUserIds());
                    Log.d("EventPager", " setUpEventParticipants 3:"+userId4 );
                    User user4 = ManagerFactory.getSharedContext().getUserManager().getUser(userId4,data.eventId);
                    if (user4 != null) {
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user4.getUserProfileSmall(), user4.getInitials(), mPlanUserProfile4);
                    }
                    break;
                case 4:
                    mPlanUserProfile5.setVisibility(View.VISIBLE);
                    String userId5=getUserId(data.getUserIds());
                    Log.d("EventPager", " setUpEventParticipants 4:"+userId5 );
                    User user5 = ManagerFactory.getSharedContext().getUserManager().getUser(userId5,data.eventId);
                    if (user5 != null) {
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), user5.getUserProfileSmall(), user5.getInitials(), mPlanUserProfile5);
                    }
                    break;
            }
        }
        // Six is the owner plus the five slots. Ids beyond that are shown only as a count; for
        // example, 7 ids show "+1".
        if (data.getUserIds().length > 6) {
            mPlanUserCounts.setVisibility(View.VISIBLE);
            mPlanUserCounts.setText("+" + (data.getUserIds().length - 6));

        } else {
            mPlanUserCounts.setVisibility(View.GONE);
        }
    }

    /**
     * Scans forward from mCurrentUserIndex, skipping null entries and the owner's id, returns the
     * first other id and moves the cursor just past it. When none remain, it returns "" and leaves
     * the cursor as it was. Example: ids ["o","a","b"] with owner "o" return "a" (cursor 2), then
     * "b" (cursor 3), then "".
     */
    private String getUserId(String[] userIds) {
        String userId="";
        Log.d("EventPager", " getUserId-currentIndex:"+mCurrentUserIndex );
        for(int i=mCurrentUserIndex;i<userIds.length;i++){
            Log.d("EventPager", " getUserId-loop:"+userIds[i] );
            if(userIds[i]!=null){
                if(!userIds[i].equals(mOwnerId)){
                    userId=userIds[i];
                    Log.d("EventPager", " getUserId-found:"+userId );
                    mCurrentUserIndex=i+1;
                    break;
                }
            }
        }
        return userId;
    }

    /**
     * Binds a FRIEND card: the cheer state, the name, the battery percentage and a location line.
     * The own card hides the options icon and makes the cheer text clickable only when its id is
     * non-empty and matches the current user. Other users get both click listeners.
     */
    private void initUserData() {
        if(mGCCData.type==GCCData.GCCType.FRIEND && mGCCData.user != null){
            updateUserCheerCount();
            if (TextUtils.isEmpty(mGCCData.user.userId) || mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                mFriendOptions.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(mGCCData.user.userId) && mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                    mCheerText.setOnClickListener(this);
                }
            } else {
                mFriendOptions.setOnClickListener(this);
                mCheerText.setOnClickListener(this);
            }
            if (mGCCData.user != null) {
                Log.d("FriendCard", "set name:" + mGCCData.user.name);
                mUserName.setText(mGCCData.user.name);

                // Cleared first, so a missing or out-of-range battery value leaves the status
                // blank instead of keeping old text.
                mPhoneStatus.setText("");
                if (mGCCData.user.location != null) {

                    if(!TextUtils.isEmpty(mGCCData.user.location.batteryLevel)){
                        // The battery level is a fraction between 0 and 1 and is truncated to a
                        // whole percent. For example, "0.47" gives "47%" and "0.999" gives "99%".
                        // Values outside 0..1 are not shown.
                        float value = Float.parseFloat(mGCCData.user.location.batteryLevel);
                        Log.d("FriendCard", "batteryLevel:"+value);
                        if (value >= 0 && value <= 1) {
                            mPhoneStatus.setText((int) (value * 100) + "%");
                        }
                    }



                    Log.d("FriendCard", mGCCData.user.name + " location status:" + mGCCData.user.location.status + " name:" + mGCCData.user.location.name);
                    if (mGCCData.user.location.placemark != null) {

                        Log.d("FriendCard", "placemark:" + mGCCData.user.location.placemark);


                        // The "ago" text is added only for other users, so the own card shows the
                        // place alone.
                        String timeStamp = "";
                        if (TextUtils.isEmpty(mGCCData.user.userId) || !mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                            timeStamp = getLastUpdate(mGCCData.user.location.lastSyncTime);
                        }

                        // The place text is chosen by priority: "@" plus the placemark type, then
                        // the location name, then the address without city, then the sub-admin
                        // area. It is followed by two spaces and the time text. The first two
                        // choices are bold; the time part always gets a fixed size and a lighter
                        // colour.
                        String locationName="@";
                        if (!TextUtils.isEmpty(mGCCData.user.location.placemark.type)) {
                            locationName = locationName + mGCCData.user.location.placemark.type;
                            String text = locationName + "  " + timeStamp;

                            Spannable wordToSpan = new SpannableString(text);
                            // The bold span runs from 0 to the end of the place part; indexOf
                            // finds it at 0 because the text starts with it.
                            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(locationName) + locationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The size and colour spans cover the time text located by indexOf.
                            // For the own card the time text is empty, so the span starts at 0
                            // with zero length.
                            wordToSpan.setSpan(new AbsoluteSizeSpan(35), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordToSpan.setSpan(new ForegroundColorSpan(0xFFBCCBE0), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mUserLocationDetail.setText(wordToSpan);
                        } else {
                            String name="";
                            if (!TextUtils.isEmpty(mGCCData.user.location.name)) {
                                name=name+mGCCData.user.location.name;

                                String text = name + "  " + timeStamp;

                                Spannable wordToSpan = new SpannableString(text);
                                wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                wordToSpan.setSpan(new AbsoluteSizeSpan(35), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                wordToSpan.setSpan(new ForegroundColorSpan(0xFFBCCBE0), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mUserLocationDetail.setText(wordToSpan);
                            } else {

                                if (!TextUtils.isEmpty(mGCCData.user.location.placemark.getAddressWithoutCity())) {

                                    name = name + mGCCData.user.location.placemark.getAddressWithoutCity();

                                } else {

                                    name = name + mGCCData.user.location.placemark.getSubAdminArea();
                                }
                                // Only a non-empty fallback address is shown, without bold.
                                // Otherwise the cheer control is removed.
                                if (!TextUtils.isEmpty(name)) {
                                    String text = name + "  " + timeStamp;

                                    Spannable wordToSpan = new SpannableString(text);

                                    wordToSpan.setSpan(new AbsoluteSizeSpan(35), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    wordToSpan.setSpan(new ForegroundColorSpan(0xFFBCCBE0), text.indexOf(timeStamp), text.indexOf(timeStamp) + timeStamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mUserLocationDetail.setText(wordToSpan);

                                } else {
                                    hideFriendCheer();
                                }
                            }
                        }

                    } else {
                        // Without a placemark, only the plain location name is shown in hint grey
                        // and cheering is removed, since the cheer key needs the placemark
                        // latitude.
                        mUserLocationDetail.setText(mGCCData.user.location.name);
                        mUserLocationDetail.setTextColor(getResources().getColor(R.color.text_hint_gray));
                        hideFriendCheer();
                    }


                } else {
                    // No location at all: cheering is removed and the detail line is greyed,
                    // keeping whatever text it had.
                    hideFriendCheer();
                    mUserLocationDetail.setTextColor(getResources().getColor(R.color.text_hint_gray));

                }
            } else {
                hideFriendCheer();
                mUserLocationDetail.setTextColor(getResources().getColor(R.color.text_hint_gray));

            }
        }

    }

    /**
     * Calls every init method, and each one returns at once unless the card type matches, so only
     * the matching one binds. displayNextRequest also calls this again after replacing the shown
     * user.
     */
    private void initData() {
        Log.d("EventPager", "initData");

        initUserData();
        initFriendRequestData();
        initPlanData();
        initFriendSwiperData();
        initFriendOnMapData();
        initLocationIssueData();
        initNotificationIssueData();
    }

    /**
     * Applies the cheer before the reply arrives: it vibrates for 60 ms and shows the pressed
     * state, then sends the cheer for the friend's placemark. Success stores the returned cheer id
     * and failure puts back the unpressed icon. Only the placemark is checked here, as the
     * location itself is read directly.
     */
    private void userLocationCheer() {
        if(mGCCData.type==GCCData.GCCType.FRIEND){
            if (mGCCData.user.location.placemark != null) {
                VibrateUtil.vibrate(getActivity(), 60);
                showFriendCheered();

                ManagerFactory.getSharedContext().getNetworkApiManager().locationCheer(mGCCData.user.userId, mGCCData.user.location.placemark, new JLResponseManagerListener<CheerResponse>() {
                    @Override
                    public void onResponse(CheerResponse data) {
                        // The cheer id is saved under two keys, latitude+longitude+userId and
                        // latitude+userId. Only the second key is read anywhere in this class.
                        ManagerFactory.getSharedContext().getDataManager().saveSetting(Double.toString(mGCCData.user.location.placemark.lat) + Double.toString(mGCCData.user.location.placemark.lon) + mGCCData.user.userId, data.cheerId);
                        ManagerFactory.getSharedContext().getDataManager().saveSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId, data.cheerId);

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showFriendUnCheer();
                    }

                    @Override
                    public CheerResponse parseResponse(String responseString) {
                        return MappenContextWrapper.readValue(responseString, CheerResponse.class);
                    }
                });
            }
        }
    }

    /**
     * Reloads the request queue from the manager, replacing any entries added or removed in memory
     * since the last load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mGCCData.type==GCCData.GCCType.FRIEND_REQUEST){
            mFriendRequests = ManagerFactory.getSharedContext().getPossibleContactManager().getAllFriendRequests();
        }
    }

    /**
     * Works only when a cheer id is stored under the latitude+userId key. The unpressed state is
     * shown before the reply; success clears that key, and failure shows the pressed state again.
     * The latitude+longitude+userId key is not cleared here.
     */
    private void userLocationUncheer() {
        if(mGCCData.type==GCCData.GCCType.FRIEND){
            String cheerId = ManagerFactory.getSharedContext().getDataManager().getSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId);
            if (!TextUtils.isEmpty(cheerId)) {
                VibrateUtil.vibrate(getActivity(), 60);
                showFriendUnCheer();

                ManagerFactory.getSharedContext().getNetworkApiManager().locationUnCheer(mGCCData.user.userId, cheerId, new JLResponseManagerListener<CheerResponse>() {
                    @Override
                    public void onResponse(CheerResponse data) {
                        ManagerFactory.getSharedContext().getDataManager().clearSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId);

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showFriendCheered();
                    }

                    @Override
                    public CheerResponse parseResponse(String responseString) {
                        return MappenContextWrapper.readValue(responseString, CheerResponse.class);
                    }
                });
            }
        }



    }

    /**
     * lastSyncTime is in seconds and is compared with the current GMT time in milliseconds. The
     * largest unit wins: whole days, then hours, then minutes, and seconds only when less than a
     * minute has passed. A null time gives "". Example: 45,000 ms gives "45 sec ago", 9,000,000 ms
     * gives 150 minutes, so 2 hours and "2 " plus the hours text, and 26 hours gives "1 " plus the
     * singular day text.
     */
    private String getLastUpdate(String lastSyncTime) {
        Log.d("MainActivity", "getLastUpdate:" + lastSyncTime);
        String lastUpdate = "";
        if (lastSyncTime == null) {
            lastUpdate = "";
        } else {

            // Converts seconds to milliseconds to match TimeUtil's clock.
            long lastupdate = Long.parseLong(lastSyncTime) * 1000;
            long diff = TimeUtil.getCurrentGMTTime() - lastupdate;
            Log.d("MainActivity", "getLastUpdate diff:" + diff);

            Long diffMinutes = diff / (60 * 1000);
            Long diffhour = diffMinutes / 60;
            Long diffday = diffhour / 24;

            if (diffMinutes == 0) {
                diffMinutes = diff / 1000;
                lastUpdate = diffMinutes + " sec ago";
            } else {
                if (diffday > 0) {

                    lastUpdate = diffday + " " + (diffday > 1 ? getString(R.string.days_ago) : getString(R.string.day_ago));
                } else if (diffhour % 24 > 0) {

                    lastUpdate = diffhour % 24 + " " + (diffhour % 24 > 1 ? getString(R.string.hours_ago) : getString(R.string.hour_ago));
                } else {
                    lastUpdate = diffMinutes % 60 + " " + (diffMinutes % 60 > 1 ? getString(R.string.mins_ago) : getString(R.string.min_ago));
                }
            }
        }
        return lastUpdate;
    }

    /**
     * Dispatches by which bound view was tapped. The cheer text toggles off an existing stored
     * cheer first. Without a stored cheer, the own card opens the cheer list and a friend's card
     * sends a new cheer.
     */
    @Override
    public void onClick(View v) {
        if (v == mFriendOptions) {
            showOptions(v);
        }else if(v==mCheerText){
            String cheerId = ManagerFactory.getSharedContext().getDataManager().getSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId);
            if(!TextUtils.isEmpty(cheerId)){
                userLocationUncheer();
            }else if(mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())){
                showCheerListFragment();

            }else{
                userLocationCheer();
            }
        } else if (v == mGCCFriendRequestAcceptButton) {
            // Accepting only sends the request. The queue moves to the next request inside
            // addContact, and only after the server replies successfully.
            addContact(mGCCData.user);

        } else if (v == mGCCFriendRequestIgnoreButton) {
            // Ignoring updates local state right away: the request is marked IGNORE, the ignore
            // call is sent, and the queue moves on without waiting for the network reply.
            PossibleContact possibleContact=new PossibleContact(mGCCData.user);
            possibleContact.invitationStatus=PossibleContact.SuggestionAction.IGNORE.ordinal();
            ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
            ignoreRequestContact(mGCCData.user);

            cleanUpFriendRequest();
            displayNextRequest();
        } else if (v == mGCCFriendSwiperButton) {
            // FRIEND_ON_MAPPEN uses the same button field as the swiper, so both open the friend
            // swiper with the card's user.
            if (mGCCData.type == GCCData.GCCType.FRIEND_SWIPER || mGCCData.type == GCCData.GCCType.FRIEND_ON_MAPPEN) {
                showFriendSwiperFragment(mGCCData.user);
            } else if (mGCCData.type == GCCData.GCCType.LOCATION_ISSUE) {
                showLocationIssue();
            } else if (mGCCData.type == GCCData.GCCType.NOTIFICATION_ISSUE) {
                showNotificationIssue();
            }
        } else if (v == mPlanContainer) {
            showEventDetailFragment();
        }

    }

    /**
     * Finds the last queue entry whose possibleId matches the shown user and removes that one
     * entry only. Example: [a,b,a] with user a removes index 2, leaving [a,b].
     */
    private void cleanUpFriendRequest(){
        int remover=-1;
        for(int x=0;x<mFriendRequests.size();x++){
            if(mFriendRequests.get(x).possibleId.equals(mGCCData.user.userId)){
                remover=x;
            }

        }
        if (remover >= 0) {
            mFriendRequests.remove(remover);
        }

    }

    /**
     * Shows the head of the queue by rebuilding the user from it and rebinding the card. With an
     * empty queue it posts a dismiss event on the event bus, and the card's view is not changed
     * here.
     */
    private void displayNextRequest(){
        if(mFriendRequests.size()>0){
            mGCCData.user=new User(mFriendRequests.get(0));
            initData();
        }else{

            FriendRequestDismissEvent event=new FriendRequestDismissEvent();
            ManagerFactory.getSharedContext().getEventBusManager().post(event);
        }
    }

    /**
     * On success, the returned user is stored, the request is marked INVITE, the queue advances,
     * and only then is a location update posted that asks the map to centre on the new contact. On
     * error, a toast appears and the local user is stored, while the queue and the card stay as
     * they are.
     */
    public void addContact(final User user) {
        ManagerFactory.getSharedContext().getNetworkApiManager().addContact(null, user.userId, new JLResponseManagerListener<UsernameSearchResponse>() {

            @Override
            public void onResponse(UsernameSearchResponse data) {

                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                PossibleContact possibleContact=new PossibleContact(user);
                possibleContact.invitationStatus=PossibleContact.SuggestionAction.INVITE.ordinal();
                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
                LocationUpdateMessage message=new LocationUpdateMessage();
                message.userId=user.userId;
                message.location= data.user.location;
                message.centerMap=true;
                cleanUpFriendRequest();
                displayNextRequest();
                ManagerFactory.getSharedContext().getEventBusManager().post(message);


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.network_issue), Toast.LENGTH_LONG).show();
                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(user);

            }

            @Override
            public UsernameSearchResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, UsernameSearchResponse.class);
            }
        });
    }

    /**
     * The reply body is not used; only a failure is reported, with a network toast.
     */
    public void ignoreRequestContact(final User user) {
        ManagerFactory.getSharedContext().getNetworkApiManager().ignoreRequest(null, user.userId, new JLResponseManagerListener<UsernameSearchResponse>() {

            @Override
            public void onResponse(UsernameSearchResponse data) {


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.network_issue), Toast.LENGTH_LONG).show();

            }

            @Override
            public UsernameSearchResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, UsernameSearchResponse.class);
            }
        });
    }

    private void updateFriendRequest() {

    }

    /**
     * Sends the host a bundle with holder 104 and action code 239. Nothing happens without a
     * listener.
     */
    private void showCheerListFragment() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 104);
            bundle.putInt("action_code", 239);

            mListener.onFragmentInteraction(bundle);

        }
    }

    /**
     * The user id is added only when a user exists, since a FRIEND_SWIPER card may carry none.
     */
    private void showFriendSwiperFragment(User friend) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 104);
            bundle.putInt("action_code", 102);
            if (friend != null)
                bundle.putString("user_id", friend.userId);
            mListener.onFragmentInteraction(bundle);

        }
    }

    /**
     * Sends action code 14 and includes the plan's event in the bundle when there is one, so the
     * host can open it.
     */
    private void showEventDetailFragment() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 104);
            bundle.putInt("action_code", 14);

            if (mGCCData.event != null) {
                bundle.putSerializable("event", mGCCData.event);
            }
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Sends action code 19 for the location issue card.
     */
    private void showLocationIssue() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 104);
            bundle.putInt("action_code", 19);

            mListener.onFragmentInteraction(bundle);

        }
    }

    /**
     * Sends action code 18 for the notification issue card.
     */
    private void showNotificationIssue() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 104);
            bundle.putInt("action_code", 18);

            mListener.onFragmentInteraction(bundle);

        }
    }

    /**
     * Makes the cheer text's alpha pulse from 0 to 1 and back, 150 ms each way, with no end until
     * stopCheerAnim cancels it. Each call creates a new animator and overwrites the field.
     */
    private void startCheerAnimation() {
        mCheerAnim = ValueAnimator.ofFloat(0f, 1f);
        mCheerAnim.setDuration(150);
        mCheerAnim.setRepeatMode(ValueAnimator.REVERSE);
        mCheerAnim.setRepeatCount(ValueAnimator.INFINITE);
        mCheerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCheerText.setAlpha(animation.getAnimatedFraction());
            }
        });
        mCheerAnim.start();


    }

    /**
     * Does nothing if no animation was ever started. After cancelling, it sets the alpha back to
     * fully opaque so the text is not left half-faded.
     */
    private void stopCheerAnim() {
        if (mCheerAnim != null) {
            mCheerAnim.cancel();
            mCheerText.setAlpha(1f);
        }
    }

    /**
     * Matches the tapped item by comparing its title with the remove-friend string, ignoring case.
     * That item opens a confirm dialog naming the friend, and confirming calls removeFriend. Every
     * click reports itself as handled by returning true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (getString(R.string.remove_friend).equalsIgnoreCase((String) item.getTitle())) {
            DialogUtil.ConfirmListener listener = new DialogUtil.ConfirmListener() {
                @Override
                public void didConfirm() {
                    removeFriend();

                }

                @Override
                public void didCancel() {

                }

                @Override
                public void didConfirm(int selectedOption) {

                }
            };

                DialogUtil.showCustomConfirmDialog(String.format(getResources().getString(R.string.remove_friend_title), mGCCData.user.name), getResources().getString(R.string.remove_friend_body), getActivity(), listener, R.string.menu_remove, R.string.cancel);


        }
        return true;

    }

    /**
     * Acts only when the server status is "removed". It reloads the stored user with no event id,
     * resets its suggestion status to NONE, sets isContact to 0, saves both, then posts RemoveUser
     * so other listeners drop the friend. Errors are ignored.
     */
    public void removeFriend() {
        ManagerFactory.getSharedContext().getNetworkApiManager().removeContact(mGCCData.user.userId, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                if (data.status.equals("removed")) {
                    RemoveUser removeUser = new RemoveUser();
                    removeUser.userId = mGCCData.user.userId;
                    User table=ManagerFactory.getSharedContext().getUserManager().getUser(mGCCData.user.userId,null);
                    PossibleContact possibleContact=new PossibleContact(table);
                    possibleContact.invitationStatus=PossibleContact.SuggestionAction.NONE.ordinal();
                    ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
                    table.isContact = 0;
                    ManagerFactory.getSharedContext().getUserManager().updateUser(table);

                    ManagerFactory.getSharedContext().getEventBusManager().post(removeUser);

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String responseString) {

                return MappenContextWrapper.readValue(responseString, SimpleStatusResponse.class);

            }
        });
    }
    /**
     * FRIEND cards order by distanceFromMe.
     * Other cards order by GCCType ordinal; equal types compare as 0.
     */
    @Override
    public int compareTo(@NonNull EventListItemFragment other) {

        // Example: two FRIEND cards at distances 1.2 and 3.4 give -1, so the nearer card sorts
        // first. If either side has no user, the result stays 0.
        int compare = 0;
        if(mGCCData.type==GCCData.GCCType.FRIEND && (other.getGCCData()==null || other.getGCCData().type==GCCData.GCCType.FRIEND)){
            if(other.getGCCData()!=null && other.getGCCData().user!=null){
                double otherDistance = other.getGCCData().user.distanceFromMe;
                if (mGCCData != null && mGCCData.user != null)
                    compare = Double.compare(mGCCData.user.distanceFromMe, otherDistance);
            }
        }else {
            // Here other's data is dereferenced without the null check used in the FRIEND
            // branch.
            if (mGCCData.type != other.getGCCData().type) {
                // Order follows the declaration order of the GCCType constants. A FRIEND card
                // compared with a card of another type also ends up here, since the first
                // condition fails.
                if (mGCCData.type.ordinal() < other.getGCCData().type.ordinal()) {
                    compare = -1;
                } else if (mGCCData.type.ordinal() > other.getGCCData().type.ordinal()) {
                    compare = 1;
                }

            }
        }
        return compare;
    }

    /**
     * Called with objects delivered by the subscriber base class. A cheer event refreshes the
     * cheer control, and a friend request message is added to the end of a request card's queue,
     * so it is shown after the requests already waiting.
     */
    @Override
    protected void onEvent(Object obj) {
        if (obj instanceof CheerLocationEvent) {

            updateCheerCount();
        }else if(obj instanceof FriendRequestMessage) {
            if(mGCCData.type==GCCData.GCCType.FRIEND_REQUEST){
                mFriendRequests.add(((FriendRequestMessage) obj).user.toPossibleContact());
            }

        }
    }

    /**
     * Same decision as updateUserCheerCount, with an extra check for a null user, so a bus event
     * cannot reach a card that has no user.
     */
    private void updateCheerCount(){
        if (mGCCData.type == GCCData.GCCType.FRIEND && mGCCData.user != null) {
            if (TextUtils.isEmpty(mGCCData.user.userId) || mGCCData.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                List<CheerLocationEntity> cheers = ManagerFactory.getSharedContext().getCheerLocationManager().getCheers();
                Log.d("updateCheerCount", "cheers:" + cheers.size());
                if (cheers.size() > 0) {
                    showSelfCheered(cheers.size());
                } else {

                    hideFriendCheer();
                }
            } else {

                if (mGCCData.user.location != null && mGCCData.user.location.placemark != null) {
                    String cheerId = ManagerFactory.getSharedContext().getDataManager().getSetting(Double.toString(mGCCData.user.location.placemark.lat) + mGCCData.user.userId);
                    Log.d("checkCheer", "cheerId:" + cheerId);
                    if (!TextUtils.isEmpty(cheerId)) {

                        showFriendCheered();
                    } else {

                        showFriendUnCheer();
                    }
                }
            }
        }
    }
}
