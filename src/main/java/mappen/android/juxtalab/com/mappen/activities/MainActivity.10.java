package mappen.android.juxtalab.com.mappen.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.PlanPhrases;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.models.hydra.EventCancelMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.FriendRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationUpdateMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.NewEventMessage;
import mappen.android.juxtalab.com.mappen.models.location.Coordinate;
import mappen.android.juxtalab.com.mappen.models.location.LocationOnResume;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener, FragmentInteractionListener
        , View.OnClickListener, ZoomScrollView.ScrollListener {
    private EventsSliderAdapter mEventAdapter = null;

    private MapView mMapView;

    private MapboxMap mMapBoxMap;

    private HashMap<String, User> mUsersLocation;
    private HashMap<String, Marker> mMarkerTable;
    private HashMap<String, LatLng> mUserMarkerTable;

    private LatLng mMyCurrentLocation;

    private JLTextView mUserName;
    private JLTextView mAddress;
    private ViewStub mInfoBox;

    /**
     * Recent suggestions are stored with kind 0 and popular ones with kind 1. The swiper check at
     * the end runs even when both arguments are null.
     */
    private void handlePlanSuggestions(PlanSuggestion[] recent, PlanPhrases phrase) {
        if (recent != null) {
            ArrayList<Phrase> phrases = new ArrayList<>();
            for (int i = 0; i < recent.length; i++) {
                phrases.add(Phrase.fromPlanSuggestion(recent[i], 0));
            }
            ManagerFactory.getSharedContext().getPhraseManager().insertPhrase(phrases);
        }
        if (phrase != null) {
            ManagerFactory.getSharedContext().getDataManager().setPlan(phrase.plan);
            if (mAddress != null)
                mAddress.setHint(ManagerFactory.getSharedContext().getDataManager().getPlan());
            ManagerFactory.getSharedContext().getDataManager().setShare(phrase.share);
            ManagerFactory.getSharedContext().getDataManager().setPlut(phrase.plut);
            ManagerFactory.getSharedContext().getDataManager().setRemind(phrase.remind);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperTitle", phrase.swiperTitle);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperNoText", phrase.swiperNoText);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperNo", phrase.swiperNo);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperYes", phrase.swiperYes);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperYesText", phrase.swiperYesText);

            ManagerFactory.getSharedContext().getDataManager().saveSetting("frCardHeader", phrase.frCardHeader);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("frCardYesBtn", phrase.frCardYesBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("frCardNoBtn", phrase.frCardNoBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperAddFriendsHeader", phrase.swiperAddFriendsHeader);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("swiperAddFriendsBtn", phrase.swiperAddFriendsBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("rcCardHeader", phrase.rcCardHeader);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("rcCardViewBtn", phrase.rcCardViewBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("locCardHeader", phrase.locCardHeader);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("locCardBtn", phrase.locCardBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("pushCardHeader", phrase.pushCardHeader);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("pushCardBtn", phrase.pushCardBtn);
            ManagerFactory.getSharedContext().getDataManager().saveSetting("plut", phrase.plut);

            ArrayList<Phrase> phrases = new ArrayList<>();
            // phrase.popular is read without a null check, so a phrase object with no popular list
            // throws here, after the settings above are already saved.
            for (int i = 0; i < phrase.popular.length; i++) {
                phrases.add(Phrase.fromPlanSuggestion(phrase.popular[i], 1));
            }
            ManagerFactory.getSharedContext().getPhraseManager().insertPhrase(phrases);


        }
        Log.d("planSuggestion", "shares:" + ManagerFactory.getSharedContext().getDataManager().getShare());
        Log.d("planSuggestion", "shares swiperYes:" + ManagerFactory.getSharedContext().getDataManager().getSetting("swiperYes"));
        Log.d("planSuggestion", "shares swiperNo:" + ManagerFactory.getSharedContext().getDataManager().getSetting("swiperNo"));
        // setLaunchSwiperTime runs after the launch, so canLaunchSwiper throttles later calls from
        // the time of this launch.
        if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            if (ManagerFactory.getSharedContext().getDataManager().canLaunchSwiper()) {
                launchFriendsSwiper(true, null);
                ManagerFactory.getSharedContext().getDataManager().setLaunchSwiperTime();
            }
        }
    }

    private void updateEventUpdate(String eventId) {

        if (ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(eventId) == null) {
            ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);
        }
    }

    private void updateUserScore(String score) {
        // The empty check already covers null; mUserName must be bound, since the header text is
        // rebuilt from it.
        if (score != null && !TextUtils.isEmpty(score) && mUserName != null) {
            // Both sides go through Integer.valueOf, so a non-numeric score, or a stored score
            // that is null or non-numeric, throws NumberFormatException. The text is rewritten
            // only when the value changes, so "07" and "7" count as equal.
            if (!Integer.valueOf(score).equals(Integer.valueOf(ManagerFactory.getSharedContext().getDataManager().getCurrentUserScore()))) {
                ManagerFactory.getSharedContext().getDataManager().setCurrentUserScore(score);
                mUserName.setText("@" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName() + " | " + ManagerFactory.getSharedContext().getDataManager().getCurrentUserScore());
            }
        }
    }

    /**
     * Runs only once the map is ready and the user is logged in and not invisible. Errors are
     * dropped, so a failed request leaves the map as it was.
     */
    private void locationOnResume(final boolean firstTime) {

        Log.d("locationOnResume", "locationOnResume:" + ManagerFactory.getSharedContext().getDataManager().IsInvisibleState());


        if (mMapBoxMap != null && ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            if (!ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()) {
                Log.d("locationOnResume", "locationOnResume running");
                ManagerFactory.getSharedContext().getNetworkApiManager()
                        .locationOnResume(null, new JLResponseManagerListener<LocationOnResume>() {
                            @Override
                            public void onResponse(LocationOnResume data) {

                                MainActivity.this.possessOnResume(data, firstTime);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public LocationOnResume parseResponse(String responseString) {
                                Log.d("locationOnResume", "parseResponse:" + responseString);
                                return MappenContextWrapper.readValue(responseString, LocationOnResume.class);
                            }
                        });
            }
        }
    }


    /**
     * Keeps only events with iAmGoing equal to 1, in their original order; an empty array gives an
     * empty list, which must not be passed on to updateEventsGCC.
     */
    private List<EventEntity> filterGCCPlan(final EventEntity[] events) {

        List<EventEntity> filteredEvents = new ArrayList<>();

        for (EventEntity event : events) {
            Log.d("filterPlan", "event:" + event);
            if (event.iAmGoing == 1)
                filteredEvents.add(event);
        }
        return filteredEvents;
    }

    private void updateEventsGCC(final List<EventEntity> events) {
        Log.d("MainActivity", "updateEventsGCC");
        if (this.isDestroyed() )
            return;
        GCCData data = new GCCData();
        //Find the latest event
        EventEntity latestEvent = events.get(0);
        for (EventEntity event : events) {
            Log.d("MainActivity", "updateEventsGCC:" + event);
            if (latestEvent.startTime < event.startTime) {
                latestEvent = event;
            }
        }
        Log.d("MainActivity", "updateEventsGCC latest Event:" + latestEvent);
        if (mEventAdapter != null && !this.isFinishing()) {
            // Any non-empty "firstTimeUser" setting shows the latest plan even if it is not
            // happening yet; the setting is cleared in showEventDetail, so this applies only until
            // the user first opens an event.
            if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getSetting("firstTimeUser"))) {
                data.event = latestEvent;
                data.type = GCCData.GCCType.HAPPENING_PLAN;
            }else if (latestEvent.isHappening()) {
                data.event = latestEvent;
                data.type = GCCData.GCCType.HAPPENING_PLAN;
            }

            // The card is only replaced when no imminent plan is already shown and one of the
            // branches above chose an event; otherwise the adapter is left untouched.
            if (!mEventAdapter.hasImminentPlan() && data.event != null) {
                mEventAdapter.updateEvent(data);
            }
        }
    }

    private void showEventDetail(EventEntity event, String address) {
        ManagerFactory.getSharedContext().getDataManager().clearSetting("firstTimeUser");
        // Opening event details also clears the first-time flag that updateEventsGCC checks.
        if (this.hasFragment("event_details_fragment")) {
            // An existing detail screen is reused; the address is only replaced when a non-empty
            // one is given.
            if (!TextUtils.isEmpty(address))
                ((EventDetailFragment) this.getFragment("event_details_fragment")).setAddress(address);
            this.getSupportActionBar().hide();
        } else {
            int[] animations = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
            EventDetailFragment fragment = EventDetailFragment.newInstance(event);
            // Sponsored events (isSponsored not -1) get a different tag, so the hasFragment check
            // above sees only the normal detail screen, and a suggested event opened again adds a
            // new fragment.
            if (addFragmentBackStack(R.id.mainView, fragment, event.isSponsored != -1 ? "suggested_event_fragment" : "event_details_fragment", null, false)) {
            }
        }
    }

    private void onEventHandle(final LocationUpdateMessage locationUpdateMessage) {
        Log.d("locationOnResume", "onEventHandle:location Update");

        final String userId = locationUpdateMessage.userId;
        if (locationUpdateMessage.location != null) {
            // The user lookup result is used without a null check, so it must return a user for
            // every id that sends location updates.
            User userLocation = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null);
            userLocation.location = locationUpdateMessage.location;
            mUsersLocation.put(userId, userLocation);
            if (locationUpdateMessage.location.placemark != null) {
                addFriendToCard(userLocation);
                LatLng l = new LatLng(locationUpdateMessage.location.placemark.lat
                        , locationUpdateMessage.location.placemark.lon);
                updateLocation(userId, l, false);
                if (locationUpdateMessage.centerMap) {
                    updateUnSelectedMarker();
                    // The selected pin is reset before the new one is chosen, so only one marker
                    // is highlighted at a time.
                    updateSelectedMarker(userLocation.userId, mUserMarkerTable.get(userLocation.userId));
                }
            } else {
                // Status 1 with no placemark takes the user's pin off the map; the pins are
                // rebuilt only while the map exists, and otherwise both tables are left unchanged.
                if (locationUpdateMessage.location.status == 1 && mUserMarkerTable.containsKey(userId)) {
                    if (mMapBoxMap != null) {
                        mUserMarkerTable.remove(userId);
                        mUsersLocation.remove(userId);
                        constructPeoplePins();
                    }
                }
            }
        }
    }

    private void onEventHandle(EventCancelMessage message) {
        Log.e("onEventHandle", "New EventCancelMessage received:" + message.eventId + " msg:" + message.msg);
        onEventCancel(message.eventId);
    }

    /**
     * mInfoBox must be set before this is called. The close icon only hides the bar, while a tap
     * on the container runs clickListener.
     */
    private void showInfoBar(String msg, User user, View.OnClickListener clickListener) {
        mInfoBox.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.jlsnack_text)).setText(msg);
        if (user != null) {
            ((InitialCircularImageView) findViewById(R.id.profile_image)).setVisibility(View.VISIBLE);
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(this,
                    user.getUserProfileMedium(), user.getInitials(), (InitialCircularImageView) findViewById(R.id.profile_image));
        } else
            ((InitialCircularImageView) findViewById(R.id.profile_image)).setVisibility(View.GONE);
        ((ConstraintLayout) findViewById(R.id.snackbar_container)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.jlsnack_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoBox.setVisibility(View.GONE);
            }
        });
    }

    private void hideInfoBar() {
        mInfoBox.setVisibility(View.GONE);
    }

    private void onEventHandle(final NewEventMessage message) {
        Log.e("onEventHandle", "New EventMessage received");
        Log.e("onEventHandle", "New EventMessage received: creater:" + message.p.ownerUserId);

        // Plans the current user created do not show the "made a new plan" bar.
        if (!TextUtils.isEmpty(message.p.ownerUserId) && !message.p.ownerUserId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {

            final User user = ManagerFactory.getSharedContext().getUserManager().getUser(message.p.ownerUserId, null);
            if (user != null) {
                String msg = user.name + " " + getString(R.string.made_a_new_plan);
                showInfoBar(msg, user, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.showEventDetail(message.p, null);
                        mInfoBox.setVisibility(View.GONE);
                    }
                });

            }
        }

        //Insert the Event as Well
        ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlan(message.p);

        // When a new plan comes from a suggested event already on the map, the suggestion is
        // blocked for this plan and its marker removed, so the plan's own marker replaces it
        // rather than sitting beside it.
        if (message.p.eventId != null) {
            if (mMarkerTable.keySet().contains(message.p.eventParentId)) {
                ManagerFactory.getSharedContext().getDataManager().insertBlockedSuggestedList(message.p.eventParentId, message.p.eventId);
                // mMapBoxMap is used without a null check, so this path assumes the map is ready
                // whenever mMarkerTable holds the parent id.
                mMapBoxMap.removeMarker(mMarkerTable.get(message.p.eventParentId));
            }
        }
        createEventMarker(message.p, new LatLng(message.p.placemark.lat, message.p.placemark.lon));

    }

    private void onEventHandle(final Coordinate coordinate) {
        Log.e("LocationService", "New Location received");


        if (mMapView != null && mMapBoxMap != null) {
            if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
                // Sharing is sent only for a logged-in user, but the local position and own pin
                // update whether or not the user is logged in.
                locationShare(generatePlaceMark(coordinate.location));
            }
            mMyCurrentLocation = new LatLng(coordinate.location.getLatitude(), coordinate.location.getLongitude());

            updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), mMyCurrentLocation, false);
        }
    }

    private void onEventHandle(FriendRequestMessage friendRequestMessage) {
        PossibleContact pc = new PossibleContact(friendRequestMessage.user);
        pc.invitationReceived = 1;
        ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(pc);
        updateFriendRequestToCard(friendRequestMessage.user, true);
    }

    private void updateFriendRequestToCard(User user, boolean shouldJump) {
        // At most one friend request card is kept; later requests are stored as possible contacts
        // but do not add another card.
        if (mEventAdapter != null && !mEventAdapter.hasFriendRequest())
            //No FriendRequest yet.
            if (!this.isFinishing()) {
                addFriendRequestToCard(user, shouldJump);
            }

    }

    private void updateFriendsOnMapToCard(User user) {
        // As with friend requests, only the first friends-on-map card is added.
        if (mEventAdapter != null && !mEventAdapter.hasFriendOnMappen())
            //No FriendsOnMappen yet.
            if (!this.isFinishing()) {
                addFriendOnMapToCard(user);
            }
    }

    private void updateFriendSwiperToCard() {
        // Only one friend swiper card is added at a time.
        if (mEventAdapter != null && !mEventAdapter.hasFriendSwiper())
            //No FriendSwiper yet.
            if (!this.isFinishing()) {
                addFriendSwiperToCard();
            }
    }


    /**
     * The own pin is redrawn before the camera moves, so the camera centers on an up-to-date
     * marker. Nothing happens until a first location has arrived.
     */
    private void moveToCurrentLocation(int zoomlevel) {
        if (mMyCurrentLocation != null) {
            updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), mMyCurrentLocation, false);
            moveToCenter(mMyCurrentLocation.getLatitude(), mMyCurrentLocation.getLongitude(), zoomlevel);
        }
    }

    /**
     * Needs mMapBoxMap to be ready; it is not checked here.
     */
    private void moveToCenter(double lat, double lng, double zoomLevel) {
        // A negative zoom level keeps the current zoom
        double zoom = zoomLevel < 0 ? mMapBoxMap.getCameraPosition().zoom : zoomLevel;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))   // Sets the new camera position
                .zoom(zoom)                 // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder

        mMapBoxMap.setCameraPosition(cameraPosition);
    }

    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Not cancelable, so back presses and outside taps cannot close the spinner; it must
            // be dismissed in code.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
            progressDialog.setTitle(getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            return progressDialog;
        }
    }

    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The arguments must hold "key_dialog_error"; a fragment created without arguments
            // throws here.
            int errorCode = args.getInt("key_dialog_error");
            // 99 is the request code the resolution result comes back with.
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), errorCode, 99);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((MainActivity) getActivity()).onDialogDismissed();
        }
    }


}
