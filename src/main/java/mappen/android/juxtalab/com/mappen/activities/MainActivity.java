package mappen.android.juxtalab.com.mappen.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geocoder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.FriendSwiperFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.CheerLocationEvent;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.EventStatus;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.RefreshProfileEvent;
import mappen.android.juxtalab.com.mappen.models.RemoveUser;
import mappen.android.juxtalab.com.mappen.models.event.FriendRequestDismissEvent;
import mappen.android.juxtalab.com.mappen.models.hydra.EventCancelMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.FriendRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationUpdateMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.NewEventMessage;
import mappen.android.juxtalab.com.mappen.models.location.Coordinate;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.receivers.UploadResultReceiver;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.InvisibleIndicator;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

/**
 * Hosts the map with event markers and friend location pins, the swipeable card pager and the
 * navigation drawer, and turns bus events into changes on them.
 */
public class MainActivity
        extends MappenActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener,
        View.OnClickListener,
        ZoomScrollView.ScrollListener{

    /**
     * Boolean extra; getCheerIntent always sets it to true.
     */
    private static final String EXTRA_CHEER_LIST = "extraCheerList";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GALLERY = 2;
    private static final int REQUEST_CROP_PICTURE = 3;
    private static final int GOOGLE_API_REQUEST_SIGN_IN = 100;
    private static final int GOOGLE_API_REQUEST_RESOLVE_ERROR = 99;
    private static final String KEY_RESOLVING_ERROR = "key_resolving_error";
    private static final String KEY_DIALOG_ERROR = "key_dialog_error";

    private File mPictureFile;
    private GoogleApiClient mGoogleApiClient;
    private boolean mGoogleApiResolvingError;
    private GoogleSignInAccount mGoogleSignInAccount;
    private UploadResultReceiver mReceiver;
    private MenuInflater mMenuInflater;
    private Menu mMenu;
    private LocationServiceBinder mService = null;
    private EventsSliderAdapter mEventAdapter = null;
    private MapView mMapView;
    private MapboxMap mMapBoxMap;
    private InitialCircularImageView mUserProfile;
    private JLTextView mUserName;
    private JLTextView mUserFullName;
    private String mDeepLinkEventId;
    private Geocoder mGeoCoder;
    private JLTextView mAddress;
    private GeoDataClient mGeoClient;
    private DrawerLayout mDrawer;
    private FirebaseJobDispatcher mDispatcher;
    private Dialog mProgressDialog;

    private HashMap<Marker, EventEntity> mEventTable;
    private HashMap<String, Marker> mMarkerTable;
    private HashMap<String, User> mUsersLocation;
    private HashMap<String, LatLng> mUserMarkerTable;
    private String mSelectedUserId;

    private CoordinatorLayout mMainView;
    private ViewPager mPager;
    private int mPagerIndex = 0;
    private ViewStub mInfoBox;
    private FloatingActionButton mFAB;
    private RecyclerView mFriendStateList;
    private ImageButton mMyLocation;
    private ImageView mDrawerEditView;
    private Switch mSwitch;
    private LatLng mMyCurrentLocation;
    private LinearLayoutManager mLayoutManager;
    private InvisibleIndicator mInvisibleIndicator;
    private ZoomScrollView mZoomScrollView;
    private LatLngBounds.Builder mLatLngBounds;
    private NavigationView mNavigationView;
    private ImageView mDrawerMenu;
    private ImageView mNoLocationIcon;
    private TextView mNoLocationText;
    private LinearLayout mPlanContainer;
    private ConstraintLayout mMainContainer;
    private ProgressBar mProgressBar;
    private JLAppBarLayout mAppBar;
    private boolean mNoLocationMode = false;
    private boolean mShowNoLocationDim = false;

    /**
     * Posting and removing mDismissScrollViewRunnable on this handler decides when the zoom scroll
     * view slides away.
     */
    private Handler mDismissScrollViewHandler = new Handler();
    // Slides the zoom scroll view out to the right and hides it
    private Runnable mDismissScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mZoomScrollView != null && mZoomScrollView.isShown()) {
                mZoomScrollView.clearAnimation();
                // Moves the view by its own width along x, so it leaves the screen to the right.
                TranslateAnimation animate = new TranslateAnimation(0, mZoomScrollView.getWidth(), 0, 0);
                animate.setDuration(500);
                // With fill-after off the view snaps back once the animation ends, so the end
                // listener has to hide it or it reappears.
                animate.setFillAfter(false);
                animate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE rather than GONE keeps the view's space in the layout, so its
                        // width stays set for the next slide.
                        mZoomScrollView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mZoomScrollView.startAnimation(animate);
            }
        }
    };

    private Handler mUnBlockScrollViewHandler = new Handler();
    /**
     * Clears the feedback block that the zoom scroll view sets on itself.
     */
    private Runnable mUnBlockScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mZoomScrollView != null) {
                mZoomScrollView.unBlockFeedBack();
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("MainActivity", "onServiceConnected()");
            // The binder is wrapped through the generated stub, so every call on mService can
            // throw RemoteException.
            mService = LocationServiceBinder.Stub.asInterface(service);
            try {
                // Listening starts as soon as the service binds, with no further request from the
                // activity.
                mService.startListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("MainActivity", "onServiceDisconnected");
            // Cleared on disconnect so code reading mService sees null instead of a dead binder.
            mService = null;
        }
    };

    /**
     * Opens this activity flagged to show the cheer list.
     */
    public static Intent getCheerIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_CHEER_LIST, true);
        return intent;
    }

    /**
     * One dispatch point for bus events; each type goes to its own handler and unmatched types are
     * ignored.
     */
    @Override
    protected void onEvent(Object object) {
        Log.e("MainActivity", "onEvent:"+object);
        if(object instanceof Coordinate) {
            onEventHandle((Coordinate) object);
        }
        else if(object instanceof RefreshProfileEvent) {
            handleProfileInfo();
        }
        else if(object instanceof FriendRequestMessage) {
            onEventHandle((FriendRequestMessage) object);
        }
        else if(object instanceof LocationUpdateMessage) {
            onEventHandle((LocationUpdateMessage) object);
        }
        else if(object instanceof NewEventMessage) {
            onEventHandle((NewEventMessage) object);
        }
        else if(object instanceof EventCancelMessage) {
            onEventHandle((EventCancelMessage) object);
        }
        else if(object instanceof User) {
            final User user = (User) object;
            // Always true after the instanceof check; kept as a guard.
            if(user != null) {
                String msg = getString(R.string.friend_request_accepted, user.name);
                // A user without a placemark still gets the info bar and a card, only no map pin.
                if (user.location != null) {
                    if (user.location.placemark != null) {
                        LatLng l = new LatLng(user.location.placemark.lat, user.location.placemark.lon);
                        updateLocation(user.userId, l, false);
                    }
                }
                showInfoBar(msg, user, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselects the previously selected pin before selecting the new friend's,
                        // so only one pin is highlighted.
                        selectedMarker(mSelectedUserId, false);
                        selectedMarker(user.userId, true);
                        mInfoBox.setVisibility(View.GONE);
                    }
                });
                addFriendToCard(user);
            }
        }
        else if(object instanceof EventUpdate) {
            // Updates carrying no event id are dropped before the comment lookup.
            if(!TextUtils.isEmpty(((EventUpdate) object).eventId)) {
                Comment comment = ManagerFactory.getSharedContext().getCommentManager().getComment(((EventUpdate) object).messageId);
                updateEventMarker(comment, (EventUpdate)object);
            }
        }
        else if(object instanceof EventStatus) {
            if(!TextUtils.isEmpty(((EventStatus) object).eventId)) {
                // If no marker is stored for the id, get returns null and the null is passed on as
                // the key into mEventTable.
                Marker marker = mMarkerTable.get(((EventStatus) object).eventId);
                EventEntity entity = mEventTable.get(marker);
                updateEventMarker(entity, marker);
            }
        }
        else if(object instanceof RemoveUser){
            String userId = ((RemoveUser) object).userId;
            // The adapter is only touched while the activity is not finishing.
            if(mEventAdapter != null && !this.isFinishing()){
                mEventAdapter.removeUser(userId);
                // Re-selects a page that stays in range after the card list shrank.
                mPager.setCurrentItem(findNextItemIndex());
            }

            //remove User Location Pin
            if(mUserMarkerTable.containsKey(userId)
                    && !userId.equals(ManagerFactory.getSharedContext().getDataManager().
                    getCurrentUserId())){
                mUserMarkerTable.remove(userId);
                // Pins are rebuilt from mUserMarkerTable, so removing the entry first is what
                // drops the pin.
                constructPeoplePins();
            }

        }
        else if(object instanceof CheerLocationEvent){
            // Only cheers newer than the saved cheer-count time count here; with none, the info
            // bar is hidden.
            if(ManagerFactory.getSharedContext().getCheerLocationManager().getCheersCountFromTime(ManagerFactory.getSharedContext().getDataManager().getCheerCountTime()).size() > 0){
                showInfoBar(generateCheerNotificationMsg(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the current GMT time in seconds marks these cheers as seen, so
                        // the next CheerLocationEvent counts only newer ones.
                        ManagerFactory.getSharedContext().getDataManager().saveCheerCountTime(TimeUtil.getCurrentGMTTime()/1000);

                        showCheerListFragment();
                        hideInfoBar();
                    }
                });
            }else {
                hideInfoBar();
            }
        }
        else if(object instanceof FriendRequestDismissEvent){
            if(mEventAdapter != null) {
                mEventAdapter.removeFriendRequest();
            }
        }
    }

    /**
     * Builds the cheer banner text from the cheers since the saved time. For example, five cheers
     * from two senders use cheer_times_more_than_3 with 5; five from one sender use
     * same_user_more_than_3 with that sender's name and 5; two cheers from A and B read "A and B "
     * followed by cheer_your_location.
     */
    private String generateCheerNotificationMsg(){
        int total = 0;
        String msg;
        List<CheerLocationEntity> list = ManagerFactory.getSharedContext().getCheerLocationManager().getCheersCountFromTime(ManagerFactory.getSharedContext().getDataManager().getCheerCountTime());
        // Cheers counted per sender id.
        HashMap<String, Integer> count = new HashMap<>();
        for (int index=0; index < list.size(); index++) {
            if (count.containsKey(list.get(index).senderId)
                    ) {
                count.put(list.get(index).senderId, count.get(list.get(index).senderId)+1);
            } else {
                count.put(list.get(index).senderId, 1);
            }
        }
        // More than three cheers are summarised; three or fewer name each sender.
        if(list.size() > 3) {
            total = list.size();

            if(count.keySet().size() > 1) {
                msg = getString(R.string.cheer_times_more_than_3, total);
            }else {
                int times;
                String[] arr = count.keySet().toArray(new String[count.keySet().size()]);
                // The map has exactly one key on this branch, since at least four cheers came from
                // no more than one sender.
                String userId = arr[0];
                // Senders missing from the user manager show as an empty name rather than failing.
                String userName = "";
                times = count.get(userId);
                if(     ManagerFactory.getSharedContext().getUserManager().getUser(userId, null) != null) {
                    userName = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null).name;
                }
                msg = String.format(getString(R.string.same_user_more_than_3), userName, String.valueOf(times));
            }
        }
        else{
            // On this branch the list is expected to be non-empty, because the only caller shown
            // checks the size first; with an empty list arr[arr.length-1] would throw.
            String[] arr = count.keySet().toArray(new String[count.keySet().size()]);

            StringBuilder sb = new StringBuilder();

            if(arr.length > 1) {
                // Every sender except the last is followed by a space; "and " goes before the last
                // only when there are two or more senders.
                for(int i=0; i < arr.length-1; i++) {
                    String userName = "";
                    if(ManagerFactory.getSharedContext().getUserManager().getUser(arr[i], null) != null) {
                        userName = ManagerFactory.getSharedContext().getUserManager().getUser(arr[i], null).name;
                    }
                    sb.append(userName).append( " ");
                }
                sb.append("and ");
            }
            sb.append(ManagerFactory.getSharedContext().getUserManager().getUser(arr[arr.length-1], null) != null ? ManagerFactory.getSharedContext().getUserManager().getUser(arr[arr.length-1], null).name: "").append(" ");
            sb.append(getString(R.string.cheer_your_location, list.size()));
            if(list.size() == 1){
                // For a single cheer the last character of the built text is dropped.
                sb.deleteCharAt(sb.length() - 1);
            }
            msg = sb.toString();
        }

        return msg;
    }

    @Override
    protected void onEventCancel(String eventId) {
        Toast.makeText(MainActivity.this, getString(R.string.event_cancelled),
                Toast.LENGTH_LONG).show();
        if (!TextUtils.isEmpty(eventId)) {
            if (mMarkerTable.containsKey(eventId)) {
                Log.d("Main", "onEventCancel found:" + eventId);
                // The marker leaves the map before its table entry is removed, since the map
                // lookup needs the entry.
                mMapBoxMap.removeMarker(mMarkerTable.get(eventId));
                mMarkerTable.remove(eventId);
                mEventAdapter.removeEvent(eventId);
            } else {
                Log.d("Main", "onEventCancel not found:" + eventId);
            }
            // Back is pressed only when the top fragment shows this same event, so other screens
            // stay open.
            if (isFragmentOnTop("event_details_fragment") && eventId.equals(((EventDetailFragment) getFragment("event_details_fragment")).getEventId()))
                onBackPressed();
            if (isFragmentOnTop("suggested_event_fragment") && eventId.equals(((EventDetailFragment) getFragment("suggested_event_fragment")).getEventId()))
                onBackPressed();
            // When the event was on the blocked suggestion list, locations are reloaded so the map
            // reflects the change.
            if (ManagerFactory.getSharedContext().getDataManager().removeBlockedSuggestionList(eventId))
                locationOnResume(false);
        }
    }

    /**
     * Keeps the last pager index while it is still below the adapter count, or goes back to 0; for
     * example index 4 with 4 cards gives 0.
     */
    private int findNextItemIndex() {
        int temp = mPagerIndex;

        if (temp >= mEventAdapter.getCount())
            temp = 0;

        return temp;
    }

    @Override
    protected void doLogout() {
        // These layer removals run before the null check on mMapBoxMap below, so they need the map
        // to exist.
        mMapBoxMap.removeLayer("SelectedLayer");
        mMapBoxMap.removeLayer("Users");

        // The stored session and cheer locations are wiped before the map and tables are cleared
        // and the login flow starts again.
        ManagerFactory.getSharedContext().getDataManager().logout();
        ManagerFactory.getSharedContext().getCheerLocationManager().removeAllCheerLocation();

        if (mMapBoxMap != null)
            mMapBoxMap.clear();
        if (mMarkerTable != null) {
            mMarkerTable.clear();
        }
        if (mEventTable != null) {
            mEventTable.clear();
        }
        if (mInfoBox != null) {
            mInfoBox.setVisibility(View.GONE);
        }

        if (mNoLocationIcon != null) {
            mNoLocationIcon.setVisibility(View.GONE);
        }
        if (mNoLocationText != null) {
            mNoLocationText.setVisibility(View.GONE);
        }

        initLoginFlow();
    }

    /**
     * Fetches possible contacts and opens the friend swiper. With monitorSkip set, an empty result
     * opens nothing; without it the swiper opens even when empty. Errors are ignored.
     */
    private void launchFriendsSwiper(final boolean monitorSkip, final String userId) {
        ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, true, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(GetPossibleContactsResponse data) {
                if(data.contacts.size() > 0 || !monitorSkip) {
                    FriendSwiperFragment fragment = new FriendSwiperFragment();
                    fragment.setTopUserId(userId);
                    fragment.setUsers(data.contacts);
                    fragment.setMonSkip(monitorSkip);
                    if (addFragmentBackStack(R.id.mainView, fragment, "create_plan_fragment", null, false)) {
                        // The action bar is hidden only when the fragment was actually added.
                        getSupportActionBar().hide();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public GetPossibleContactsResponse parseResponse(String responseString) {
                return MappenContextWrapper.readValue(responseString, GetPossibleContactsResponse.class);
            }
        });
    }

    /**
     * Rebuilds the friend swiper card from local state without a network call, then moves to the
     * next card.
     */
    public void getLocalPossibleContacts() {
        if (ManagerFactory.getSharedContext().getDataManager().IsPossibleContact()) {
            updateFriendSwiperToCard();
        } else if (mEventAdapter.hasFriendSwiper()) {
            mEventAdapter.removeFriendSwiper();
        }

        nextCard();
    }

    public void getPossibleContacts() {
            ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, true, new JLResponseManagerListener<GetPossibleContactsResponse>() {
                @Override
                public void onResponse(GetPossibleContactsResponse data) {
                    Log.d("getPossibleContact", "getPossibleContacts:" + data.contacts.size() );
                    // The fetch is marked as done before the contacts are stored, even when the
                    // list is empty.
                    ManagerFactory.getSharedContext().getDataManager().setGetPossibleContact();
                    ManagerFactory.getSharedContext().getPossibleContactManager().insertPossibleContacts(data.contacts);
                    if (data.contacts.size() > 0) {
                        // The possible-contact flag is only ever set to true here; an empty result
                        // leaves it unchanged.
                        ManagerFactory.getSharedContext().getDataManager().setIsPossibleContact(true);
                        generateFriendSwiperGCC(data.contacts);
                    }
                    nextCard();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("testHer", "getPossibleContacts error:" + error);
                }

                @Override
                public GetPossibleContactsResponse parseResponse(String responseString) {
                    Log.d("testHer", "getPossibleContacts responseString:" + responseString);
                    return MappenContextWrapper.readValue(responseString, GetPossibleContactsResponse.class);
                }
            });
    }

    /**
     * Only the first stored friend request becomes a card.
     */
    private void generateFriendRequestGCC() {
        List<PossibleContact> requests = ManagerFactory.getSharedContext().getPossibleContactManager().
                getAllFriendRequests();
        if(requests.size() > 0) {
            updateFriendRequestToCard(new User(requests.get(0)), false);
        }
    }

}
