/*
 * Keeps the signed-in user's map, card pager and screen stack in step with server data and pushed
 * messages. After onCreate the map loads asynchronously, and onMapReady removes the splash screen,
 * then either starts the login flow or fetches location/onResume data. processOnResume turns that
 * reply into event markers, friend pins and the card list that initFriendsSlider builds and
 * updateGCC completes. Friend pins exist only as user-id-to-position entries in mUserMarkerTable
 * and are redrawn as one GeoJSON symbol layer by constructPeoplePins, while event markers are
 * Marker objects tracked both ways by mMarkerTable and mEventTable. Most map helpers dereference
 * mMapBoxMap, so they must run only after onMapReady has stored it. Screens are back-stack
 * fragments looked up by string tag, and onBackPressed inspects the top tag before popping so it
 * can copy results into the screen below.
 */
package mappen.android.juxtalab.com.mappen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.android.camera.CropImageIntentBuilder;
import com.android.volley.VolleyError;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.FileUtil;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.AddByUserNameFragment;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsFragment;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsToEventFragment;
import mappen.android.juxtalab.com.mappen.fragments.CheerListFragment;
import mappen.android.juxtalab.com.mappen.fragments.CheersFragment;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.EditProfileFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterCommentFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterNameFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterPhoneNumberFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventLocationFragment;
import mappen.android.juxtalab.com.mappen.fragments.FavoritePlacesFragment;
import mappen.android.juxtalab.com.mappen.fragments.FeedbackFragment;
import mappen.android.juxtalab.com.mappen.fragments.FriendSwiperFragment;
import mappen.android.juxtalab.com.mappen.fragments.HidePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.LoginFragment;
import mappen.android.juxtalab.com.mappen.fragments.PlanSettingsFragment;
import mappen.android.juxtalab.com.mappen.fragments.SearchFragment;
import mappen.android.juxtalab.com.mappen.fragments.SettingFragment;
import mappen.android.juxtalab.com.mappen.fragments.SplashFragment;
import mappen.android.juxtalab.com.mappen.fragments.ValidatePinFragment;
import mappen.android.juxtalab.com.mappen.fragments.WhoIsGoingFragment;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.hydra.MQTTCallbackHandler;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;
import mappen.android.juxtalab.com.mappen.models.CheerLocationEvent;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.EventStatus;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.LocationWithPlacemark;
import mappen.android.juxtalab.com.mappen.models.PlanPhrases;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.models.RefreshProfileEvent;
import mappen.android.juxtalab.com.mappen.models.RemoveUser;
import mappen.android.juxtalab.com.mappen.models.event.Event;
import mappen.android.juxtalab.com.mappen.models.event.FriendRequestDismissEvent;
import mappen.android.juxtalab.com.mappen.models.event.SuggestedEvents;
import mappen.android.juxtalab.com.mappen.models.hydra.EventCancelMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.FriendRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationUpdateMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.NewEventMessage;
import mappen.android.juxtalab.com.mappen.models.location.Coordinate;
import mappen.android.juxtalab.com.mappen.models.location.LocationOnResume;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.response.AddContactsResponse;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.models.response.GetUserDataResponse;
import mappen.android.juxtalab.com.mappen.models.response.LocationRequestResponse;
import mappen.android.juxtalab.com.mappen.models.response.LoginResponse;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.models.response.UserCreateResponse;
import mappen.android.juxtalab.com.mappen.models.response.UsernameSearchResponse;
import mappen.android.juxtalab.com.mappen.receivers.UploadResultReceiver;
import mappen.android.juxtalab.com.mappen.services.JobDispatcherService;
import mappen.android.juxtalab.com.mappen.services.MappenFirebaseInstanceIDService;
import mappen.android.juxtalab.com.mappen.services.UploadService;
import mappen.android.juxtalab.com.mappen.services.location.LocationService;
import mappen.android.juxtalab.com.mappen.util.CameraUtil;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.util.MapUtil;
import mappen.android.juxtalab.com.mappen.views.EventIcon;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.InvisibleIndicator;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the map with event markers and friend location pins, the swipeable card pager and the
 * navigation drawer, and turns bus events into changes on them.
 *
 * Central activity that receives every fragment's callback bundle and routes it by the
 * "fragment_holder" sender code, then by an "action_code" inside the handler.
 */
public class MainActivity
        extends MappenActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener,
        View.OnClickListener,
        ZoomScrollView.ScrollListener{

    /**
     * Extra key that getCheerIntent sets. onCreate reads the same value as a literal and opens the
     * cheer list when the extra is true.
     */
    private static final String EXTRA_CHEER_LIST = "extraCheerList";
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on these three: the
     * camera capture, the gallery pick, and the crop that follows a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GALLERY = 2;
    private static final int REQUEST_CROP_PICTURE = 3;
    private static final int GOOGLE_API_REQUEST_SIGN_IN = 100;
    /**
     * Request code used both when onConnectionFailed starts a resolution and by
     * ErrorDialogFragment when it builds its error dialog.
     */
    private static final int GOOGLE_API_REQUEST_RESOLVE_ERROR = 99;
    /**
     * Bundle keys. onSaveInstanceState, showErrorDialog and ErrorDialogFragment use the same
     * values written as literals.
     */
    private static final String KEY_RESOLVING_ERROR = "key_resolving_error";
    private static final String KEY_DIALOG_ERROR = "key_dialog_error";

    /**
     * Image file for the profile upload. The camera branch sets it up front only on the model that
     * matches R.string.lg_g4. Otherwise onActivityResult creates it from the returned thumbnail,
     * and setPictureFile creates it as the crop target. startUploadService reads its path, so it
     * must be set before an upload starts.
     */
    private File mPictureFile;
    private GoogleApiClient mGoogleApiClient;
    // Bool to track whether the app is already resolving an error
    private boolean mGoogleApiResolvingError;
    private GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Receives the upload service's reply. It is created in initView and passed to UploadService
     * as the result_receiver extra.
     */
    private UploadResultReceiver mReceiver;
    /**
     * Both are captured in onCreateOptionsMenu and stay null until then. The action bar helpers
     * inflate item sets into mMenu, and cleanUpMenu empties it before each new title.
     */
    private MenuInflater mMenuInflater;
    private Menu mMenu;
    /**
     * Proxy to LocationService. It is set in onServiceConnected and reset to null on disconnect.
     * Binding completes asynchronously, so every caller checks for null first.
     */
    private LocationServiceBinder mService = null;
    /**
     * Card pager adapter. It is null until initFriendsSlider first runs, and initLoginFlow sets it
     * back to null. Callers therefore check it, usually together with isFinishing, before use.
     * updateEventAdapter replaces the instance.
     */
    private EventsSliderAdapter mEventAdapter = null;
    /**
     * Lifecycle calls (onStart, onResume, onPause, onStop, onLowMemory, onDestroy,
     * onSaveInstanceState) are forwarded to this view, as the Mapbox MapView requires.
     */
    private MapView mMapView;
    // Map
    //mapbox
    private MapboxMap mMapBoxMap;
    //InitialCircularImageView
    private InitialCircularImageView mUserProfile;
    // Username
    private JLTextView mUserName;
    // Name
    private JLTextView mUserFullName;
    /**
     * Event id taken from a deep link by handleDeepLink. processOnResume opens the matching event
     * once and then clears the field.
     */
    private String mDeepLinkEventId;
    /**
     * Reverse-geocodes coordinates into addresses for extractPlaceMarks and generatePlaceMark.
     * Both calls block until the lookup returns.
     */
    private Geocoder mGeoCoder;
    // My plan
    private JLTextView mAddress;
    /**
     * Places client that handleMainFragment uses to turn a place id into a name and an address.
     */
    private GeoDataClient mGeoClient;
    // Drawer
    private DrawerLayout mDrawer;
    /**
     * Created only when checkPlayServices succeeds in onCreate. onStop checks it for null before
     * scheduling the contact sync jobs.
     */
    private FirebaseJobDispatcher mDispatcher;
    /**
     * Blocking progress dialog shown while saveFriendSwiper waits for the addContacts reply.
     */
    private Dialog mProgressDialog;

    /**
     * mEventTable maps a marker to its event, and mMarkerTable maps an event id to its marker.
     * createEventMarker writes both. Marker clicks use mEventTable to tell event markers apart
     * from every other marker.
     */
    private HashMap<Marker, EventEntity> mEventTable;
    private HashMap<String, Marker> mMarkerTable;
    /**
     * Maps a user id to the User carrying the latest location from a location update message. The
     * entry is dropped when that user's location goes away.
     */
    private HashMap<String, User> mUsersLocation;
    /**
     * Maps a user id to the last known position for every person pin, the current user included.
     * It is the only input to constructPeoplePins, so a change here without a call to that method
     * leaves the map stale.
     */
    private HashMap<String, LatLng> mUserMarkerTable;
    /**
     * Id of the highlighted pin or marker. It can hold an event id as well as a user id, because
     * updateSelectedMarker(String, Marker) stores event ids here.
     */
    private String mSelectedUserId;

    private CoordinatorLayout mMainView;
    private ViewPager mPager;
    /**
     * Set when initFriendsSlider first builds the adapter. The RemoveUser branch of onEvent calls
     * it directly to select a page by hand.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Index of the last FRIEND card that was selected. findNextItemIndex falls back to 0 once the
     * card list has shrunk below it.
     */
    private int mPagerIndex = 0;
    /**
     * Info bar stub. The first setVisibility(VISIBLE) inflates it, and only after that can
     * showInfoBar find the bar's text, image and buttons by id.
     */
    private ViewStub mInfoBox;
    // FAB
    private FloatingActionButton mFAB;
    private RecyclerView mFriendStateList;
    /**
     * Location button. Its click listener is set in onMapReady, and it is hidden while the user is
     * logged out.
     */
    private ImageButton mMyLocation;
    private ImageView mDrawerEditView;
    /**
     * Invisible switch, placed by handleDrawerLayout as the action view of the drawer's invisible
     * item.
     */
    private Switch mSwitch;
    /**
     * Latest own position. It is seeded in onCreate from the stored last location and replaced by
     * every Coordinate event. moveToCurrentLocation centers the map on it.
     */
    private LatLng mMyCurrentLocation;
    private LinearLayoutManager mLayoutManager;
    private InvisibleIndicator mInvisibleIndicator;
    /**
     * Zoom slider over the map. Its scroll percentage drives the camera through updatePercent, and
     * the camera zoom is fed back to it through updateScrollViewPercentage.
     */
    private ZoomScrollView mZoomScrollView;
    /**
     * Builder used by moveToIncludeAllBounds, which replaces it on every call.
     */
    private LatLngBounds.Builder mLatLngBounds;
    private NavigationView mNavigationView;
    /**
     * Drawer button. It is the way the drawer opens, since the toggle's own indicator is turned
     * off.
     */
    private ImageView mDrawerMenu;
    /**
     * Shown with a dimmed map when the selected friend has no known position. Tapping the icon
     * asks the server for that friend's location.
     */
    private ImageView mNoLocationIcon;
    private TextView mNoLocationText;
    /**
     * Plan bar. Tapping it starts a new plan, and it is hidden while the user is logged out.
     */
    private LinearLayout mPlanContainer;
    /**
     * Map overlay container. lightBackground clears its background and dimBackground darkens it.
     */
    private ConstraintLayout mMainContainer;
    private ProgressBar mProgressBar;
    // App Bar
    private JLAppBarLayout mAppBar;
    /**
     * True while the map is dimmed for a friend without a location. A map tap then jumps to
     * another friend chosen by the adapter instead of deselecting.
     */
    private boolean mNoLocationMode = false;
    /**
     * Remembers that the dim was requested for a friend without a location. While it is set,
     * dismissFTUE does not lighten the map under the no-location prompt.
     */
    private boolean mShowNoLocationDim = false;

    //Handler
    private Handler mDismissScrollViewHandler = new Handler();
    // Slides the zoom scroll view out to the right and hides it
    private Runnable mDismissScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            // isShown is false when the slider or one of its parents is not visible, so no
            // slide-out runs for a view that is already hidden.
            if (mZoomScrollView != null && mZoomScrollView.isShown()) {
                mZoomScrollView.clearAnimation();
                // Moves the slider from its place to one full width to the right, out of view.
                // Example: a 60 px wide slider ends 60 px to the right of where it started.
                TranslateAnimation animate = new TranslateAnimation(0, mZoomScrollView.getWidth(), 0, 0);
                animate.setDuration(500);
                // Without fill-after the view snaps back when the animation ends, which is why
                // onAnimationEnd makes it invisible.
                animate.setFillAfter(false);
                animate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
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

    /**
     * Lets the slider react to touches again 300 ms after the camera stops. A camera move before
     * then cancels the pending call.
     */
    private Handler mUnBlockScrollViewHandler = new Handler();
    private Runnable mUnBlockScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mZoomScrollView != null) {
                mZoomScrollView.unBlockFeedBack();
            }
        }
    };

    /**
     * Bound with BIND_AUTO_CREATE in buildLocationService and unbound in onDestroy, which also
     * nulls the field so the unbind happens only once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("MainActivity", "onServiceConnected()");
            // Wraps the IBinder in the AIDL interface, so calls made through mService may throw
            // RemoteException.
            mService = LocationServiceBinder.Stub.asInterface(service);
            try {
                // Listening is also restarted in onStart and postLoginView and stopped in onStop.
                // This call covers the first connection, which can arrive after onStart has
                // already found mService null.
                mService.startListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("MainActivity", "onServiceDisconnected");
            mService = null;
        }
    };

    /**
     * Builds an intent that opens this activity with the cheer list on top. onCreate looks for the
     * extra it sets.
     */
    public static Intent getCheerIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_CHEER_LIST, true);
        return intent;
    }

    /**
     * Receives objects from the event bus and picks a branch by runtime type. An object that
     * matches none of the types is only logged.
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
            // Pushed messages: a friend request, a friend's location, a new plan and a cancelled
            // plan each have their own onEventHandle overload.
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
            if(user != null) {
                String msg = getString(R.string.friend_request_accepted, user.name);
                if (user.location != null) {
                    if (user.location.placemark != null) {
                        // A known position also places or moves the user's pin before the info bar
                        // and the card are set up.
                        LatLng l = new LatLng(user.location.placemark.lat, user.location.placemark.lon);
                        updateLocation(user.userId, l, false);
                    }
                }
                // Tapping the bar clears the previous highlight, highlights the new friend and
                // hides the bar.
                showInfoBar(msg, user, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedMarker(mSelectedUserId, false);
                        selectedMarker(user.userId, true);
                        mInfoBox.setVisibility(View.GONE);
                    }
                });
                // The card is added whether or not the user has a position. Without one,
                // addFriendToCard uses Double.MAX_VALUE as the distance.
                addFriendToCard(user);
            }
        }
        else if(object instanceof EventUpdate) {
            // The comment named by messageId must already be stored for the update to apply.
            // updateEventMarker ignores a null comment and an event without a marker.
            if(!TextUtils.isEmpty(((EventUpdate) object).eventId)) {
                Comment comment = ManagerFactory.getSharedContext().getCommentManager().getComment(((EventUpdate) object).messageId);
                updateEventMarker(comment, (EventUpdate)object);
            }
        }
        else if(object instanceof EventStatus) {
            if(!TextUtils.isEmpty(((EventStatus) object).eventId)) {
                // For an event id with no marker, marker is null, the HashMap returns null for it,
                // and updateEventMarker does nothing with a null marker.
                Marker marker = mMarkerTable.get(((EventStatus) object).eventId);
                EventEntity entity = mEventTable.get(marker);
                updateEventMarker(entity, marker);
            }
        }
        else if(object instanceof RemoveUser){
            String userId = ((RemoveUser) object).userId;
            if(mEventAdapter != null && !this.isFinishing()){
                // removeUser shrinks the card list, so the current page index may now point past
                // the end.
                mEventAdapter.removeUser(userId);
                // Re-selects a page that stays in range after the card list shrank. The pager
                // does not report a page it already shows, so the card now there is selected here.
                mPager.setCurrentItem(findNextItemIndex());
                mPageChangeListener.onPageSelected(mPager.getCurrentItem());
            }

            //remove User Location Pin
            if(mUserMarkerTable.containsKey(userId)
                    && !userId.equals(ManagerFactory.getSharedContext().getDataManager().
                    getCurrentUserId())){
                mUserMarkerTable.remove(userId);
                // The pin set is rebuilt without the removed user.
                constructPeoplePins();
            }

        }
        else if(object instanceof CheerLocationEvent){
            // Counts the cheers received since the saved cheer time. Any cheer shows the bar, and
            // none hides it.
            if(ManagerFactory.getSharedContext().getCheerLocationManager().getCheersCountFromTime(ManagerFactory.getSharedContext().getDataManager().getCheerCountTime()).size() > 0){
                showInfoBar(generateCheerNotificationMsg(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the current time in seconds (the GMT millisecond value divided by
                        // 1000), so cheers already seen are not counted again.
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
                // Removes the friend request card once the request has been dismissed elsewhere.
                mEventAdapter.removeFriendRequest();
            }
        }
    }

    /**
     * Builds the cheer notice from the cheers since the saved cheer time, counted per sender. More
     * than three cheers from several senders give the total. More than three from a single sender
     * give that sender's name and count. Three or fewer list the senders' names. Example: five
     * cheers, all from one sender, give the count {sender: 5} and the same_user_more_than_3 text
     * with 5. The list must not be empty, because arr[arr.length - 1] is read; onEvent only calls
     * this when the count is above zero.
     */
    private String generateCheerNotificationMsg(){
        int total = 0;
        String msg;
        List<CheerLocationEntity> list = ManagerFactory.getSharedContext().getCheerLocationManager().getCheersCountFromTime(ManagerFactory.getSharedContext().getDataManager().getCheerCountTime());
        HashMap<String, Integer> count = new HashMap<>();
        for (int index=0; index < list.size(); index++) {
            if (count.containsKey(list.get(index).senderId)
                    ) {
                // Counts the cheers per sender id. The first cheer from a sender starts at 1.
                count.put(list.get(index).senderId, count.get(list.get(index).senderId)+1);
            } else {
                count.put(list.get(index).senderId, 1);
            }
        }
        if(list.size() > 3) {
            total = list.size();

            // count.keySet().size() is the number of distinct senders.
            if(count.keySet().size() > 1) {
                msg = getString(R.string.cheer_times_more_than_3, total);
            }else {
                int times;
                // With a single sender, arr[0] is that sender. A user id that is not stored
                // locally leaves the name empty.
                String[] arr = count.keySet().toArray(new String[count.keySet().size()]);
                String userId = arr[0];
                String userName = "";
                times = count.get(userId);
                if(     ManagerFactory.getSharedContext().getUserManager().getUser(userId, null) != null) {
                    userName = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null).name;
                }
                msg = String.format(getString(R.string.same_user_more_than_3), userName, String.valueOf(times));
            }
        }
        else{
            // The key set order comes from the HashMap, so the order of the names is not fixed.
            String[] arr = count.keySet().toArray(new String[count.keySet().size()]);

            StringBuilder sb = new StringBuilder();

            // Every sender but the last is followed by a space, then "and " comes before the last
            // one. Example: senders A, B and C give "A B and C " followed by the
            // cheer_your_location text.
            if(arr.length > 1) {
                for(int i=0; i < arr.length-1; i++) {
                    String userName = "";
                    if(ManagerFactory.getSharedContext().getUserManager().getUser(arr[i], null) != null) {
                        userName = ManagerFactory.getSharedContext().getUserManager().getUser(arr[i], null).name;
                    }
                    sb.append(userName).append( " ");
                }
                sb.append("and ");
            }
            // Adds the last sender's name, or an empty string for a user that is not stored
            // locally.
            sb.append(ManagerFactory.getSharedContext().getUserManager().getUser(arr[arr.length-1], null) != null ? ManagerFactory.getSharedContext().getUserManager().getUser(arr[arr.length-1], null).name: "").append(" ");
            sb.append(getString(R.string.cheer_your_location, list.size()));
            // For exactly one cheer, the last character of the whole message is removed.
            if(list.size() == 1){
                sb.deleteCharAt(sb.length() - 1);
            }
            msg = sb.toString();
        }

        return msg;
    }

    /**
     * Cancels an event locally. It shows a toast, removes the marker and the card, and closes the
     * event's detail screen if that screen is on top.
     */
    @Override
    protected void onEventCancel(String eventId) {
        Toast.makeText(MainActivity.this, getString(R.string.event_cancelled),
                Toast.LENGTH_LONG).show();
        if (!TextUtils.isEmpty(eventId)) {
            // An id with no marker is only logged. The toast and the steps below still run.
            if (mMarkerTable.containsKey(eventId)) {
                Log.d("Main", "onEventCancel found:" + eventId);
                mMapBoxMap.removeMarker(mMarkerTable.get(eventId));
                mMarkerTable.remove(eventId);
                // The plan's card is dropped after the map and the table have been updated.
                mEventAdapter.removeEvent(eventId);
            } else {
                Log.d("Main", "onEventCancel not found:" + eventId);
            }
            // Both tags are checked because showEventDetail uses suggested_event_fragment for
            // sponsored events and event_details_fragment otherwise. Both tags hold an
            // EventDetailFragment.
            if (isFragmentOnTop("event_details_fragment") && eventId.equals(((EventDetailFragment) getFragment("event_details_fragment")).getEventId()))
                onBackPressed();
            if (isFragmentOnTop("suggested_event_fragment") && eventId.equals(((EventDetailFragment) getFragment("suggested_event_fragment")).getEventId()))
                onBackPressed();
            // When removeBlockedSuggestionList reports true, the data is fetched again so that
            // processOnResume can place the suggestion that had been held back.
            if (ManagerFactory.getSharedContext().getDataManager().removeBlockedSuggestionList(eventId))
                locationOnResume(false);
        }
    }

    /**
     * Returns mPagerIndex while it is still a valid page, and 0 otherwise. Example: with
     * mPagerIndex 4 and four cards left (pages 0 to 3), the result is 0.
     */
    private int findNextItemIndex() {
        int temp = mPagerIndex;

        if (temp >= mEventAdapter.getCount())
            temp = 0;

        return temp;
    }

    /**
     * Signs the user out. The map layers go first, then the session managers, then the local
     * tables and overlays, and last the login screen is shown.
     */
    @Override
    protected void doLogout() {
        // Removes the highlight layer and the people-pin layer by their ids. addSelectedLayer and
        // constructPeoplePins add them again when they are needed.
        mMapBoxMap.removeLayer("SelectedLayer");
        mMapBoxMap.removeLayer("Users");

        // The broker connection is closed, and the stored session and cheer locations are wiped,
        // before the map and tables are cleared and the login flow starts again.
        ManagerFactory.getSharedContext().getHydraManager().disconnect();
        ManagerFactory.getSharedContext().getDataManager().logout();
        ManagerFactory.getSharedContext().getCheerLocationManager().removeAllCheerLocation();

        // clear() removes the Marker annotations. The tables are then emptied so that no stale
        // Marker or position is left for the next user.
        if (mMapBoxMap != null)
            mMapBoxMap.clear();
        if (mMarkerTable != null) {
            mMarkerTable.clear();
        }
        if (mEventTable != null) {
            mEventTable.clear();
        }
        if (mUserMarkerTable != null) {
            mUserMarkerTable.clear();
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

        // Shows LoginFragment and drops the card adapter, so the next login builds a fresh one.
        initLoginFlow();
    }

    /**
     * Fetches the possible contacts and opens the swiper with userId as its top card. With
     * monitorSkip true, an empty result opens nothing. With false, the swiper opens even when the
     * list is empty. Network errors are ignored.
     */
    private void launchFriendsSwiper(final boolean monitorSkip, final String userId) {
        ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, true, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(GetPossibleContactsResponse data) {
                if(data.contacts.size() > 0 || !monitorSkip) {
                    FriendSwiperFragment fragment = new FriendSwiperFragment();
                    // The swiper gets its top user, the full contact list and the skip-monitoring
                    // flag before it is pushed.
                    fragment.setTopUserId(userId);
                    fragment.setUsers(data.contacts);
                    fragment.setMonSkip(monitorSkip);
                    // The swiper is pushed under the create_plan_fragment tag, so onBackPressed's
                    // checks for that tag also apply to it.
                    if (addFragmentBackStack(R.id.mainView, fragment, "create_plan_fragment", null, false)) {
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
     * Uses the stored possible-contact flag instead of the network. It adds the swiper card if the
     * flag is set and removes an existing swiper card otherwise, then moves the pager to the card
     * that findGCC picks. mEventAdapter must not be null here.
     */
    public void getLocalPossibleContacts() {
        if (ManagerFactory.getSharedContext().getDataManager().IsPossibleContact()) {
            updateFriendSwiperToCard();
        } else if (mEventAdapter.hasFriendSwiper()) {
            mEventAdapter.removeFriendSwiper();
        }

        nextCard();
    }

    /**
     * Fetches the possible contacts, marks them as fetched and stores them. A non-empty list also
     * sets the possible-contact flag and builds the matching cards. After every successful reply
     * the pager moves to the card that findGCC picks. Errors are only logged.
     */
    public void getPossibleContacts() {
            ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, true, new JLResponseManagerListener<GetPossibleContactsResponse>() {
                @Override
                public void onResponse(GetPossibleContactsResponse data) {
                    Log.d("getPossibleContact", "getPossibleContacts:" + data.contacts.size() );
                    // Contacts are marked as fetched even when the list is empty.
                    ManagerFactory.getSharedContext().getDataManager().setGetPossibleContact();
                    // All returned contacts are stored before the cards are chosen.
                    ManagerFactory.getSharedContext().getPossibleContactManager().insertPossibleContacts(data.contacts);
                    if (data.contacts.size() > 0) {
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

    private void generateFriendRequestGCC() {
        List<PossibleContact> requests = ManagerFactory.getSharedContext().getPossibleContactManager().
                getAllFriendRequests();
        if(requests.size() > 0) {
            updateFriendRequestToCard(new User(requests.get(0)), false);
        }
    }

    /**
     * Chooses the suggestion cards from a fresh contact list. A reverse contact (isReverseDc 1) is
     * a candidate for a FRIEND_ON_MAPPEN card, unless it has both sent and received an invitation.
     * The first contact with a received invitation becomes a friend request card.
     */
    private void generateFriendSwiperGCC(List<PossibleContact> contacts) {
        Log.d("generateFriendSwiperGCC", "contacts: " + contacts.size());
        List<PossibleContact> filteredDC = new ArrayList<>();
        List<PossibleContact> friendRequest = new ArrayList<>();
        for (PossibleContact contact : contacts) {
            Log.d("filterContact", "user: " + contact);
            if (!(contact.invitationReceived == 1 && contact.invitationSent == 1)) {
                if (contact.isReverseDc == 1) {
                    filteredDC.add(contact);
                }
            }
            if (contact.invitationReceived == 1) {
                friendRequest.add(contact);
            }
        }
        // Cards are only suggested while the user has at most 15 friends. A reverse contact takes
        // precedence over the swiper card. When neither applies, an existing swiper card is
        // removed.
        if (filteredDC.size() > 0 && ManagerFactory.getSharedContext().getUserManager().getFriends().size() <= 15) {
            // Picks a pseudo-random index: a whole number from 0 to 99, taken modulo the list
            // size. Example: Math.random() returning 0.57 gives 57, and with three candidates 57 %
            // 3 is 0.
            int index =  (int) (Math.random() * 100) % filteredDC.size();
            Log.d("getPossibleContact",
                    "total:" + filteredDC.size() + " " + index + " get Reverse contact:" + new User(filteredDC.get(index)));
            // The chosen reverse contact becomes a FRIEND_ON_MAPPEN card unless the adapter
            // already has one.
            updateFriendsOnMapToCard(new User(filteredDC.get(index)));
        } else if (contacts.size() > 0 && ManagerFactory.getSharedContext().getUserManager().getFriends().size() <= 15) {
            updateFriendSwiperToCard();
        } else {
            if (mEventAdapter.hasFriendSwiper()) {
                mEventAdapter.removeFriendSwiper();
            }
        }

        // Only the first received request gets a card. updateFriendRequestToCard adds none when a
        // request card already exists.
        if (friendRequest.size() > 0) {
            updateFriendRequestToCard(new User(friendRequest.get(0)), false);
        }
    }

    private void nextCard() {
        // Posting to the handler runs the lookup after the current main-thread work, so
        // adapter changes made just before this call are already applied (a logout in between
        // drops the adapter, hence the check inside).
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                if (null != mEventAdapter && null != mPager) {
                    // A negative index means there is no card to show, and the pager stays where
                    // it is.
                    int index = mEventAdapter.findGCC();
                    Log.d("nextCard", "index:" + index);
                    if (index >= 0) {
                        mPager.setCurrentItem(index);
                    }
                }
            }
        };
        Handler handler = new Handler();
        handler.post(runner);
    }

    private void updateContacts(final GetPossibleContactsResponse data) {
        if (data != null && data.contacts != null) {
            // store the contacts off the main thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ManagerFactory.getSharedContext().getPossibleContactManager().insertPossibleContacts(data.contacts);
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Turns the location/onResume reply into screen state. The MQTT connection is ensured first,
     * even when data is null. The rest is posted to the main-thread handler and skipped if the
     * activity has been destroyed by the time it runs.
     */
    private void processOnResume(final LocationOnResume data, final boolean firstTime) {
        ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());
        if (data != null) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("locationOnResume", "event size:" + data.events.length);
                    Log.d("locationOnResume", "friendsId size:" + data.friendIds.length);
                    Log.d("locationOnResume", "plan suggestions popular size:" + data.phrases.popular.length);
                    Log.d("locationOnResume", "syncRequestUserId size:" + data.syncRequestUserIds.length);
                    Log.d("locationOnResume", "plan Text:" + data.planText);
                    Log.d("locationOnResume", "users size:" + data.users.length);
                    if (!isDestroyed()) {
                        if (data != null) {
                            if (data.syncRequestUserIds != null && data.syncRequestUserIds.length > 0) {
                                handleSyncRequestUsers(data.syncRequestUserIds);
                            }
                            // Updates the score in the drawer header and stores the plan phrases.
                            // Storing the phrases may also launch the swiper.
                            updateUserScore(data.score);
                            handlePlanSuggestions(data.recent, data.phrases);
                            // The array is sized before the length check. Each event fills one
                            // slot in the loop below.
                            EventEntity[] events = new EventEntity[data.events.length];
                            if (data.events != null && data.events.length > 0) {
                                int i = 0;
                                for (Event event : data.events) {
                                    Log.d("locationOnResume", "event name:" + event.name);
                                    Log.d("locationOnResume", "event id:" + event.eventId);
                                    // This runs before insertEventPlansNoUpdate, because
                                    // updateEventUpdate only flags an event that is not stored
                                    // yet. After the insert, the event would be found and never
                                    // flagged.
                                    updateEventUpdate(event.eventId);
                                    EventEntity eventEntity = event.toEventEntity();
                                    // getAddress() != null is checked before isEmpty, although
                                    // TextUtils.isEmpty also treats null as empty.
                                    if (eventEntity.getAddress() != null && !TextUtils.isEmpty(eventEntity.getAddress())) {
                                        createEventMarker(eventEntity, eventEntity.getLatLng());
                                    } else {
                                        // no address: place the event at the last known location
                                        LatLng latLng = new LatLng(ManagerFactory.getSharedContext().getDataManager()
                                                .getLastLocation().getLatitude(),
                                                ManagerFactory.getSharedContext().getDataManager().getLastLocation()
                                                .getLongitude());
                                        createEventMarker(eventEntity, latLng);
                                    }
                                    events[i] = eventEntity;
                                    i++;
                                    // A deep link opens its event the first time that event is
                                    // seen here. Clearing the id keeps later refreshes from
                                    // opening it again.
                                    if (!TextUtils.isEmpty(mDeepLinkEventId)
                                            && mDeepLinkEventId.equals(eventEntity.encodeEvenId())) {
                                        showEventDetail(eventEntity, null);
                                        mDeepLinkEventId = null;
                                    }
                                }
                                // The events are stored without touching their update state, which
                                // updateEventUpdate set above.
                                ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlansNoUpdate(events);
                            }
                            // Read once, so each suggested event can be tested against the ids
                            // stored as values of the blocked list.
                            HashMap<String, String> map = ManagerFactory.getSharedContext().getDataManager()
                                    .getBlockedSuggestedList();
                            EventEntity[] suggestedEvents = new EventEntity[data.suggestedEvents.length];
                            if (data.suggestedEvents != null && data.suggestedEvents.length > 0) {
                                ManagerFactory.getSharedContext().getDataManager().getLastLocation();
                                int i = 0;
                                for (SuggestedEvents event : data.suggestedEvents) {
                                    Log.d("locationOnResume", "event name:" + event.name);
                                    Log.d("locationOnResume", "event id:" + event.eventId);
                                    updateEventUpdate(event.eventId);
                                    EventEntity eventEntity = event.toEventEntity();
                                    // blocked suggestions get no marker
                                    if (!map.values().contains(event.eventId)) {
                                        createEventMarker(eventEntity, eventEntity.getLatLng());
                                    }
                                    // Blocked suggestions still go into the array and the local
                                    // store. Only their marker is left out.
                                    suggestedEvents[i] = eventEntity;
                                    i++;
                                    if (!TextUtils.isEmpty(mDeepLinkEventId)
                                            && mDeepLinkEventId.equals(eventEntity.encodeEvenId())) {
                                        showEventDetail(eventEntity, null);
                                        mDeepLinkEventId = null;
                                    }
                                }
                                ManagerFactory.getSharedContext().getEventPlanManager()
                                        .insertEventPlansNoUpdate(suggestedEvents);
                            }
                            if (data.users != null) {
                                for (User user : data.users) {
                                    if (user.location != null && user.location.placemark != null) {
                                        LatLng l = new LatLng(user.location.placemark.lat, user.location.placemark.lon);
                                        // Every user with a placemark gets a pin position, whether
                                        // or not that user is a contact.
                                        mUserMarkerTable.put(user.userId, l);
                                    }
                                }
                                List<User> friends = new ArrayList<>();
                                for (int i = 0; i < data.users.length; i++) {
                                    // The friend list is built from the server's isContact before
                                    // the stored value overwrites it. Card membership therefore
                                    // follows the server, while the stored user keeps its local
                                    // state.
                                    if (data.users[i].isContact == 1) {
                                        friends.add(data.users[i]);
                                    }
                                    // keep the locally stored contact state
                                    User user = ManagerFactory.getSharedContext().getUserManager()
                                            .getUser(data.users[i].userId, null);
                                    if (user != null) {
                                        // The stored isContact replaces the server's value before
                                        // the users are saved.
                                        data.users[i].isContact = user.isContact;
                                    }
                                }
                                if (data.users.length > 0) {
                                    // Users are stored in one batch, and only when there are any.
                                    ManagerFactory.getSharedContext().getUserManager().insertUsers(data.users);
                                }
                                // Only the plans the user is going to reach the card logic.
                                initFriendsSlider(friends, filterGCCPlan(events), firstTime);
                            }
                        }
                        // Redraws the people pins from mUserMarkerTable, even when the reply had
                        // no users.
                        constructPeoplePins();
                    }
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Lightens the map unless the no-location dim must stay for a selected friend.
     */
    private void dismissFTUE() {
        if (!mShowNoLocationDim) {
            lightBackground();
        }
    }

    /**
     * Opens the location picker in PLAN mode and lightens the map.
     */
    private void StartAddPlan() {
        showEventLocationFragment(EventLocationFragment.UsageMode.PLAN, null);
        dismissFTUE();
    }

    private void handleDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_VIEW intents whose data contains the R.string.deep_link text and whose path
        // is longer than three characters yield an id. Example: the path /p/42 gives 42.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            // the event id follows the first three characters of the path
            if (data != null && data.toString().contains(getString(R.string.deep_link)) && data.getPath().length() > 3) {
                mDeepLinkEventId = data.getPath().substring(3);
            }
        }
    }

    /**
     * Sets up state before the map exists. The steps below use views that initView looks up, so
     * initView must have run by then. handleDeepLink runs before the map is ready, so
     * mDeepLinkEventId is already set when processOnResume looks for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the user's position from the stored last location until a new fix arrives.
        mMyCurrentLocation = new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation()
                .getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude());
        mGeoCoder = new Geocoder(this);
        mGeoClient = Places.getGeoDataClient(this, null);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        mProgressDialog = DialogUtil.getProgressDialog(this);
        // The tables start empty here. processOnResume, createEventMarker and updateLocation fill
        // them later.
        mMarkerTable = new HashMap<>();
        mEventTable = new HashMap<>();
        mUsersLocation = new HashMap<>();
        mUserMarkerTable = new HashMap<>();
        if (checkPlayServices()) {
            mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            // cancelAll cancels the scheduled jobs, including the two sync jobs from the last
            // onStop. onStop schedules them again.
            mDispatcher.cancelAll();
        }
        // The splash goes first, so it covers the screen until onMapReady removes it.
        initLoadingPage();
        initDrawerView();
        // The map loads asynchronously. onMapReady later removes the splash and checks the login
        // state.
        initMapView(savedInstanceState);
        initLocationService();
        handleDrawerLayout();
        handleDeepLink();
        // Restores the invisible indicator for a user who was already invisible when the activity
        // was created.
        if (ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()) {
            mInvisibleIndicator.setVisibility(View.VISIBLE);
        }
        if (getIntent() != null) {
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();
            if (appLinkData != null) {
                Log.d("MainActivity", "MainActivity onCreate called: appLinkAction:" + appLinkAction);
                Log.d("MainActivity", "MainActivity onCreate called: uri appLinkAction host:" + appLinkData.getHost());
                Log.d("MainActivity", "MainActivity onCreate called: uri appLinkAction path:" + appLinkData.getPath());
                // An app link whose host and path match opens the add-by-username flow for that
                // path.
                if (appLinkData.getHost().equalsIgnoreCase("app.example") && appLinkData.getPath().contains("/add")) {
                    launchAddByUserName(appLinkData.getPath());
                }
            }
            // Same key as EXTRA_CHEER_LIST, which getCheerIntent sets.
            if (getIntent().getBooleanExtra("extraCheerList", false)) {
                showCheerListFragment();
            }
        }
    }

    /**
     * Inflates the layout and finds the views the rest of the activity uses. The theme is set
     * before setContentView because a theme applied later does not affect views that are already
     * inflated.
     */
    @Override
    public void initView() {
        if (!shouldTransparentStatusBar()) {
            setTheme(R.style.MainActivityThemeAfterLaunch);
        }
        setContentView(R.layout.activity_main);
        mMainView = (CoordinatorLayout) findViewById(R.id.mainView);
        mPlanContainer = (LinearLayout) findViewById(R.id.planContainer);
        mPlanContainer.setOnClickListener(this);
        mMyLocation = (ImageButton) findViewById(R.id.myLocationButton);
        mNoLocationIcon = (ImageView) findViewById(R.id.noLocationIcon);
        mNoLocationText = (TextView) findViewById(R.id.noLocationText);
        mDrawerMenu = (ImageView) findViewById(R.id.drawer_menu);
        mAppBar = (JLAppBarLayout) findViewById(R.id.appBar);
        mPager = (ViewPager) findViewById(R.id.eventsList);
        mMainContainer = (ConstraintLayout) findViewById(R.id.addressContainer);
        mInvisibleIndicator = (InvisibleIndicator) findViewById(R.id.invisibleIndicator);
        // With a transparent status bar, the address bar is pushed down by the status bar height
        // plus a padding, and the indicator margin uses 7/15 of that padding. Example: a padding
        // of 30 px gives a margin of 14 px (210 / 15).
        if (shouldTransparentStatusBar()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.event_details_owner_icon_padding);
            // setPadding takes left, top, right, bottom; only the top and bottom are set here.
            mMainContainer.setPadding(0, getStatusBarHeight() + padding, 0, padding);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInvisibleIndicator.getLayoutParams();
            layoutParams.setMargins(padding*7/15, padding*7/15 + getStatusBarHeight(), 0, 0);
            mInvisibleIndicator.setLayoutParams(layoutParams);
        }
        mFAB = (FloatingActionButton) findViewById(R.id.fab);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mInfoBox = (ViewStub) findViewById(R.id.infobar);
        // The FAB stays hidden until the feedback screen shows it.
        mFAB.hide();
        mAddress = (JLTextView) findViewById(R.id.address);
        mReceiver = new UploadResultReceiver(null);
        // The filename in the upload reply becomes the stored profile picture, and a
        // RefreshProfileEvent makes onEvent redraw the header and the own pin. A reply without a
        // filename, or one that is not JSON, changes nothing.
        mReceiver.setListener(new UploadResultReceiver.Listener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.has("filename") && !TextUtils.isEmpty(result.getString("filename"))) {
                        ManagerFactory.getSharedContext().getDataManager().setCurrentUserProfile(result.getString("filename"));
                        ManagerFactory.getSharedContext().getEventBusManager().post(new RefreshProfileEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mAddress.setOnClickListener(this);
        // The drawer button opens the drawer and lightens the map, unless the no-location dim has
        // to stay.
        mDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(GravityCompat.START);
                dismissFTUE();
            }
        });
        // A logged-out user sees no plan bar, no location button and a locked drawer.
        if (!ManagerFactory.getSharedContext().getDataManager().isLoggedIn()){
            preLoginView();
        }
    }

    /**
     * Opens the add-friends screen. When the path has text after its first five characters, it
     * then opens the add-by-username screen on top with that text as user_name. Example: /add/sam
     * gives sam. The work runs after a 300 ms delay.
     */
    private void launchAddByUserName(final String path) {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The add-friends screen is pushed first, so the add-by-username screen sits above
                // it and going back returns to it.
                MainActivity.this.showAddFriendsFragment();
                // the user name follows the "/add/" prefix
                if (path.length() > 5) {
                    String userName = path.substring(5, path.length());
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", userName);
                    AddByUserNameFragment addByUserNameFragment = new AddByUserNameFragment();
                    addByUserNameFragment.setArguments(bundle);
                    if (MainActivity.this.addFragmentBackStack(R.id.mainView, addByUserNameFragment, "add_by_username_fragment", null, false)) {
                        MainActivity.this.showAddByUserNameActionBar();
                    }
                }
            }
        };
        handler.postDelayed(runnable, 300L);
    }

    /**
     * Builds the photo menu, but only while the edit-profile screen is on top. That screen's
     * action 206 opens the menu through mMapView.showContextMenu().
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("MainActivity", "onCreateContextMenu:");
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        if (isFragmentOnTop("edit_profile_fragment")) {
            menu.setHeaderTitle(getString(R.string.change_photo));
            inflater.inflate(R.menu.photo_menu, menu);
            handleContextMenuItem(menu);
        }
    }

    /**
     * Starts the camera or the gallery pick for a new profile photo. The result arrives in
     * onActivityResult.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_new_photo: {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera app for the front camera. Camera apps that ignore this extra use
                // their default camera.
                i.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // resolveActivity returns null when no app can take the intent, and then nothing
                // is started.
                if (i.resolveActivity(getPackageManager()) != null) {
                    // Only the model matching R.string.lg_g4 gets a FileProvider URI for the full
                    // image. On other devices the camera returns a thumbnail in the data extra,
                    // which onActivityResult saves.
                    if (Build.MODEL.equals(getString(R.string.lg_g4))) {
                        mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();
                        if (mPictureFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(this,
                                    "mappen.android.juxtalab.com.mappen.android.fileprovider", mPictureFile);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        }
                    }
                    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
                }
                break;
            }
            case R.id.action_from_gallery: {
                // Picks an image from external media. The pick then goes through the crop step
                // before upload.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (galleryIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(galleryIntent, REQUEST_IMAGE_GALLERY);
                }
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads the platform status_bar_height dimension. The result is 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True from API 22 on (SDK_INT greater than LOLLIPOP, which is 21). It decides whether
     * toolbars and headers are padded by the status bar height.
     */
    private boolean shouldTransparentStatusBar() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Waits 300 ms, then hides the keyboard for whichever view has focus at that moment. With no
     * focused view, nothing happens.
     */
    private void hideSoftwareKeyboard() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view
                            .getWindowToken(), 0);
                }
            }
        }, 300);
    }

    /**
     * consolidate all back pressed logic into here, and navigate to proper fragment
     */
    @Override
    public void onBackPressed() {
        // Each check below looks at the top screen before super.onBackPressed pops it, so results
        // can be copied from the closing screen into the one beneath. Several checks can fire in
        // one call.
        Log.d(MainActivity.class.getSimpleName(), "onBackPressed:" +noBackStackFragments());

        // An open drawer takes the back press, and nothing else runs.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);

        } else {
            hideSoftwareKeyboard();

            Log.d(MainActivity.class.getSimpleName(), "onBackPressed: isLoginIn" + ManagerFactory.getSharedContext().getDataManager().isLoggedIn());

            if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
                // Screens that have no action bar beneath them hide it on the way out.
                if (isFragmentOnTop("edit_profile_fragment") || isFragmentOnTop("add_friends_fragment") || isFragmentOnTop("favorite_fragment") || isFragmentOnTop("cheer_list_fragment")) {
                    getSupportActionBar().hide();
                }
                if (isFragmentOnTop("edit_profile_fragment") || isFragmentOnTop("add_friends_fragment") || isFragmentOnTop("setting_fragment") || isFragmentOnTop("event_comments_fragment")|| isFragmentOnTop("who_is_going_fragment") || isFragmentOnTop("cheers_fragment")|| isFragmentOnTop("create_plan_fragment")) {
                    getSupportActionBar().hide();
                }
                // Closing add-by-username returns to add-friends, whose action bar is restored.
                if (isFragmentOnTop("add_by_username_fragment")) {
                    showAddFriendsActionBar();
                }
                if (isFragmentOnTop("feedback_fragment")) {
                    backFromFeedback();
                }
                if (isFragmentOnTop("hide_plan_fragment")) {
                    // The hidden-user selection goes back to whichever screen opened the hide
                    // list, together with that screen's action bar.
                    if (isFragmentUnderneath("add_friends_to_event_fragment")) {
                        showAddFriendsToEventActionBar();
                        ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).updateHideCount(((HidePlanFragment) getFragment("hide_plan_fragment")).getSelectedUsers());
                    } else if (isFragmentUnderneath("plan_setting_fragment")) {
                        showPlanSettingActionBar();
                        ((PlanSettingsFragment) getFragment("plan_setting_fragment")).updateBlockedUsers(((HidePlanFragment) getFragment("hide_plan_fragment")).getSelectedUsers());
                    }
                }
                if (isFragmentOnTop("plan_setting_fragment")) {
                    // Closing plan settings sends the changes it collected to the server.
                    updateEvent(((PlanSettingsFragment) getFragment("plan_setting_fragment")).getUpdateData());
                    getSupportActionBar().hide();
                }
                if (isFragmentOnTop("add_friends_to_event_fragment")) {
                    // Closing add-people copies the ids back into plan settings when that screen
                    // is below. Into who-is-going they are copied and also sent. Otherwise the
                    // add-people fragment's own update is sent.
                    if (isFragmentUnderneath("plan_setting_fragment")) {
                        showPlanSettingActionBar();
                        ((PlanSettingsFragment) getFragment("plan_setting_fragment")).updateUsers(((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getBlockUserIds(),
                                ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getUserIds(), ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getFriendsOnly());
                    } else if (isFragmentUnderneath("who_is_going_fragment")) {
                        showWhoIsGoingActionBar();
                        ((WhoIsGoingFragment) getFragment("who_is_going_fragment")).updateUsers(((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getBlockUserIds(),
                                ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getUserIds(), ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getFriendsOnly());
                        updateEvent(((WhoIsGoingFragment) getFragment("who_is_going_fragment")).getEventUpdateData());
                    } else {
                        EventUpdateData eventUpdateData = ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getUpdateData();
                        updateEvent(eventUpdateData);
                        getSupportActionBar().hide();
                    }
                }
                // When add-friends lies under the closing create_plan_fragment screen, the
                // add-friends action bar is shown again.
                if (isFragmentOnTop("create_plan_fragment") && isFragmentUnderneath("add_friends_fragment")) {
                    getSupportActionBar().show();
                    showAddFriendsActionBar();
                }
                if (isFragmentOnTop("search_fragment")) {
                    // The search mode tells which screen opened the search, and the selection goes
                    // back to that screen.
                    switch (((SearchFragment) getFragment("search_fragment")).getSearchMode()) {
                        case CREATE_PLAN:
                            ((CreatePlanFragment) getFragment("create_plan_fragment")).addUsersFromSearch(((SearchFragment) getFragment("search_fragment")).getSearchSelectedUsers());
                            getSupportActionBar().hide();
                            // The app bar's search field is turned off on the way back to
                            // create-plan, whose bar is hidden.
                            mAppBar.disableSearch();
                            break;
                        case ADD_FRIENDS_TO_EVENT:
                            ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).addUsersFromSearch(((SearchFragment) getFragment("search_fragment")).getSearchSelectedUsers());
                            showAddFriendsToEventActionBar();
                            break;
                        case HIDE_FRIENDS_FROM_EVENT:
                            ((HidePlanFragment) getFragment("hide_plan_fragment")).addUsersFromSearch(((SearchFragment) getFragment("search_fragment")).getSearchSelectedUsers());
                            showHidePlanActionBar();
                            break;
                        case ADD_FRIENDS:
                            ((AddFriendsFragment) getFragment("add_friends_fragment")).addUsersFromSearch();
                            showAddFriendsActionBar();
                            break;
                    }
                }
                if (isFragmentOnTop("event_location_fragment")) {
                    // A favorite-places screen underneath is refreshed, because the picker may
                    // have changed a favorite.
                    if(((FavoritePlacesFragment)getFragment("favorite_fragment"))!=null){
                        getSupportActionBar().show();
                        ((FavoritePlacesFragment)getFragment("favorite_fragment")).refresh();
                    }
                    // Restores the pager that showEventLocationFragment hid, and the attribution
                    // margin that goes with it.
                    mPager.setVisibility(View.VISIBLE);
                    adjustMapboxAttribute();
                }
                // The pop happens only after all the checks above have run.
                super.onBackPressed();
            } else {
                Log.d("onBackPressed", "noBackStackFragments:"+noBackStackFragments());
                // Logged out: with exactly two back-stack entries the activity finishes. Otherwise
                // one sign-in step is popped, and the 3-level zoom that step added is undone.
                if (noBackStackFragments() == 2) {
                    finish();
                } else {
                    super.onBackPressed();
                    zoomBackMapForLogin();
                }
            }
        }
    }

    /**
     * Sends a plan's user changes. hidden is sent as true when it equals 1, and the block,
     * unblock, add and remove lists go as given. The reply and any error are ignored.
     */
    private void updateEvent(EventUpdateData eventUpdateData) {
        ManagerFactory.getSharedContext().getNetworkApiManager().eventUpdateUsers(eventUpdateData.eventId, null, eventUpdateData.hidden == 1, eventUpdateData.blockedId, eventUpdateData.unBlockedId, eventUpdateData.toAddUserIds, eventUpdateData.toRemoveUserIds, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String jsonString) {
                return MappenContextWrapper.readValue(jsonString, SimpleStatusResponse.class);
            }
        });

    }

    /**
     * Keeps the menu and the inflater so the action bar helpers can fill and clear the menu later.
     * No items are inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mMenuInflater = getMenuInflater();
        mMenu = menu;
        return true;
    }

    /**
     * The search item opens a search over the screen on top, seeded with that screen's current
     * selection, and the app bar's typed text is fed to the search fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handle = true;
        Log.d("onOptionsItemSelected", "onOptionsItemSelected:" + item.getItemId());

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home only closes the edit-profile screen.
                if (isFragmentOnTop("edit_profile_fragment")) {
                    onBackPressed();
                }
                break;
            case R.id.action_search:
                Log.d("onOptionsItemSelected", "search:" + item.getItemId());
                if (isFragmentOnTop("add_friends_fragment")) {
                    mAppBar.enableSearch();
                    SearchFragment searchFragment = showSearchFragment(SearchAdapter.Mode.ADD_FRIENDS);
                    // The add-friends search starts with no preselected users.
                    searchFragment.addUsersFromFragment(new String[0]);
                    mAppBar.setTextWatcher(searchFragment);
                } else if (isFragmentOnTop("add_friends_to_event_fragment")) {
                    mAppBar.enableSearch();
                    SearchFragment searchFragment = showSearchFragment(SearchAdapter.Mode.ADD_FRIENDS_TO_EVENT);
                    searchFragment.addUsersFromFragment(((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getSelectedUsers());
                    mAppBar.setTextWatcher(searchFragment);
                } else if (isFragmentOnTop("hide_plan_fragment")) {
                    mAppBar.enableSearch();
                    SearchFragment searchFragment = showSearchFragment(SearchAdapter.Mode.HIDE_FRIENDS_FROM_EVENT);
                    searchFragment.addUsersFromFragment(((HidePlanFragment) getFragment("hide_plan_fragment")).getSelectedUsers());
                    mAppBar.setTextWatcher(searchFragment);
                }
                break;
            default:
                // Other items go to the base class, and its answer is returned.
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    /**
     * Returning false leaves the tapped drawer item unselected. The drawer closes after any item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d("onNavigationItemSelect", "onNavigationItemSelected");
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_favorite_places) {
            showFavoriteFragment();
        } else if (id == R.id.nav_add_friends) {
           showAddFriendsFragment();
        } else if (id == R.id.nav_invisible) {
            // The switch state is read only for the log.
            Switch compatButton = (Switch) item.getActionView();
            Log.d("onNavigationItemSelect", "nav invisible:" + compatButton.isChecked());
            // The invisible item always starts the invisible flow, whatever the switch shows.
            handleInvisibleState(true);
        } else if (id == R.id.nav_setting) {
            showSettingFragment();
        }

        mDrawer.closeDrawer(GravityCompat.START);
        return false;
    }

    private void showFavoriteFragment() {
        int[] animations=new int[]{R.animator.slide_in_right,
                R.animator.slide_out_to_right};

        FavoritePlacesFragment favoriteFragment = new FavoritePlacesFragment();
        // The action bar and its title are set up only when the push happened.
        if(addFragmentBackStack(R.id.mainView, favoriteFragment, "favorite_fragment",animations,false)) {
            getSupportActionBar().show();
            showFavoriteActionBar();
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Restarts location listening if the service is already bound. The first bind starts listening
     * in onServiceConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
        if (mService != null){
            try {
                mService.startListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes server data on every resume. locationOnResume does nothing until the map is
        // ready and the user is logged in.
        locationOnResume(false);
        mMapView.onResume();
        Log.i("cycle", "onResume():MapView");

        // The client is connected only when it exists and is neither connected nor connecting.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            Log.i("onResume", "onResume(): Connecting GoogleApiClient...");
            mGoogleApiClient.connect();
        }
    }

    /**
     * Adds a LOCATION_ISSUE card once when no location provider is allowed.
     */
    private void checkGPSSetting() {
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // A null or empty provider string means that no provider is allowed.
        boolean gpsEnabled = !(locationProviders == null || locationProviders.equals(""));

        if (!gpsEnabled) {
            Log.i("cycle", "checkGPSSetting");
            if(!isDestroyed()) {
                final GCCData gccData = new GCCData();
                gccData.type = GCCData.GCCType.LOCATION_ISSUE;
                if(mEventAdapter!=null) {
                    // The card is added only when the adapter exists and does not show a location
                    // issue yet.
                    if (!mEventAdapter.hasLocationIssue()) {
                        mEventAdapter.updateEvent(gccData);
                    }
                }
            }
        }
    }

    // Reports a notification issue if the user has disabled notifications.
    public void checkNotification(Context context) {
        // Adds a NOTIFICATION_ISSUE card once when notifications are off for the app.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // getting value for whether notifications are enabled.
        boolean bEnabled = notificationManagerCompat.areNotificationsEnabled();

        Log.i("cycle", "areNotificationsEnabled:"+bEnabled);

        if(bEnabled ==false){
            if(!isDestroyed()) {
                final GCCData gccData = new GCCData();
                gccData.type = GCCData.GCCType.NOTIFICATION_ISSUE;
                if(mEventAdapter!=null){
                    if(!mEventAdapter.hasNotificationIssue()){
                        mEventAdapter.updateEvent(gccData);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        Log.i("cycle", "onPause():MapView");
    }

    /**
     * Stops location listening and schedules the contact sync jobs while the activity is not
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        Log.i("cycle", "onStop():MapView");

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        if (mService != null) {
            try {
                mService.stopListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (checkPlayServices() && mDispatcher!=null) {
            // Existing jobs are cancelled first. setReplaceCurrent(true) also replaces any job
            // left with the same tag.
            mDispatcher.cancel("sync_up_contacts");
            mDispatcher.cancel("sync_down_contacts");
            // Recurring upload sync job. It runs within 0 to 86400 seconds (one day), needs any
            // network, is kept across reboots (Lifetime.FOREVER) and is retried with exponential
            // backoff. mustSchedule throws if scheduling fails.
            Job myJobUp = mDispatcher.newJobBuilder()
                    .setService(JobDispatcherService.class)
                    .setTag("sync_up_contacts")                   // uniquely identifies the job
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(0, 86400))
                    .setLifetime(Lifetime.FOREVER)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .build();

            // Schedule the job
            mDispatcher.mustSchedule(myJobUp);

            // Download sync job with the same settings under its own tag.
            Job myJobDown = mDispatcher.newJobBuilder()
                    .setService(JobDispatcherService.class)
                    .setTag("sync_down_contacts")                   // uniquely identifies the job
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(0, 86400))
                    .setLifetime(Lifetime.FOREVER)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .build();

            mDispatcher.mustSchedule(myJobDown);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * the error is resolvable by the user, display the error dialog; otherwise
     * finish the activity.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Returns false on any result other than SUCCESS. A resolvable problem shows a dialog with
        // request code PLAY_SERVICES_RESOLUTION_REQUEST. Any other problem finishes this activity, which is also reached from
        // onStop.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Forwards destroy to the map, disconnects the client, unbinds the location service once
     * (mConnection is nulled after the unbind) and closes the MQTT connection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        Log.i("cycle", "onDestroy():MapView");

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        if (mConnection!=null) {
            unbindService(mConnection);
            mConnection=null;
        }
        ManagerFactory.getSharedContext().getHydraManager().disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map state, then the resolving flag under the KEY_RESOLVING_ERROR value.
        mMapView.onSaveInstanceState(outState);

        outState.putBoolean("key_resolving_error", mGoogleApiResolvingError);
        Log.i("cycle", "onSaveInstanceState():MapView");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code. The capture and crop
        // results require the edit-profile fragment to be present.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE: {
                    ((EditProfileFragment)getFragment("edit_profile_fragment")).startUpload();
                    if (!Build.MODEL.equals(getString(R.string.lg_g4))) {
                        // Without EXTRA_OUTPUT the camera returns a thumbnail bitmap in the data
                        // extra. It is written to a new file in the pictures folder so it can be
                        // uploaded.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();
                        FileUtil.saveBitmapToFile(mPictureFile, bitmap);
                    }
                    // The upload reads mPictureFile, so the file must exist by now.
                    startUploadService();
                }
                break;

                case REQUEST_IMAGE_GALLERY: {
                    // A picked gallery image goes to the crop activity. The cropped file comes
                    // back as REQUEST_CROP_PICTURE.
                    corpImage(data);
                }
                break;

                // The crop writes into the mPictureFile that setPictureFile created before the
                // crop started.
                case REQUEST_CROP_PICTURE: {
                    ((EditProfileFragment)getFragment("edit_profile_fragment")).startUpload();
                    startUploadService();
                }
                break;
            }
        }
    }

    /**
     * Starts at most one resolution at a time. The flag stays true after a resolution starts or an
     * error dialog shows, and here only onDialogDismissed clears it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i("onConnectionFailed", "GoogleApiClient: onConnectionFailed() called: result="+result.getErrorMessage());
        if (mGoogleApiResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                mGoogleApiResolvingError = true;
                result.startResolutionForResult(this, GOOGLE_API_REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            // A failure without a resolution shows the error dialog. The flag stays set until that
            // dialog is dismissed.
            showErrorDialog(result.getErrorCode());
            mGoogleApiResolvingError = true;
        }
    }

    /**
     * Called from ErrorDialogFragment.onDismiss.
     */
    public void onDialogDismissed() {
        mGoogleApiResolvingError = false;
    }

    /**
     * Maps the slider's fraction to a zoom level from 2 to 20: zoom = 2 + 18 × percent. Example:
     * 0.5 gives 11. The target, bearing and tilt of the current camera are kept.
     */
    @Override
    public void updatePercent(double percent) {
        CameraPosition oldPos = mMapBoxMap.getCameraPosition();
        CameraPosition pos = new CameraPosition.Builder(oldPos).zoom(2.0+18.0*percent).build();
        mMapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * A null bundle is ignored, and so is a sender code that has no case.
     */
    @Override
    public void onFragmentInteraction(Bundle data) {
        if (data != null) {
            // Dispatch to the handler of the fragment that sent the bundle
            int sender = data.getInt("fragment_holder");
            switch (sender) {
                case 1:
                    handleEnterPhoneNumberFragment(data);
                    break;
                case 2:
                    handleValidatePinFragment(data);
                    break;
                case 4:
                    handleEnterNameFragment(data);
                    break;
                case 3:
                    handleLoginFragment(data);
                    break;
                case 5:
                    handleEditProfileFragment(data);
                    break;
                case 6:
                    handleAddFriendsFragment(data);
                    break;
                case 7:
                    handleAddUserNameFragment(data);
                    break;
                case 8:
                    handleFavoriteFragment(data);
                    break;
                case 9:
                    handleMainFragment(data);
                    break;
                case 10:
                    handleSettingFragment(data);
                    break;
                case 11:
                    handleFeedbackFragment(data);
                    break;
                case 12:
                    handleAddPlanFragment(data);
                    break;
                case 13:
                    handleSearchFragment(data);
                    break;
                case 14:
                    handleEventDetailsFragment(data);
                    break;
                case 15:
                    handlePlanSettingsFragment(data);
                    break;
                case 17:
                    handleWhoIsGoingFragment(data);
                    break;
                case 18:
                    handleEventLocationFragment(data);
                    break;
                case 19:
                    handleAddFriendToEventFragment(data);
                    break;
                case 101:
                    handleCreatePlanFragment(data);
                    break;
                case 102:
                    handleFriendsSwiperFragment(data);
                    break;
                case 103:
                    handleCheerListFragment(data);
                    break;
                case 104:
                    handleEventListItemFragment(data);
                    break;
            }
        }
    }

    /**
     * Actions from pager cards: open an event, open the swiper with a given user on top, open the
     * cheer list, or open the system location or notification settings.
     */
    private void handleEventListItemFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 14:
                    Log.d("handleEventListItem", "handleEventListItemFragment: launch Swiper");
                    showEventDetail((EventEntity) data.getSerializable("event"), null);
                    break;

                case 102:
                    Log.d("handleEventListItem", "handleEventListItemFragment: launch Swiper");
                    // The swiper opens with this user on top and without skip monitoring, so it
                    // opens even with no contacts.
                    launchFriendsSwiper(false, data.getString("user_id"));
                    break;

                case 239:
                    showCheerListFragment();
                    break;

                case 19:
                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;

                case 18:
                    // The notification settings intent carries the package under both the
                    // app_package/app_uid extras and android.provider.extra.APP_PACKAGE, so
                    // settings screens that read either key find it.
                    final Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                    break;

            }
        }
    }

    /**
     * Code 237 closes the cheer list and moves the pager to the sender's card. Code 238 writes the
     * cheer count into the title.
     */
    private void handleCheerListFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 237:
                    onBackPressed();
                    // The list is closed before the pager moves.
                    moveFriendCard(data.getString("sender_id"));
                    break;
                case 238:
                    showCheerListActionBar((int) data.get("cheers_count"));
                    break;
            }
        }
    }

    /**
     * Both codes save the swipes. Code 30 also closes one more screen.
     */
    private void handleFriendsSwiperFragment(Bundle data) {
        Log.d("onCreateViewHolder", "handleFriendsSwiperFragment:");
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 20:
                    String[] addImpressionList = data.getStringArray("added_users");
                    String[] removeImpressionList = data.getStringArray("removed_users");
                    saveFriendSwiper(addImpressionList, removeImpressionList, false);
                    break;
                case 30:
                    String[] addImpressionList2 = data.getStringArray("added_users");
                    String[] removeImpressionList2 = data.getStringArray("removed_users");
                    saveFriendSwiper(addImpressionList2, removeImpressionList2, true);
                    break;
            }
        }
    }

    /**
     * Sends the swipe results and closes the swiper. With no swipes at all (both lists null, or
     * both empty) nothing is sent. When back is true, one more screen is closed as well.
     */
    public void saveFriendSwiper(String[] addImpressionList, String[] removeImpressionList, boolean back) {
        // Nothing was swiped: just close the swiper without contacting the server
        if ((addImpressionList == null && removeImpressionList == null) ||
                (addImpressionList != null &&
                        removeImpressionList != null &&
                        addImpressionList.length == 0 &&
                        removeImpressionList.length == 0)) {
            onBackPressed();
            if (back) {
                onBackPressed();
            }
        } else {
            mProgressDialog.show();
            ManagerFactory.getSharedContext().getNetworkApiManager().addContacts(null,
                    addImpressionList, removeImpressionList, new JLResponseManagerListener<AddContactsResponse>() {
                        @Override
                        public void onResponse(AddContactsResponse data) {

                            // Each new contact is stored, marked as invited, and refreshed in
                            // whichever list screen is on top.
                            for (User user : data.contacts) {
                                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(user);
                                PossibleContact possibleContact = new PossibleContact(user);
                                // invitationStatus holds the ordinal of the SuggestionAction.
                                possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
                                if (isFragmentOnTop("add_friends_fragment")) {
                                    ((AddFriendsFragment) (getFragment("add_friends_fragment"))).updateStatus(possibleContact);
                                } else if (isFragmentOnTop("search_fragment")) {
                                    ((SearchFragment) (getFragment("search_fragment"))).updateStatus(possibleContact);
                                }
                                // A card is added only for a contact with a placemark. If that
                                // user has no pin yet, the location is cleared first, so
                                // addFriendToCard gives the card Double.MAX_VALUE as its distance.
                                if (user.location != null && user.location.placemark != null) {
                                    boolean online = mUserMarkerTable.containsKey(user.userId);
                                    LatLng latLng = new LatLng(user.location.placemark.lat, user.location.placemark.lon);
                                    if (online) {
                                        updateLocation(user.userId, latLng, false);
                                    } else {
                                        user.location = null;
                                    }
                                    addFriendToCard(user);
                                }
                            }
                            // Ids the server reports as invited are marked INVITE, and the
                            // swiped-away ids are marked IGNORE. Both must already be stored as
                            // possible contacts.
                            for (String userId : data.invited) {
                                PossibleContact contact = ManagerFactory.getSharedContext().getPossibleContactManager().getPossibleContact(userId);
                                contact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
                            }
                            for (String userId : removeImpressionList) {
                                PossibleContact contact = ManagerFactory.getSharedContext().getPossibleContactManager().getPossibleContact(userId);
                                contact.invitationStatus = PossibleContact.SuggestionAction.IGNORE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
                            }

                            mProgressDialog.dismiss();
                            onBackPressed();
                            if (back) {
                                onBackPressed();
                            }
                            // Refreshes the suggestion cards from the stored flag once the swiper
                            // is closed.
                            getLocalPossibleContacts();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the dialog is closed and the swiper stays open.
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Unable to contact server", Toast.LENGTH_LONG).show();
                            Log.d("addContacts", "error:" + error.getLocalizedMessage());
                        }

                        @Override
                        public AddContactsResponse parseResponse(String jsonString) {
                            return MappenContextWrapper.readValue(jsonString, AddContactsResponse.class);
                        }
                    });
        }
    }

    /**
     * Code 20 closes the location picker.
     */
    private void handleEventLocationFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 20:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Actions from the create-plan screen, or from the swiper, which shares its tag.
     */
    private void handleCreatePlanFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 20:
                    onBackPressed();
                    break;
                // Code 208 opens a search seeded with the users already chosen on the plan screen.
                case 208:
                    getSupportActionBar().show();
                    mAppBar.enableSearch();
                    mAppBar.setLeftIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    SearchFragment fragment = showSearchFragment(SearchAdapter.Mode.CREATE_PLAN);
                    fragment.addUsersFromFragment(((CreatePlanFragment) getFragment("create_plan_fragment")).getSelectedUsers());
                    mAppBar.setTextWatcher(fragment);
                    break;

                case 219:
                    // Code 219 opens the location picker for the plan.
                    showEventLocationFragment(EventLocationFragment.UsageMode.PLAN, null);
                    break;

                // Code 221 places the new plan's marker, centers on it at the current zoom (-1),
                // and closes two screens. A null event skips the marker, but the two screens still
                // close.
                case 221:
                    EventEntity eventEntity = (EventEntity) data.getSerializable("event");
                    if (eventEntity != null) {
                        createEventMarker(eventEntity, eventEntity.getLatLng());
                        moveToCenter(eventEntity.getLatLng().getLatitude(), eventEntity.getLatLng().getLongitude(), -1);
                    }
                    onBackPressed();
                    onBackPressed();
                    break;

                // Code 236 removes the map marker of the given plan if it has one.
                case 236:
                    EventEntity eventEntityRemove= (EventEntity) data.getSerializable("event");
                    if( mMarkerTable.containsKey(eventEntityRemove.eventId)){
                        Marker markerRemove = mMarkerTable.get(eventEntityRemove.eventId);
                        mMapBoxMap.removeMarker(markerRemove);
                    }
                    break;
            }
        }
    }

    /**
     * Actions from who-is-going: add a contact, open add-people with the plan's lists, or push
     * removals.
     */
    private void handleWhoIsGoingFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 28:
                    addContact((User) data.getSerializable("user"));
                    break;

                case 225:
                    showAddFriendsToEventFragment(null, null, data.getString("event_id"),
                            (String[]) data.getSerializable("user_ids"),
                            (String[]) data.getSerializable("blocked_ids"),
                            data.getInt("friends_only"));
                    break;

                case 18:
                    handleEventLocationFragment(data);
                    break;

                case 230:
                case 231:
                    WhoIsGoingFragment fragment = (WhoIsGoingFragment) getFragment("who_is_going_fragment");
                    // Codes 230 and 231 both push whatever change the who-is-going screen has
                    // collected; the fragment must be in the back stack. The removal then reaches
                    // the open plan as a "remove users" message would.
                    updateEvent(fragment.getEventUpdateData());
                    EventUpdate removed = new EventUpdate();
                    removed.eventId = fragment.getEventUpdateData().eventId;
                    removed.userId = ((User) data.getSerializable("user")).userId;
                    ManagerFactory.getSharedContext().getEventBusManager().post(removed);
                    break;

            }
        }
    }

    /**
     * Actions from plan settings: open add-people, open the hide list, or handle code 226.
     */
    private void handlePlanSettingsFragment(Bundle data) {
        switch (data.getInt("action_code")) {
            case 225:
                showAddFriendsToEventFragment(null, null,
                        data.getString("event_id"),
                        (String[]) data.getSerializable("user_ids"),
                        (String[]) data.getSerializable("blocked_ids"), data.getInt("friends_only"));
                break;
            case 223:
                showHideFriendsFragment(data);
                break;
            // Code 226 closes two screens. If the event id is a key of the blocked suggestion
            // list, it is removed, the list is saved and the data is fetched again, so the
            // suggestion can reappear.
            case 226:
                onBackPressed();
                onBackPressed();
                HashMap<String, String> blockedSuggestions = ManagerFactory.getSharedContext().getDataManager().getBlockedSuggestedList();
                String eventId = data.getString("event_id");
                if (blockedSuggestions.containsKey(eventId)) {
                    blockedSuggestions.remove(eventId);
                    ManagerFactory.getSharedContext().getDataManager().updateBlockedSuggestedList(blockedSuggestions);
                    locationOnResume(false);
                }
                break;
        }

    }

    /**
     * Actions from the event detail screen. Codes 234 and 235 both open the create-plan screen
     * seeded with the detail's bundle.
     */
    private void handleEventDetailsFragment(Bundle data) {
        switch (data.getInt("action_code")) {
            case 20:
                onBackPressed();
                break;
            case 219:
                EventEntity eventEntity = (EventEntity) data.getSerializable("event");
                showEventLocationFragment(EventLocationFragment.UsageMode.EDIT_PLAN, null);
                break;
            case 225:
                showAddFriendsToEventFragment(null, null,
                        data.getString("event_id"),
                        (String[]) data.getSerializable("user_ids"),
                        (String[]) data.getSerializable("blocked_ids"),
                        data.getInt("friends_only"));
                break;
            case 222:
                showPlanSettingFragment(data);
                break;
            case 228:
                EventEntity eventEntityComments = (EventEntity) data.getSerializable("event");
                // The comments come as a parcelable list and the event as a serializable.
                ArrayList<Comment> comments = data.getParcelableArrayList("event_comments");
                showEventCommentsFragment(eventEntityComments, comments);
                break;
            case 229:
                showWhoIsGoingFragment(data);
                break;
            case 234:
                showSuggestCreatePlan(data);
                break;
            case 235:
                showSuggestCreatePlan(data);
                break;
            case 233:
                showCheersFragment(data);
                break;
        }

    }

    /**
     * Opens the cheers screen with the given bundle. The title count is the length of the users
     * array, which must be present.
     */
    private void showCheersFragment(Bundle args) {
        final int[] POP_ANIMATIONS = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        CheersFragment fragment = new CheersFragment();
        fragment.setArguments(args);
        if (addFragmentBackStack(R.id.mainView, fragment, "cheers_fragment", null, false)) {
            getSupportActionBar().show();
            User[] users = (User[]) args.getSerializable("users");
            showCheersActionBar(users.length);
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    private void showWhoIsGoingFragment(Bundle args) {
        final int[] POP_ANIMATIONS = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        WhoIsGoingFragment fragment = new WhoIsGoingFragment();
        fragment.setArguments(args);
        if (addFragmentBackStack(R.id.mainView, fragment, "who_is_going_fragment", null, false)) {
            getSupportActionBar().show();
            showWhoIsGoingActionBar();
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    private void showPlanSettingFragment(Bundle args) {
        final int[] POP_ANIMATIONS = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        PlanSettingsFragment fragment = new PlanSettingsFragment();
        fragment.setArguments(args);
        if (addFragmentBackStack(R.id.mainView, fragment, "plan_setting_fragment", null, false)) {
            getSupportActionBar().show();
            showPlanSettingActionBar();
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Actions from search: 23 invites, 24 and 28 add a contact, 25 ignores a request.
     */
    private void handleSearchFragment(Bundle data) {
        switch (data.getInt("action_code")) {
            case 23:
                inviteContact(data);
                break;
            case 24:
                addContact(new User((PossibleContact) data.getSerializable("possible_contact")));
                break;
            case 28:
                addContact(new User((PossibleContact) data.getSerializable("possible_contact")));
                break;
            case 25:
                ignoreRequestContact(new User((PossibleContact) data.getSerializable("possible_contact")));
                break;
        }
    }

    /**
     * Sends the stored remind template, filled with the event name and time and the invite link
     * from the detail screen. Both texts stay empty when no detail screen exists.
     */
    private void remindContact(Bundle data) {
        PossibleContact possibleContact = ((PossibleContact) data.getSerializable("possible_contact"));
        String eventNameAndTime = "";
        String inviteLink = "";
        if (getFragment("event_details_fragment") != null) {
            eventNameAndTime = ((EventDetailFragment) (getFragment("event_details_fragment"))).getRemindText();
            inviteLink = ((EventDetailFragment) (getFragment("event_details_fragment"))).getInviteLink();
        }
        if ((possibleContact != null)) {
            // A phone number takes precedence. Email is used only without one, and with neither
            // nothing is sent.
            if (possibleContact.phone != null) {
                sendSms(possibleContact.phone,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getRemind(), eventNameAndTime, inviteLink));
            } else if (possibleContact.email != null) {
                sendEmail(possibleContact.email,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getRemind(), eventNameAndTime, inviteLink));
            }
        }
    }

    /**
     * Fills the stored share template with the contact's name in both slots and sends it by SMS
     * or, without a phone number, by email.
     */
    private void inviteContact(Bundle data) {
        PossibleContact possibleContact = ((PossibleContact) data.getSerializable("possible_contact"));
        if ((possibleContact != null)) {
            if (possibleContact.phone != null) {
                sendSms(possibleContact.phone,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getShare(), possibleContact.name, possibleContact.name));
            } else if (possibleContact.email != null) {
                sendEmail(possibleContact.email,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getShare(), possibleContact.name, possibleContact.name));
            }
        }
    }

    /**
     * Code 218 turns the picked suggestion into a create-plan screen. A local plan goes through
     * extractPlaceMarks to get an address.
     */
    private void handleAddPlanFragment(Bundle data) {
        Log.d("handleAddPlan", "handleAddPlanFragment:" + data.getInt("action_code"));
        switch (data.getInt("action_code")) {
            case 218:
                if (data.getBoolean("local_plan")) {
                    extractPlaceMarks(data);
                } else {
                    String name = ((AddPlanData) data.getSerializable("addPlan")).name;
                    showCreatePlanFragment(name, null);
                }
                // A detail screen underneath is closed after the plan screen has been updated or
                // pushed.
                if (isFragmentUnderneath("event_details_fragment")) {
                    onBackPressed();
                }
                break;
            case 220:
                showHideFriendsFragment(null);
                break;
            // Code 221 closes two screens after a plan is created.
            case 221:
                Toast.makeText(MainActivity.this, "Event Created!", Toast.LENGTH_LONG).show();
                onBackPressed();
                onBackPressed();
                break;
        }
    }

    /**
     * Actions from add-people: 29 sends a reminder, and 221 places and centers on a new plan
     * before closing two screens.
     */
    private void handleAddFriendToEventFragment(Bundle data) {
        Log.d("handleAddFDToEvent", "handleAddFriendToEventFragment:" + data.getInt("action_code"));
        switch (data.getInt("action_code")) {
            case 220:
                showHideFriendsFragment(null);
                break;
            case 227:
                onBackPressed();
                break;
            case 29:
                remindContact(data);
                break;
            case 221:
                EventEntity eventEntity = (EventEntity) data.getSerializable("event");
                if (eventEntity != null) {
                    createEventMarker(eventEntity, eventEntity.getLatLng());
                    moveToCenter(eventEntity.getLatLng().getLatitude(), eventEntity.getLatLng().getLongitude(), -1);
                }
                Toast.makeText(MainActivity.this, "Event Created!", Toast.LENGTH_LONG).show();
                onBackPressed();
                onBackPressed();
                break;
        }
    }

    /**
     * Joins every address line, each followed by a newline. Example: lines "A" and "B" give
     * "A\nB\n". getMaxAddressLineIndex is -1 when there are no lines, which gives an empty string.
     */
    private String getFullAddress(Address addr) {
        String strAdd;
        StringBuilder strReturnedAddress = new StringBuilder("");
        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
            strReturnedAddress.append(addr.getAddressLine(i)).append("\n");
        }
        strAdd = strReturnedAddress.toString();
        return strAdd;
    }

    /**
     * Maps a local suggestion to an address. The meet_here text reverse-geocodes the last
     * location. The gym, work, school and home texts use the stored favorite addresses. Any other
     * name becomes the plan name.
     */
    private void extractPlaceMarks(Bundle bundle){

        AddPlanData mAddPlanData = (AddPlanData) bundle.getSerializable("addPlan");
        if (mAddPlanData.name.equals(getString(R.string.meet_here))) {
            Location mLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();

            try {
                // The geocoder blocks until it answers. With an IO error, or a null or empty
                // result, no screen opens.
                List<Address> addresses = mGeoCoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    showCreatePlanFragment(null, getFullAddress(addresses.get(0)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mAddPlanData.name.equals(getString(R.string.gym))) {
            showCreatePlanFragment(null, ManagerFactory.getSharedContext().getDataManager().getFullGymAddress());
        } else if (mAddPlanData.name.equals(getString(R.string.work))) {
            showCreatePlanFragment(null,  ManagerFactory.getSharedContext().getDataManager().getFullWorkAddress());
        } else if (mAddPlanData.name.equals(getString(R.string.school))) {
            showCreatePlanFragment(null,  ManagerFactory.getSharedContext().getDataManager().getFullSchoolAddress());
        } else if (mAddPlanData.name.equals(getString(R.string.home))) {
            showCreatePlanFragment(null,  ManagerFactory.getSharedContext().getDataManager().getFullHomeAddress());
        } else {
            String address = mAddPlanData.name;

           showCreatePlanFragment(mAddPlanData.name, null);
        }

    }

    /**
     * Sends an ignore for the user's request. Only a failure is reported to the user.
     */
    public void ignoreRequestContact(final User user){
        ManagerFactory.getSharedContext().getNetworkApiManager().ignoreRequest(null, user.userId, new JLResponseManagerListener<UsernameSearchResponse>() {
            @Override
            public void onResponse(UsernameSearchResponse data) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, getString(R.string.network_issue), Toast.LENGTH_LONG).show();
            }

            @Override
            public UsernameSearchResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, UsernameSearchResponse.class);
            }
        });
    }

    /**
     * Adds a contact. On success the server's user is stored, marked as invited, refreshed in the
     * list on top, and given a card when it has a placemark (with the location cleared when it has
     * no pin). On failure the local user is stored anyway.
     */
    public void addContact(final User user){
        ManagerFactory.getSharedContext().getNetworkApiManager().addContact(null, user.userId, new JLResponseManagerListener<UsernameSearchResponse>() {
            @Override
            public void onResponse(UsernameSearchResponse data) {
                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                PossibleContact possibleContact = new PossibleContact(user);
                possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);

                if(isFragmentOnTop("add_friends_fragment")){
                    ((AddFriendsFragment)getFragment("add_friends_fragment")).updateStatus(possibleContact);
                }else if(isFragmentOnTop("search_fragment")) {
                    ((SearchFragment) getFragment("search_fragment")).updateStatus(possibleContact);
                }

                if(data.user.location != null && data.user.location.placemark != null){
                    boolean online = mUserMarkerTable.containsKey(data.user.userId);
                    LatLng l = new LatLng(data.user.location.placemark.lat, data.user.location.placemark.lon);

                    if(online){
                        updateLocation(data.user.userId, l, false);
                    }else{
                        data.user.location = null;
                    }

                    addFriendToCard(data.user);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, getString(R.string.network_issue), Toast.LENGTH_LONG).show();
                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(user);
            }

            @Override
            public UsernameSearchResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, UsernameSearchResponse.class);
            }
        });
    }

    /**
     * Pushes the search screen in the given mode and returns it, even when the push did not
     * happen, so callers can seed it. The back icon and the drawer are set up only when it was
     * pushed.
     */
    public SearchFragment showSearchFragment(SearchAdapter.Mode mode) {

        Log.d("MainActivity", "showSearchFragment");

        int[] anim = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        SearchFragment fragment = new SearchFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);
        fragment.setArguments(bundle);

        if (addFragmentBackStack(R.id.mainView, fragment, "search_fragment", anim, false)) {

            getSupportActionBar().show();
            mAppBar.setLeftImageView(R.drawable.icon_back_white);
            mAppBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Gravity.START here and GravityCompat.START elsewhere name the same drawer edge.
            mDrawer.closeDrawer(Gravity.START);
        }

        return fragment;
    }

    /**
     * Opens profile editing with an X icon. The action bar setup runs only when the fragment was
     * pushed.
     */
    public void showEditProfileFragment() {
        int[] anim = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        EditProfileFragment fragment = new EditProfileFragment();

        if (addFragmentBackStack(R.id.mainView, fragment, "edit_profile_fragment", anim, false)) {

            getSupportActionBar().show();
            cleanUpMenu();
            mAppBar.setLeftText(R.string.edit_profile);

            mAppBar.setLeftImageView(R.drawable.icon_x_white);
            mAppBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mDrawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Opens settings with a back icon. The action bar setup runs only when the fragment was
     * pushed.
     */
    public void showSettingFragment() {
        int[] anim = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        SettingFragment fragment = new SettingFragment();

        if (addFragmentBackStack(R.id.mainView, fragment, "setting_fragment", anim, false)) {

            getSupportActionBar().show();
            cleanUpMenu();
            mAppBar.setLeftText(R.string.setting);
            mAppBar.setLeftImageView(R.drawable.icon_back_white);
            mAppBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mDrawer.closeDrawer(Gravity.START);
        }


    }

    /**
     * Opens feedback and shows the FAB, which handleFeedbackFragment later turns into a send
     * button. The back icon resets the title and hides the FAB before popping.
     */
    public void showFeedbackFragment() {
        int[] anim = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        FeedbackFragment fragment = new FeedbackFragment();

        if (addFragmentBackStack(R.id.mainView, fragment, "feedback_fragment", anim, false)) {

            getSupportActionBar().show();
            cleanUpMenu();
            mFAB.show();
            mAppBar.setLeftText(R.string.feedback);
            mAppBar.setLeftImageView(R.drawable.icon_back_white);
            mAppBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backFromFeedback();
                    onBackPressed();
                }
            });
            mDrawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * The drawer header views open profile editing. The address text and the plan bar start a new
     * plan.
     */
    @Override
    public void onClick(View v) {
        if (v == mUserProfile || v == mUserFullName || v == mUserName
                || v == mDrawerEditView) {
            showEditProfileFragment();
        } else if (v == mAddress || v == mPlanContainer) {
            StartAddPlan();
        }
    }

    /**
     * Stores the position and redraws every people pin. Before the map is ready, or while logged
     * out, the position is dropped rather than kept for later.
     */
    private void updateLocation(String user, LatLng location, boolean refresh) {
        Log.i("MainActivity", "updateLocation:" + location.toString());
        if (mMapBoxMap != null && ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            mUserMarkerTable.put(user, location);
            constructPeoplePins();
        }
    }

    /**
     * Animates the camera to fit all event markers with 77 dp of padding, converted to pixels for
     * this screen. It needs more than one marker.
     */
    private void moveToIncludeAllBounds() {
        if (mMarkerTable.values() != null && mMarkerTable.values().size() > 1) {
            mLatLngBounds = new LatLngBounds.Builder();
            for (Marker marker : mMarkerTable.values()) {
                mLatLngBounds.include(marker.getPosition());
            }

            LatLngBounds bounds = mLatLngBounds.build();

            mMapBoxMap.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(bounds,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, getResources().getDisplayMetrics())));
        }

    }

    private void updateMarker(String user, LatLng location, boolean refresh, Marker currentUserMarker) {
        currentUserMarker.setPosition(location);
        if (refresh) {
            updateMarkerIcon(user, currentUserMarker, 50);
        }

    }

    /**
     * Draws the highlighted pin for a user at a position with the given icon radius. The current
     * user uses the stored profile, invisible state and YOU. Another stored user uses the small
     * profile image and initials. An unknown user is fetched first, stored, posted on the bus, and
     * drawn when the reply arrives.
     */
    private void updateMarkerIcon(String user, LatLng location, final int radius) {
        Log.i("MainActivity", "updateLocation:refresh Icon");
        String image = null;
        boolean isInvisible = false;
        String name = null;

        if (user != null && !user.equals(ManagerFactory.getSharedContext().getDataManager()
                .getCurrentUserId())) {
            final User userEntity = ManagerFactory.getSharedContext().getUserManager().getUser(user, null);
            if (userEntity != null) {
                image = userEntity.getUserProfileSmall();
                name = ContactsUtil.getInitials(userEntity.name);
                addSelectedLayer(user, location, radius, image, isInvisible, name);

            } else {
                ManagerFactory.getSharedContext().getNetworkApiManager().getUserData(null, user, null, new JLResponseManagerListener<GetUserDataResponse>() {
                    @Override
                    public void onResponse(GetUserDataResponse data) {
                        ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                        // The fetched user is posted on the event bus, where onEvent treats a User
                        // as an accepted friend request.
                        ManagerFactory.getSharedContext().getEventBusManager().post(data.user);
                        addSelectedLayer(user, location, radius, data.user.getUserProfileSmall(), false, ContactsUtil.getInitials(data.user.name));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public GetUserDataResponse parseResponse(String response) {
                        return MappenContextWrapper.readValue(response, GetUserDataResponse.class);
                    }
                });
            }
        } else {
            image = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
            isInvisible = ManagerFactory.getSharedContext().getDataManager().IsInvisibleState();
            name = "YOU";
            addSelectedLayer(user, location, radius, image, isInvisible, name);
        }
    }

    /**
     * Replaces the highlight with a single feature at the position. The image loader registers the
     * icon under user + "selected", and the feature names that image, so the two strings must
     * match. The source is recreated on every call, and the layer is added only when it is
     * missing, for example after updateUnSelectedMarker removed it.
     */
    private void addSelectedLayer(String user, LatLng location, int radius, String image, boolean isInvisible, String name) {
        List<com.mapbox.services.commons.geojson.Feature> markerCoordinates = new ArrayList<com.mapbox.services.commons.geojson.Feature>();
        com.mapbox.services.commons.geojson.Feature feature = com.mapbox.services.commons.geojson.Feature
                .fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location.getLongitude(), location.getLatitude())));

        feature.addStringProperty("image", user + "selected");
        Log.d("layerTest", "add one coordinate:" + feature.toJson());
        markerCoordinates.add(feature);

        ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(MainActivity.this, user, image, radius, isInvisible, false, false, name, mMapBoxMap, user + "selected");

        FeatureCollection fetureList = FeatureCollection.fromFeatures(markerCoordinates);
        GeoJsonSource source = new GeoJsonSource("SelectedSource", fetureList);
        Log.d("layerTest", "addLayer current source:" + source);
        // An existing source is removed and added again with the new single feature.
        if (mMapBoxMap.getSource("SelectedSource") != null) {
            mMapBoxMap.removeSource("SelectedSource");
            mMapBoxMap.addSource(source);
        } else {
            mMapBoxMap.addSource(source);
        }

        if (mMapBoxMap.getLayerAs("SelectedLayer") == null) {
            // "{image}" makes each symbol use the image named by its feature's image property.
            // Overlap is allowed, so pins close to each other are all drawn.
            SymbolLayer markers = new SymbolLayer("SelectedLayer", "SelectedSource").withProperties(
                    PropertyFactory.iconImage("{image}"),
                    PropertyFactory.iconAllowOverlap(true)
            );

            mMapBoxMap.addLayer(markers);

        }
    }

    /**
     * Picks the image and initials the same way as the position overload, but applies them to a
     * Marker icon through updateEventAndIcon.
     */
    private void updateMarkerIcon(String user, Marker currentUserMarker, final int radius) {
        Log.i("MainActivity", "updateLocation:refresh Icon");
        String image = null;
        boolean isInvisible = false;
        String name = null;

        if (user != null && !user.equals(ManagerFactory.getSharedContext().getDataManager()
                .getCurrentUserId())) {
            final User userEntity = ManagerFactory.getSharedContext().getUserManager().getUser(user, null);
            if (userEntity != null) {
                image = userEntity.getUserProfileSmall();
                name = ContactsUtil.getInitials(userEntity.name);
                updateEventAndIcon(user, currentUserMarker, radius, image, isInvisible, name);

            } else {
                ManagerFactory.getSharedContext().getNetworkApiManager().getUserData(null, user, null, new JLResponseManagerListener<GetUserDataResponse>() {
                    @Override
                    public void onResponse(GetUserDataResponse data) {
                        ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                        ManagerFactory.getSharedContext().getEventBusManager().post(data.user);
                        updateEventAndIcon(user, currentUserMarker, radius, data.user.getUserProfileSmall(), false, ContactsUtil.getInitials(data.user.name));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public GetUserDataResponse parseResponse(String response) {
                        return MappenContextWrapper.readValue(response, GetUserDataResponse.class);
                    }
                });
            }
        } else {
            image = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
            isInvisible = ManagerFactory.getSharedContext().getDataManager().IsInvisibleState();
            name = "YOU";
            updateEventAndIcon(user, currentUserMarker, radius, image, isInvisible, name);
        }
    }

    /**
     * A null marker, for example from an id with no entry in mMarkerTable, or a finishing activity
     * means nothing is drawn.
     */
    private void updateEventAndIcon(String user, Marker currentUserMarker, final int radius, String image, boolean isInvisible, String name) {
        if (currentUserMarker == null || isFinishing()) {
            return;
        }
        Log.i("MainActivity", "updateEventAndIcon:" + isInvisible);
        ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(MainActivity.this, image, radius, isInvisible, false, false, name, currentUserMarker);
    }

    /**
     * Places a marker for the event, replacing the old marker for the same id, and records it in
     * both tables. The icon is loaded at size 15 with the event's update flag. Nothing happens
     * before the map is ready.
     */
    private void createEventMarker(EventEntity event, LatLng position) {
        if (mMapBoxMap != null) {
            if (mMarkerTable.containsKey(event.eventId)) {
                mMapBoxMap.removeMarker(mMarkerTable.get(event.eventId));
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position);

            Marker mk = mMapBoxMap.addMarker(markerOptions);

            if (mk != null) {
                mMarkerTable.put(event.eventId, mk);
                mEventTable.put(mk, event);

                ManagerFactory.getSharedContext().getImageLoaderManager().loadEvent(MainActivity.this, event, 15, EventIcon.Icon.NONE, ManagerFactory.getSharedContext().getEventUpdateManager().hasEventUpdate(event.eventId), mk);

            }
        }

    }

    /**
     * Redraws the icon of an existing marker. A null marker is ignored.
     */
    private void updateEventMarker(EventEntity event, Marker mk) {
        if (mk != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadEvent(MainActivity.this, event, 15, EventIcon.Icon.NONE, ManagerFactory.getSharedContext().getEventUpdateManager().hasEventUpdate(event.eventId), mk);

        }

    }

    private void updateEventMarker(Comment comment, EventUpdate eventUpdate) {
        // The comment, the marker for the event and the event for that marker must all exist, or
        // the update is ignored.
        if (comment != null && mMarkerTable.containsKey(eventUpdate.eventId) && mEventTable.containsKey(mMarkerTable.get(eventUpdate.eventId))) {

            Marker mk = mMarkerTable.get(eventUpdate.eventId);
            EventEntity eventEntity = mEventTable.get(mk);
            // comment.type: 1 name, 2 time, 3 placemark, 5 user added, 6 user removed
            switch (comment.type) {
                // A name change carries the new name in the comment's message (the marker icon
                // draws it).
                case 1:
                    eventEntity.name = comment.message;
                    mEventTable.put(mk, eventEntity);
                    updateEventMarker(eventEntity, mk);
                    break;
                case 2:
                    // The new start time comes from the update message, not from the comment.
                    eventEntity.startTime = eventUpdate.startTime;
                    mEventTable.put(mk, eventEntity);
                    updateEventMarker(eventEntity, mk);
                    break;
                case 3:
                    // The entity is taken out before setPosition and put back afterwards, so the
                    // HashMap entry is stored under the marker as it is after the move.
                    eventEntity.placemarkTxt = eventUpdate.placeMark;
                    mEventTable.remove(mk);
                    mk.setPosition(eventEntity.getLatLng());
                    mEventTable.put(mk, eventEntity);
                    mMarkerTable.put(eventUpdate.eventId, mk);
                    updateEventMarker(eventEntity, mk);
                    break;
                // Added and removed users change only the stored entity, not the icon.
                case 5:
                    eventEntity.addUserId(eventUpdate.userId);
                    mEventTable.put(mk, eventEntity);
                    break;
                case 6:
                    eventEntity.removeUserId(eventUpdate.userId);
                    mEventTable.put(mk, eventEntity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets up the drawer header and the invisible switch, then fills the header from the stored
     * profile.
     */
    private void handleDrawerLayout() {

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // A null tint keeps the drawer icons in their own colors.
        mNavigationView.setItemIconTintList(null);
        if (shouldTransparentStatusBar()) {

            // With a transparent status bar, the header grows by the status bar height and its top
            // padding includes it.
            ViewGroup.LayoutParams layoutParams = mNavigationView.getHeaderView(0).getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.nav_header_height) + getStatusBarHeight();
            mNavigationView.getHeaderView(0).setLayoutParams(layoutParams);

            int paddingPx = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

            mNavigationView.getHeaderView(0).setPadding(paddingPx,
                    getStatusBarHeight() + paddingPx,
                    paddingPx,
                    paddingPx);
        }

        mUserFullName = (JLTextView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_user_fullname);
        mUserName = (JLTextView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_username);
        mUserProfile = (InitialCircularImageView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_profileView);
        mDrawerEditView = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_editView);

        mUserProfile.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mUserFullName.setOnClickListener(this);
        mDrawerEditView.setOnClickListener(this);

        mSwitch = new Switch(this);
        mNavigationView.getMenu().findItem(R.id.nav_invisible).setActionView(mSwitch);
        //invisible restoration
        if (ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()){
            mSwitch.setChecked(true);
        }
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleInvisibleState(isChecked);
                mDrawer.closeDrawer(GravityCompat.START);

            }
        });

        handleProfileInfo();
    }

    /**
     * Turning invisibility on shows the duration dialog, and cancelling it puts the switch back to
     * the stored state. Turning it off clears the stored interval and option and sends 0.
     */
    private void handleInvisibleState(boolean isChecked){
        Log.d("handleInvisibleState","handleInvisibleState:" + isChecked);
        Log.d("handleInvisibleState","Am I in Invisible State:" + ManagerFactory.getSharedContext().getDataManager().IsInvisibleState());
        if (isChecked) {
            DialogUtil.showInvisibleDialog(this,ManagerFactory.getSharedContext().getDataManager().getInvisibleOption(), new DialogUtil.ConfirmListener() {
                @Override
                public void didConfirm() {

                }

                @Override
                public void didCancel() {
                    mSwitch.setChecked(ManagerFactory.getSharedContext().getDataManager().IsInvisibleState());
                }

                @Override
                public void didConfirm(int option) {
                    Log.d("handleInvisibleState","didConfirm:" + option);
                    double duration = 0;
                    ManagerFactory.getSharedContext().getDataManager().setInvisibleOption(option);
                    // Option 0 is one hour (3600 s), option 1 is three hours (10800 s), and option
                    // 2 is the seconds until the next 8:00. Any other option leaves 0.
                    switch (option) {
                        case 0:
                            //1 hr
                            duration = 60 * 60;
                            break;
                        case 1:
                            duration = 60 * 60 * 3;
                            break;
                        case 2:
                            duration = calculateSecondsUntil8am();
                            break;
                    }
                    mSwitch.setChecked(true);
                    // The interval is given in milliseconds, while sendGhostLocation gets
                    // seconds. For example, option 1 is 10800 s, given as 10800000 ms.
                    ManagerFactory.getSharedContext().getDataManager().setInvisibleInterval((long) (1000 * duration));

                    sendGhostLocation(duration);
                    handleInvisibleUI(true);
                }
            });
        } else {
            ManagerFactory.getSharedContext().getDataManager().cleanUpInvisibleInterval();
            ManagerFactory.getSharedContext().getDataManager().cleanUpInvisibleOption();
            sendGhostLocation(0);
            handleInvisibleUI(false);
        }
    }

    /**
     * Entering invisible mode shows the indicator and removes everyone else's pin. Leaving it
     * hides the indicator and fetches the pins again. Either way the user's own marker icon is
     * then redrawn.
     */
    private void handleInvisibleUI(boolean isInvisibleState){
        // The own marker is looked up in mMarkerTable by user id. updateEventAndIcon does nothing
        // when no marker is found.
        Marker m = mMarkerTable.get(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());

        if (isInvisibleState){
            mInvisibleIndicator.setVisibility(View.VISIBLE);
            clearMarkers();
        }else{
            mInvisibleIndicator.setVisibility(View.GONE);
            locationOnResume(false);
        }
        updateMarkerIcon(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), m, 50);
    }

    private void clearMarkers(){
        if(mMapBoxMap != null) {

            // Every pin in mUserMarkerTable but the user's own is removed, whether its position came
            // from location/onResume or over MQTT.
            Set<String> usersLocation = new HashSet<>(mUserMarkerTable.keySet());
            // Iterating over a copy of the keys lets entries be removed from the map during the
            // loop without a ConcurrentModificationException.
            for(String id : usersLocation){
                if(mUserMarkerTable.containsKey(id)){
                    if(!id.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                        mUserMarkerTable.remove(id);
                    }
                }
            }
            constructPeoplePins();
        }
    }

    /**
     * Returns the seconds from now to the next 8:00:00 local time. Example: at 22:30 the target is
     * 8:00 the next day, 34200 s away. At exactly 8:00:00.000 the target is not after now, so a
     * day is added. Integer division drops the milliseconds.
     */
    private double calculateSecondsUntil8am(){
        Calendar now = new GregorianCalendar();
        Calendar next8am = new GregorianCalendar();
        next8am.set(Calendar.HOUR_OF_DAY, 8);
        next8am.set(Calendar.MINUTE, 0);
        next8am.set(Calendar.SECOND, 0);
        next8am.set(Calendar.MILLISECOND, 0);
        // If 8am has passed today then next8am will be before now so add 1 day
        if (!next8am.after(now)) {
            next8am.add(Calendar.DATE, 1);
        }

        return (double)((next8am.getTimeInMillis()-now.getTimeInMillis())/1000L);
    }

    /**
     * Sends the invisible duration in seconds; 0 is sent when invisibility is turned off. The
     * reply is ignored.
     */
    private void sendGhostLocation(double interval) {
        Log.d("handleInvisibleState","sendGhostLocation:" + interval);
        ManagerFactory.getSharedContext().getNetworkApiManager().locationGhost(null, interval, new JLResponseManagerListener() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public Object parseResponse(String body) {
                return null;
            }
        });
    }

    private void handleProfileInfo() {
        Log.d("MainActivity","handleProfileInfo:"+ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());
        if (mUserFullName != null)
            mUserFullName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
        if (mUserName != null)
            mUserName.setText("@" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName() + " | " + ManagerFactory.getSharedContext().getDataManager().getCurrentUserScore());

        if (mUserProfile != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(
                    MainActivity.this,
                    ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(),
                    getString(R.string.user_initial),
                    mUserProfile);
        }

        // Skipped while no user id is stored, for example after logout.
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            Marker m = mMarkerTable.get(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
            updateMarkerIcon(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), m, 50);
        }

        if (mEventAdapter != null && !isFinishing()) {
            updateEventAdapter(mEventAdapter.getGCCData());

        }
    }

    /**
     * Posted to the main thread. It refreshes the owner card on the current adapter, then swaps in
     * a new adapter built from newEvents and sets the 14 dp side padding again. The page listener
     * is attached to the pager, so it survives the swap.
     */
    private void updateEventAdapter(final List<GCCData> newEvents) {
        if (mEventAdapter != null && !isFinishing()) {

            Handler h = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    mEventAdapter.updateEvent(currentOwner());
                    mEventAdapter = new EventsSliderAdapter(getFragmentManager(), MainActivity.this, newEvents);
                    mPager.setAdapter(mEventAdapter);

                    int paddingDp = 14;
                    int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            paddingDp, getResources().getDisplayMetrics());
                    // With clipToPadding off, the neighbouring cards show inside the padding.
                    mPager.setClipToPadding(false);
                    mPager.setPadding(paddingPx, 0, paddingPx, 0);
                }

            };
            h.post(r);

        }
    }

    /**
     * Sends the placemark only while the user is not invisible. The placemark may be null when
     * geocoding found nothing.
     */
    private void locationShare(PlaceMark mPlaceMark) {
        if (!ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()) {
            ManagerFactory.getSharedContext().getNetworkApiManager().locationShare(mPlaceMark, null);
        }
    }

    /**
     * Tags the placemark with the first favorite whose stored short address appears in its street
     * text, checked in the order home, work, gym, school. Example: a street text that contains the
     * stored home text gets the home label. Empty favorites are skipped, and with no match the
     * type is left as it was.
     */
    private PlaceMark updateType(PlaceMark mPlaceMark) {
        Log.d("updateType", "school:" + ManagerFactory.getSharedContext().getDataManager().getSchoolAddress());
        Log.d("updateType", "school:" + ManagerFactory.getSharedContext().getDataManager().getFullSchoolAddress());
        Log.d("updateType", "home:" + ManagerFactory.getSharedContext().getDataManager().getHomeAddress());
        Log.d("updateType", "home:" + ManagerFactory.getSharedContext().getDataManager().getFullHomeAddress());
        Log.d("updateType", "gym:" + ManagerFactory.getSharedContext().getDataManager().getGymAddress());
        Log.d("updateType", "gym:" + ManagerFactory.getSharedContext().getDataManager().getFullGymAddress());
        Log.d("updateType", "work:" + ManagerFactory.getSharedContext().getDataManager().getWorkAddress());
        Log.d("updateType", "work:" + ManagerFactory.getSharedContext().getDataManager().getFullWorkAddress());
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getHomeAddress()) && mPlaceMark.st.contains(ManagerFactory.getSharedContext().getDataManager().getHomeAddress())) {
            mPlaceMark.type = getResources().getString(R.string.home);
        } else if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getWorkAddress()) && mPlaceMark.st.contains(ManagerFactory.getSharedContext().getDataManager().getWorkAddress())) {
            mPlaceMark.type = getResources().getString(R.string.work);
        } else if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getGymAddress()) && mPlaceMark.st.contains(ManagerFactory.getSharedContext().getDataManager().getGymAddress())) {
            mPlaceMark.type = getResources().getString(R.string.gym);
        } else if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getSchoolAddress()) && mPlaceMark.st.contains(ManagerFactory.getSharedContext().getDataManager().getSchoolAddress())) {
            mPlaceMark.type = getResources().getString(R.string.school);
        }

        return mPlaceMark;

    }

    /**
     * Starts the location service and binds to it. Because it is started as well as bound, it
     * keeps running after the unbind in onDestroy until it is stopped. Any exception is only
     * logged.
     */
    private void buildLocationService() {

        Log.d("MainActivity", "buildLocationService()");

        try {

            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
            this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.e("MainActivity", "Exception: "+e);
        }
    }

    /**
     * Shows the splash over the drawer layout. onMapReady removes it by tag.
     */
    private void initLoadingPage() {
        addFragmentBackStack(R.id.drawer_layout, new SplashFragment(), "splash_fragment", null, false);
    }

    private void dismissLoadingPage() {
        removeFragment((JLFragment) getFragment("splash_fragment"));

    }

    /**
     * Puts the app bar's toolbar in place as the action bar, pads it under a transparent status
     * bar, and wires the drawer toggle with its indicator turned off. The action bar starts
     * hidden.
     */
    private void initDrawerView() {

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(mAppBar.getToolbar());

        if (shouldTransparentStatusBar()) {

            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mAppBar.getToolbar().getLayoutParams();
            // The toolbar grows by the status bar height, and the same amount goes into its top
            // padding.
            layoutParams.height = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material) + getStatusBarHeight();
            mAppBar.getToolbar().setLayoutParams(layoutParams);

            mAppBar.getToolbar().setPadding(0,
                    getStatusBarHeight(),
                    0,
                    0);

        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mAppBar.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Find our drawer view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().hide();

    }

    /**
     * Rebuilds the people-pin layer from mUserMarkerTable on every call. Each feature's image
     * property is the user id, and the image loader registers that user's icon under the same id;
     * onMapClick reads the property back as the user id. An empty table gives an empty collection,
     * which clears all pins. mMapBoxMap must be set.
     */
    private void constructPeoplePins(){

        Log.d("layerTest","constructPeoplePins:" + mMapBoxMap.getLayer("Users"));

        Iterator it = mUserMarkerTable.entrySet().iterator();
        String imageURL, userId="";
        boolean isInvisibleState = false;
        List<Feature> markerCoordinates = new ArrayList<Feature>();
        String initials;
        while (it.hasNext()) {

            HashMap.Entry<String, LatLng> pair = ( HashMap.Entry) it.next();

            userId = pair.getKey();
            LatLng latLong = pair.getValue();

            // The current user's pin uses the stored profile picture, invisible state and the
            // user_initial text. A user that is not stored gets an empty image and empty initials.
            if(userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())){
                imageURL = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
                isInvisibleState = ManagerFactory.getSharedContext().getDataManager().IsInvisibleState();
                initials = getString(R.string.user_initial);
            }else {
                User user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null);
                imageURL = (user != null)? user.getUserProfileSmall() : "";
                initials = (user != null)? ContactsUtil.getInitials(user.name) : "";
            }
            // GeoJSON positions take the longitude first.
            Point point = Point.fromCoordinates(Position.fromCoordinates(latLong.getLongitude(), latLong.getLatitude()));
            Feature feature = Feature.fromGeometry(point);
            feature.addStringProperty("image", userId);
            markerCoordinates.add(feature);

            // load images
            ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(
                    this, userId,
                    imageURL,
                    50,
                    isInvisibleState,
                    false,
                    false,
                    initials,
                    mMapBoxMap,
                    userId);
        }

        FeatureCollection featureCollection = FeatureCollection.fromFeatures(markerCoordinates);
        //update geoJ value
        if(mMapBoxMap.getSource("UsersSource") != null) {
            // Updating the existing source in place redraws the pins without touching the layer.
            GeoJsonSource source = (GeoJsonSource) mMapBoxMap.getSourceAs("UsersSource");
            source.setGeoJson(featureCollection);
        }else{
            Source mGeoJsonSource = new GeoJsonSource("UsersSource", featureCollection);
            mMapBoxMap.addSource(mGeoJsonSource);
        }
        // The layer is added once and then reads the source by its id.
        if(mMapBoxMap.getLayerAs("Users") == null) {
            SymbolLayer markers = new SymbolLayer("Users", "UsersSource")
                    .withProperties(PropertyFactory.iconImage("{image}"),
                            PropertyFactory.iconAllowOverlap(true));
            mMapBoxMap.addLayer(markers);
        }
    }

    private void updateScrollViewPercentage() {
        mZoomScrollView.updatePercentage(mMapBoxMap.getCameraPosition().zoom);
    }

    /**
     * Creates the map and registers its listeners once the map is ready. Camera moves cancel the
     * pending slider runnables and show the slider. When the camera goes idle, the slider is
     * hidden after 1000 ms and unblocked after 300 ms.
     */
    private void initMapView(Bundle savedInstanceState) {
        mZoomScrollView = (ZoomScrollView) findViewById(R.id.test_view);
        mZoomScrollView.setScrollListener(this);

        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView receives onCreate with the saved state before the map is requested.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // From here on, the methods that dereference mMapBoxMap can run.
                mMapBoxMap = mapboxMap;
                updateScrollViewPercentage();
                mMapBoxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (null != mDismissScrollViewHandler) {
                            mDismissScrollViewHandler.postDelayed(mDismissScrollViewRunnable, 1000);
                        }

                        if (null != mUnBlockScrollViewHandler) {
                            mUnBlockScrollViewHandler.postDelayed(mUnBlockScrollViewRunnable, 300);
                        }
                    }
                });
                mMapBoxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        //Camera start to move, remove all old Handler.
                        if (null != mDismissScrollViewHandler) {
                            mDismissScrollViewHandler.removeCallbacks(mDismissScrollViewRunnable);
                        }

                        if (null != mUnBlockScrollViewHandler) {
                            mUnBlockScrollViewHandler.removeCallbacks(mUnBlockScrollViewRunnable);
                        }

                        // The slider is put back in place and shown on every move, which undoes a
                        // slide-out still in progress.
                        if (mZoomScrollView != null) {
                            mZoomScrollView.clearAnimation();
                            mZoomScrollView.setTranslationX(0);
                            mZoomScrollView.setVisibility(View.VISIBLE);
                        }
                        updateScrollViewPercentage();
                    }
                });
                mMapBoxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(@NonNull Marker marker) {
                        // Markers found in mEventTable are events. Any other marker is treated as
                        // a user pin, with its snippet as the id.
                        if (mEventTable.containsKey(marker)) {
                            showEventDetail(mEventTable.get(marker), null);
                        } else {
                            //deselect selected marker
                            selectedMarker(mSelectedUserId, false);
                            selectedMarker(marker.getSnippet(), true);
                        }

                        // Returning true marks the click as handled, so the map does not open its
                        // own info window.
                        return true;
                    }
                });

                mMyLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("onMyLocation", "latlng:" + mMapBoxMap.getMyLocation());
                        // Jumps to the stored last location and highlights the user's own pin.
                        mMapBoxMap.setCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude()))
                                .build());
                        selectedMarker(mSelectedUserId, false);
                        selectedMarker(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), true);
                    }
                });

                mMapBoxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        Log.d("onMapClick", "latlng:" + point);

                        if (mNoLocationMode) {//if at NoLocation, move to Prev Location
                            Log.d("onMapClick", "At No Location:");
                            if (mEventAdapter != null && !isFinishing()) {
                                // getPrevUserWithLocation picks the friend to show, starting from
                                // the current selection.
                                selectedMarker(mEventAdapter.getPrevUserWithLocation(mSelectedUserId), true);
                            }
                        } else {
                            dismissFTUE();
                            // Outside no-location mode, a map tap lightens the map and clears the
                            // highlight.
                            selectedMarker(mSelectedUserId, false);
                        }

                        // Convert LatLng coordinates to screen pixel and only query the rendered features.
                        final PointF pixel = mMapBoxMap.getProjection().toScreenLocation(point);
                        // Looks for people pins in a 20 × 20 px box around the tapped point. Each
                        // hit's image property is a user id, and features without one are ignored.
                        RectF rectF = new RectF(pixel.x - 10, pixel.y - 10, pixel.x + 10, pixel.y + 10);
                        List<Feature> features = mMapBoxMap.queryRenderedFeatures(rectF, "Users");

                        // Iterate through the returned feature's list
                        for (Feature feature : features) {
                            Log.d("layerTest", "click on:" + feature.toJson());
                            Log.d("layerTest", "click on:" + feature.getStringProperty("image"));

                            if (!TextUtils.isEmpty(feature.getStringProperty("image"))) {

                                //deselect selected marker
                                selectedMarker(mSelectedUserId, false);
                                selectedMarker(feature.getStringProperty("image"), true);
                            }

                        }
                    }
                });

                mMapBoxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                    @Override
                    public boolean onInfoWindowClick(@NonNull Marker marker) {
                        Log.d("onInfoWindowClick", "userId:" + marker.getSnippet());
                        return false;
                    }
                });

                // The splash goes, the login state decides between the login flow and the map, and
                // if no event markers exist yet the data is fetched.
                dismissLoadingPage();
                checkAppState();
                if (mMarkerTable.size() == 0 || mEventTable.size() == 0)//fall back case.
                    locationOnResume(false);
            }
        });
    }

    /**
     * Hides the plan bar and the location button and locks the drawer closed.
     */
    private void preLoginView() {
        mPlanContainer.setVisibility(View.GONE);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (mMyLocation != null)
            mMyLocation.setVisibility(View.GONE);
    }

    /**
     * Runs after sign-in. It unlocks the UI, restarts location listening, fills the header,
     * connects MQTT, calls updateFCM, fetches data with firstTime true, places the own pin at the
     * last location, and centers there at zoom 15.
     */
    private void postLoginView() {
        mPlanContainer.setVisibility(View.VISIBLE);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mMyLocation.setVisibility(View.VISIBLE);

        if (mService != null) {
            try {
                mService.startListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        handleProfileInfo();

        //Ensure the MQTT connection.
        ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());

        MappenFirebaseInstanceIDService.updateFCM();

        // firstTime true makes updateGCC fetch the contacts from the network.
        locationOnResume(true);

        LatLng latLng = new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude());
        updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), latLng, false);
        moveToCenter(latLng.getLatitude(), latLng.getLongitude(), 15d);
    }

    /**
     * Starts and binds the location service unless a binder is already held.
     */
    private void initLocationService() {
        if (null == mService) {
            buildLocationService();
        }
    }

    /**
     * Recolors the titles of the first two photo menu items with colorPrimary.
     */
    private void handleContextMenuItem(Menu menu) {
        if (menu.getItem(0) != null) {
            SpannableString s = new SpannableString(getString(R.string.take_a_photo));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, s.length(), 0);
            menu.getItem(0).setTitle(s);
        }
        if (menu.getItem(1) != null) {
            SpannableString s = new SpannableString(getString(R.string.choose_from_gallery));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, s.length(), 0);
            menu.getItem(1).setTitle(s);
        }
    }

    /**
     * Shows the logged-out UI and the login screen, hides the pager and drops the adapter, so
     * initFriendsSlider builds a new one after the next login.
     */
    private void initLoginFlow() {
        preLoginView();
        Log.d("initLoginFlow", "initLoginFlow called");

        int[] animations = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        if (addFragmentBackStack(R.id.mainView, new LoginFragment(), "login_fragment", null, false)) {
            getSupportActionBar().hide();
            mDrawer.closeDrawer(GravityCompat.START);
        }

        if (mEventAdapter != null && !isFinishing()) {
            mPager.setVisibility(View.INVISIBLE);
            adjustMapboxAttribute();
            mEventAdapter = null;
        }
    }

    /**
     * Zooms in by 3 levels from the current zoom for each sign-in step, and zoomBackMapForLogin
     * undoes one step. Example: zoom 10 becomes 13 after the phone screen and 16 after the pin
     * screen.
     */
    private void zoomMapForLogin() {
        if (mMapBoxMap != null) {
            CameraPosition cameraPosition = mMapBoxMap.getCameraPosition();
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + cameraPosition.zoom);
            CameraPosition cameraPositionNew = new CameraPosition.Builder(cameraPosition)
                    .zoom(cameraPosition.zoom + 3) // Sets the new zoom level
                    .build();
            mMapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionNew));
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + mMapBoxMap.getCameraPosition().zoom);
        }
    }

    /**
     * Zooms out by 3 levels. onBackPressed calls it when a logged-out back press pops one step.
     */
    private void zoomBackMapForLogin() {
        if (mMapBoxMap != null) {
            CameraPosition cameraPosition = mMapBoxMap.getCameraPosition();
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + cameraPosition.zoom);
            CameraPosition cameraPositionNew = new CameraPosition.Builder(cameraPosition)
                    .zoom(cameraPosition.zoom - 3) // Sets the new zoom level
                    .build();
            mMapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionNew));
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + mMapBoxMap.getCameraPosition().zoom);
        }
    }

    /**
     * Called from onMapReady. When logged out it starts the login flow; otherwise it connects MQTT
     * and centers on the current location at zoom 5. updateFCM runs in both cases.
     */
    private void checkAppState() {
        if (!ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            initLoginFlow();
        } else {
            //Ensure the MQTT connection.
            ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());
            moveToCurrentLocation(5);
        }
        MappenFirebaseInstanceIDService.updateFCM();
    }

    /**
     * Starts the upload of mPictureFile to the profile upload endpoint under the profile key. The
     * reply reaches mReceiver.
     */
    private void startUploadService() {
        Intent i = new Intent(this, UploadService.class);
        i.putExtra("url", "user/profileUpload");
        i.putExtra("file_key", "profile");
        i.putExtra("result_receiver", mReceiver);
        i.putExtra("path", mPictureFile.getAbsolutePath());
        startService(i);
    }

    private void corpImage(Intent data) {
        startActivityForResult(setPictureFile(data), REQUEST_CROP_PICTURE);
    }

    /**
     * Creates the crop target and asks for a square crop the size of the screen's shorter side,
     * halved when that side is above 1080 px. Example: 1440 × 2560 gives 720, and 1080 × 1920
     * keeps 1080.
     */
    private Intent setPictureFile(Intent data) {
        mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();

        int deviceWidth = ViewUtil.getDeviceWidth(getApplicationContext());
        final int deviceHeight = ViewUtil.getDeviceHeight(getApplicationContext());
        int size = Math.min(deviceWidth, deviceHeight);

        if (size > 1080) {
            size /= 2;
        }

        Log.d("cropBM", " size:" + size);
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(size, size, Uri.fromFile(mPictureFile));

        // The picked image's URI is the crop source, and the crop writes to the file URI given
        // above.
        cropImage.setSourceImage(data.getData());

        return cropImage.getIntent(this);
    }

    private void loadGalleryImage() {
        if (null != mPictureFile) {
            int bitmapSize = ViewUtil.dpToPx(getResources().getDisplayMetrics(), 26);
            CameraUtil.decodeSampledBitmapFromFile(mPictureFile.getAbsolutePath(), bitmapSize * 2, bitmapSize * 2);
        }
    }

    /**
     * Highlights or clears a person pin or an event marker. An id in mUserMarkerTable is a person:
     * selecting draws the highlight layer and clearing removes it. Otherwise an id in mMarkerTable
     * is an event: selecting centers on it and clearing hides its info window. Unknown and null
     * ids do nothing.
     */
    private void selectedMarker(String userId, boolean selected) {
        Log.i("MainActivity", "selectedMarker: contains" + mUserMarkerTable.containsKey(userId));
        if (mUserMarkerTable.containsKey(userId)) {
            LatLng userMap = mUserMarkerTable.get(userId);
            if (selected) {
                Log.i("MainActivity", "selectedMarker:" + selected);
                updateSelectedMarker(userId, userMap);
            } else {
                Log.i("MainActivity", "selectedMarker:" + selected);
                // Clearing a person removes the whole highlight layer, whichever user it showed.
                updateUnSelectedMarker();
            }
        } else if (mMarkerTable.containsKey(userId)) {
            Marker userMarker = mMarkerTable.get(userId);
            if (selected) {
                Log.i("MainActivity", "Event selectedMarker:" + selected);
                updateSelectedMarker(userId, userMarker);
            } else {
                Log.i("MainActivity", "Event selectedMarker:" + selected);
                updateUnSelectedMarker(userId, userMarker);
            }
        }
    }

    /**
     * Shows the user's card; getUserIndex decides the page.
     */
    private void moveFriendCard(String userId) {
        if (mEventAdapter != null && !isFinishing()) {
            mPager.setCurrentItem(mEventAdapter.getUserIndex(userId));
        }
    }

    /**
     * Selects an event marker: lightens the map, hides the no-location prompt, records the id and
     * centers on the marker.
     */
    private void updateSelectedMarker(final String userId, Marker userMarker) {
        if (userMarker != null) {
            mShowNoLocationDim = false;
            lightBackground();
            mNoLocationIcon.setVisibility(View.GONE);
            mNoLocationText.setVisibility(View.GONE);
            mSelectedUserId = userId;
            moveToMap(userMarker);
        }
    }

    /**
     * With a position, this lightens the map, draws the highlight at radius 65 (normal pins use
     * 50), centers the map and moves the pager to the friend's card. Without one, it dims the map
     * and, for a stored user, shows the no-location prompt whose icon asks for that friend's
     * location.
     */
    private void updateSelectedMarker(final String userId, LatLng userMap) {
        if (userMap != null) {
            mShowNoLocationDim = false;
            lightBackground();
            mNoLocationIcon.setVisibility(View.GONE);
            mNoLocationText.setVisibility(View.GONE);
            mSelectedUserId = userId;
            updateMarkerIcon(userId, userMap, 65);
            moveToMap(userMap);
            //Move friend card
            moveFriendCard(userId);
        } else {
            mShowNoLocationDim = true;
            dimBackground();
            User u = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null);
            if (u != null) {
                mNoLocationIcon.setVisibility(View.VISIBLE);
                mNoLocationText.setVisibility(View.VISIBLE);
                mNoLocationIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ManagerFactory.getSharedContext().getNetworkApiManager().locationRequest(userId, new JLResponseManagerListener<LocationRequestResponse>() {
                            @Override
                            public LocationRequestResponse parseResponse(String rawData) {
                                return MappenContextWrapper.readValue(rawData, LocationRequestResponse.class);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(LocationRequestResponse data) {
                                // "requested" only shows a toast. "current" places the returned
                                // position as a pin. "failed" shows the location's name as the
                                // message.
                                if (data != null && !TextUtils.isEmpty(data.status)) {
                                    if (data.status.equals("requested")) {
                                        Toast.makeText(ManagerFactory.getSharedContext().getAndroidContext(), "Location requested", Toast.LENGTH_LONG).show();
                                    } else if (data.status.equals("current")) {
                                        if (data.location.placemark != null) {
                                            LatLng latLng = new LatLng(data.location.placemark.lat, data.location.placemark.lon);
                                            mUserMarkerTable.put(userId, latLng);
                                            constructPeoplePins();
                                        }
                                    } else if (data.status.equals("failed")) {
                                        Toast.makeText(ManagerFactory.getSharedContext().getAndroidContext(), data.location.name, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                });
                // The no-location icon shows the friend's picture or initials.
                ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(this, u.getUserProfileSmall(), 50, u.getInitials(), mNoLocationIcon, true);
            }
        }
    }

    /**
     * Removes the highlight layer; addSelectedLayer recreates it on the next selection.
     */
    private void updateUnSelectedMarker() {
        mMapBoxMap.removeLayer("SelectedLayer");
    }

    private void updateUnSelectedMarker(String userId, Marker userMarker) {
        if (userMarker != null) {
            userMarker.hideInfoWindow();
        }
    }

    /**
     * Both overloads move the camera target without animation.
     */
    private void moveToMap(Marker userMarker) {
        if (mMapBoxMap != null) {
            mMapBoxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(userMarker.getPosition())
                    .build());
        }
    }

    private void moveToMap(LatLng userMap) {
        if (mMapBoxMap != null) {
            mMapBoxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(userMap)
                    .build());
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // The fragment reads the error code from its arguments and reports its dismissal back
        // through onDialogDismissed.
        Log.i("showErrorDialog", "showErrorDialog(): Entered...");

        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt("key_dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), getString(R.string.error_dialog));
    }

    /**
     * Code 215 opens feedback. Code 216 turns the FAB into a send button when the feedback has
     * content, or into a gray button with no listener when it does not.
     */
    private void handleFeedbackFragment(Bundle b) {
        if (null!=b) {
            int action = b.getInt("action_code");
            switch (action) {
                case 215:
                    showFeedbackFragment();
                    break;
                case 216:
                    boolean canSend = b.getBoolean("feedback_content");
                    if (canSend) {

                        mFAB.setImageResource(R.drawable.icon_send_pink);
                        mFAB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends through the feedback fragment, then closes it.
                                FeedbackFragment feedbackFragment = (FeedbackFragment)getFragment("feedback_fragment");
                                feedbackFragment.sendFeedback();
                                onBackPressed();
                            }
                        });
                    } else {
                        mFAB.setImageResource(R.drawable.ic_send_gray);
                        mFAB.setOnClickListener(null);
                    }

                    break;
            }
        }

    }

    /**
     * Code 214 closes the settings screen before logging out. Code 215 opens feedback.
     */
    private void handleSettingFragment(Bundle b) {
        if (null!=b) {
            int fragmentActionCode = b.getInt("action_code");
            switch (fragmentActionCode) {
                case 214:
                    onBackPressed();
                    doLogout();
                    break;
                case 215:
                    showFeedbackFragment();
                    break;
            }
        }

    }

    private void handleLoginFragment(Bundle b) {
        if (null!=b) {
            int loginFragmentActionCode = b.getInt("action_code");
            switch (loginFragmentActionCode) {
                case 202:
                    startSignIn();
                    break;
            }
        }
    }

    /**
     * Code 213 stores a picked address or uses it for a plan. Modes 0 to 3 are home, school, work
     * and gym, each saved with the short address, full address and place id before the picker
     * closes. Code 219 takes a plain search text.
     */
    private void handleMainFragment(Bundle b) {
        if (null!=b) {
            int mainFragmentActionCode = b.getInt("action_code");
            switch (mainFragmentActionCode) {
                case 213:
                    int addMode = b.getInt("mode");
                    switch (addMode) {
                        case 0:
                            ManagerFactory.getSharedContext().getDataManager().setHomeAddress(b.getString("address"));
                            ManagerFactory.getSharedContext().getDataManager().setFullHomeAddress(b.getString("full_address"));
                            ManagerFactory.getSharedContext().getDataManager().setHomePlaceId(b.getString("address_id"));
                            onBackPressed();
                            break;
                        case 1:
                            ManagerFactory.getSharedContext().getDataManager().setSchoolAddress(b.getString("address"));
                            ManagerFactory.getSharedContext().getDataManager().setFullSchoolAddress(b.getString("full_address"));
                            ManagerFactory.getSharedContext().getDataManager().setSchoolPlaceId(b.getString("address_id"));
                            onBackPressed();
                            break;
                        case 2:
                            ManagerFactory.getSharedContext().getDataManager().setWorkAddress(b.getString("address"));
                            ManagerFactory.getSharedContext().getDataManager().setFullWorkAddress(b.getString("full_address"));
                            ManagerFactory.getSharedContext().getDataManager().setWorkPlaceId(b.getString("address_id"));
                            onBackPressed();
                            break;
                        case 3:
                            ManagerFactory.getSharedContext().getDataManager().setGymAddress(b.getString("address"));
                            ManagerFactory.getSharedContext().getDataManager().setFullGymAddress(b.getString("full_address"));
                            ManagerFactory.getSharedContext().getDataManager().setGymPlaceId(b.getString("address_id"));
                            onBackPressed();
                            break;
                        case 4:
                        // Modes 4 and 5 are handled the same way.
                        case 5:
                            String formattedAddress = b.getString("full_address");
                            String addressName = b.getString("address");
                            String placeId = b.getString("address_id");
                            // Without a place id, the text goes straight to the open detail screen
                            // or to the create-plan screen.
                            if (TextUtils.isEmpty(placeId)) {
                                Log.d("CreatePlanTest", "handleMainFragment called select_address:"+this.isFragmentUnderneath("create_plan_fragment"));
                                if (hasFragment("event_details_fragment")) {
                                    showEventDetail(null, formattedAddress);
                                } else {
                                    showCreatePlanFragment(addressName,formattedAddress);
                                }
                            } else {
                                // With a place id, the place is fetched asynchronously. On success
                                // its address goes to the detail screen, or its name and address
                                // go to create-plan, and the buffer is released. Failures are not
                                // handled.
                                Task<PlaceBufferResponse> results = mGeoClient.getPlaceById(placeId);
                                results.addOnSuccessListener(new OnSuccessListener<PlaceBufferResponse>() {
                                    @Override
                                    public void onSuccess(PlaceBufferResponse places) {
                                        Place myPlace = places.get(0);
                                        Log.d("CreatePlanTest", "handleMainFragment called select_address name:"+myPlace.getName()+" addr:"+myPlace.getAddress());
                                        if (MainActivity.this.hasFragment("event_details_fragment")) {
                                            showEventDetail(null, (String)myPlace.getAddress());
                                        } else {
                                            showCreatePlanFragment((String)myPlace.getName(),(String)myPlace.getAddress());
                                        }
                                        places.release();
                                    }
                                });
                            }
                            break;
                    }
                    // When the detail screen lies beneath the top screen, the picker is closed
                    // too.
                    if (this.isFragmentUnderneath("event_details_fragment")) {
                        onBackPressed();
                    }
                    break;
                case 219:
                    String selectedResult = b.getString("address");
                    if (hasFragment("event_details_fragment")) {
                        showEventDetail(null, selectedResult);
                    } else {
                        showCreatePlanFragment(selectedResult, null);
                    }

                    if (this.isFragmentUnderneath("event_details_fragment")) {
                        onBackPressed();
                    }
                    break;
            }
        }

    }

    /**
     * Code 217 opens the location picker in the favorite mode for 0 home, 1 school, 2 work or 3
     * gym.
     */
    private void handleFavoriteFragment(Bundle b) {
        if (null!=b) {
            int favoriteActionCode = b.getInt("action_code");
            switch (favoriteActionCode) {
                case 217:
                    int addFavoriteMode = b.getInt("mode");
                    switch (addFavoriteMode) {
                        case 0:
                            showEventLocationFragment(EventLocationFragment.UsageMode.FAVORITE_PLACE_ADD_HOME, null);
                            break;
                        case 1:
                            showEventLocationFragment(EventLocationFragment.UsageMode.FAVORITE_PLACE_ADD_SCHOOL, null);
                            break;
                        case 2:
                            showEventLocationFragment(EventLocationFragment.UsageMode.FAVORITE_PLACE_ADD_WORK, null);
                            break;
                        case 3:
                            showEventLocationFragment(EventLocationFragment.UsageMode.FAVORITE_PLACE_ADD_GYM, null);
                            break;
                    }
                    break;
            }
        }

    }

    private void handleAddUserNameFragment(Bundle b) {
        if (null!=b) {
            int addUserNameActionCode = b.getInt("action_code");
            switch (addUserNameActionCode) {
                case 28:
                    addContact((User)b.getSerializable("user"));
                    break;
            }
        }

    }

    /**
     * Code 206 opens the photo context menu. Code 207 refreshes the header after a profile edit.
     */
    private void handleEditProfileFragment(Bundle b) {
        if (null!=b) {
            int editUserNameActionCode = b.getInt("action_code");
            switch (editUserNameActionCode) {
                case 206:
                    mMapView.showContextMenu();
                    break;
                    
                case 207:
                    this.handleProfileInfo();
                    break;
            }
        }

    }

    /**
     * Actions from add-friends: invite by SMS or email, add, ignore, add by username, share an
     * invite, or open the swiper.
     */
    private void handleAddFriendsFragment(Bundle b) {
        if (null!=b) {
            int addFriendActionCode = b.getInt("action_code");
            switch (addFriendActionCode) {
                case 23:
                    PossibleContact invitePossibleContact = (PossibleContact) b.getSerializable("possible_contact");
                    if (null != invitePossibleContact) {
                        if (null != invitePossibleContact.phone) {
                            // The invite here is the fixed invite_text resource, not the stored
                            // share template that search invites use.
                            this.sendSms(invitePossibleContact.phone, this.getString(R.string.invite_text));
                        } else if (null != invitePossibleContact.email) {
                            this.sendEmail(invitePossibleContact.email, this.getString(R.string.invite_text));
                        }
                    }
                    break;

                case 24:
                case 28:
                    User addUser = new User((PossibleContact) b.getSerializable("possible_contact"));
                    this.addContact(addUser);
                    break;
                case 25:
                    this.ignoreRequestContact(new User((PossibleContact) b.getSerializable("possible_contact")));
                    break;
                case 26:
                    AddByUserNameFragment addByUserNameFragment = new AddByUserNameFragment();
                    if (this.addFragmentBackStack(R.id.mainView, addByUserNameFragment, "add_by_username_fragment", null, false)) {
                        this.showAddByUserNameActionBar();
                    }
                    break;
                case 27:
                    this.sendInvite();
                    break;
                case 30:
                    this.launchFriendsSwiper(false, null);
                    break;
                case 227:
                    onBackPressed();
                    break;
            }
        }

    }

    /**
     * Shares an invite as plain text: the share_user_name text formatted with the user's username,
     * followed by the username once more.
     */
    private void sendInvite() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_user_name,ManagerFactory.getSharedContext().getDataManager().  getCurrentUserUserName()) + ManagerFactory.getSharedContext().getDataManager().  getCurrentUserUserName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Reverse-geocodes one result into a PlaceMark tagged by updateType. Returns null when no
     * geocoder is present, no address is found, or the lookup fails.
     */
    private PlaceMark generatePlaceMark(Location loc) {
        PlaceMark placeMark = null;
        if (Geocoder.isPresent()) {
            try {

                List<Address> address = mGeoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1); // Here 1 represent max location result to returned
                Log.d("findAddress", "address:"+(null != address ? address.size() : 0));
                if (null!=address && address.size()>0) {
                    Log.d("findAddress", "address detail:"+String.valueOf(address.get(0)));
                    placeMark = this.updateType(new PlaceMark(address.get(0), loc));

                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return placeMark;
    }

    private PlaceMark getLastPlaceMark() {
        Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        return this.generatePlaceMark(myLocation);
    }

    /**
     * Reads the last battery broadcast. registerReceiver with a null receiver returns the sticky
     * intent without registering anything. The result is level / scale; for example 45 / 100 gives
     * 0.45.
     */
    private float getBattery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = this.registerReceiver(null, ifilter);

        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A missing level and scale are both -1, which gives 1.0.
        float batteryPct = level / (float)scale;
        return batteryPct;
    }

    /**
     * Builds the owner's FRIEND card from the stored profile values, the geocoded last location
     * and the battery level, with distance 0.
     */
    private GCCData currentOwner() {
        GCCData result = new GCCData();
        User myProfile = new User();
        myProfile.userId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        myProfile.name = ManagerFactory.getSharedContext().getDataManager().getCurrentUserName();
        myProfile.userName = ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName();
        myProfile.setProfileImageUrl(ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());

        myProfile.location = new LocationWithPlacemark();
        // The placemark is null when geocoding finds nothing.
        myProfile.location.placemark = this.getLastPlaceMark();

        myProfile.location.batteryLevel = Float.toString(this.getBattery());

        Log.d("MainActivity", "showEvents add user after loop:" + myProfile.name);

        myProfile.distanceFromMe = 0.0f;

        result.type = GCCData.GCCType.FRIEND;
        result.user = myProfile;

        return result;
    }

    private EventEntity currentOwnerEvent() {
        EventEntity result = new EventEntity();
        ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        result.user = new User();
        result.user.userId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        result.user.name = ManagerFactory.getSharedContext().getDataManager().getCurrentUserName();
        result.user.userName = ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName();
        result.user.setProfileImageUrl(ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());

        result.user.location = new LocationWithPlacemark();
        result.user.location.placemark = this.getLastPlaceMark();
        result.user.location.batteryLevel = Float.toString(this.getBattery());

        Log.d("MainActivity", "showEvents add user after loop:" + result.user.name);
        result.distanceFromMe = 0.0f;

        return result;
    }

    /**
     * Keeps the map attribution above the cards: a 180 dp bottom margin while the pager is
     * visible, and 20 dp otherwise.
     */
    private void adjustMapboxAttribute() {

        if (null!=mMapBoxMap) {
            if (mPager.getVisibility() == View.VISIBLE) {
                mMapBoxMap.getUiSettings().setAttributionMargins(0,0,ViewUtil.getIntFromDp(this,20),ViewUtil.getIntFromDp(this,180));

            } else{
                mMapBoxMap.getUiSettings().setAttributionMargins(0,0,ViewUtil.getIntFromDp(this,20),ViewUtil.getIntFromDp(this,20));

            }
        }
    }

    /**
     * Adds a FRIEND_ON_MAPPEN card unless the adapter already has one.
     */
    private void addFriendOnMapToCard(User user) {
        if (null!=user) {
            Log.d("EventPager", "addFriendOnMapToCard:"+user);
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND_ON_MAPPEN;

            if (null!=mEventAdapter && !this.isFinishing()) {
                if (!mEventAdapter.hasFriendOnMappen()) {
                    mEventAdapter.updateEvent(point);
                }
            }
        }
    }

    /**
     * Adds a FRIEND_REQUEST card unless one already exists. With jump, the pager moves to the
     * request card, even to one that already existed.
     */
    private void addFriendRequestToCard(User user, boolean jump) {
        if (null!=user) {
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND_REQUEST;

            if (null!=mEventAdapter && !this.isFinishing()) {
                if (!mEventAdapter.hasFriendRequest()) {
                    mEventAdapter.updateEvent(point);
                }
                if (jump) {
                    // A negative index means that no request card was found.
                    int index = mEventAdapter.findFriendRequestPageIndex();
                    if (index>=0) {
                        this.mPager.setCurrentItem(index);
                    }
                }
            }
        }
    }

    private void addFriendSwiperToCard() {
        GCCData point = new GCCData();
        point.type = GCCData.GCCType.FRIEND_SWIPER;

        if (null!=mEventAdapter && !this.isFinishing()) {
            if (!mEventAdapter.hasFriendSwiper()) {
                mEventAdapter.updateEvent(point);
            }
        }
    }

    /**
     * Passes a FRIEND card to the adapter on every call. The distance is measured from the stored
     * last location to the user's placemark, or is Double.MAX_VALUE when there is none. This
     * writes distanceFromMe on the User passed in.
     */
    private void addFriendToCard(User user) {
        if (null!=user) {
            Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND;
            if (null != user.location && null != user.location.placemark) {
                // MapUtil.distance takes both latitudes first, then both longitudes, then two
                // zeros.
                point.user.distanceFromMe = MapUtil.distance(myLocation.getLatitude(), user.location.placemark.lat, myLocation.getLongitude(), user.location.placemark.lon, 0, 0);
            } else {
                point.user.distanceFromMe = Double.MAX_VALUE;
            }
            if (null != mEventAdapter && !this.isFinishing()) {
                mEventAdapter.updateEvent(point);
            }
        }
    }

    /**
     * Builds the card list: the owner, one card per friend with its distance, and the first stored
     * friend request, sorted by GCCData's natural order. The first call creates the adapter and
     * the page listener; later calls rebuild through updateEventAdapter. updateGCC then adds the
     * plan, issue and suggestion cards.
     */
    private void initFriendsSlider(List<User> users, List<EventEntity> events, boolean force) {
        Log.d("MainActivity", "initFriendsSlider");
        if (!this.isDestroyed()) {
            mPager.setVisibility(View.VISIBLE);
            this.adjustMapboxAttribute();
            List<GCCData> data = new ArrayList<GCCData>();
            data.add(this.currentOwner());

            Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();

            for (User user : users) {
                GCCData point = new GCCData();
                Log.d("MainActivity", "initFriendsSlider loop :" + user);
                point.user = user;

                if (null != user.location && null != user.location.placemark) {
                    user.distanceFromMe = MapUtil.distance(myLocation.getLatitude(), user.location.placemark.lat, myLocation.getLongitude(), user.location.placemark.lon, 0, 0);
                } else {
                    user.distanceFromMe = Double.MAX_VALUE;
                }
                point.type = GCCData.GCCType.FRIEND;
                data.add(point);
            }

            List<PossibleContact> requests = ManagerFactory.getSharedContext().getPossibleContactManager().getAllFriendRequests();
            if (requests.size()>0) {
                GCCData point = new GCCData();
                point.type = GCCData.GCCType.FRIEND_REQUEST;
                point.user = new User(requests.get(0));
                data.add(point);
            }

            Log.d("MainActivity", "initFriendsSlider size :" + data.size());
            Collections.sort(data);


            if (null == mEventAdapter) {
                mEventAdapter = new EventsSliderAdapter(
                        this.getFragmentManager(), this, data);
                mPager.setAdapter(mEventAdapter);

                // 14dp side padding so the neighbouring cards peek in
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

                mPager.setClipToPadding(false);

                mPager.setPadding(px,0,px,0);
                mPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d("MainActivity", "onPageSelected setting fragment:" + position + " to visble");
                        Log.d("MainActivity", "onPageSelected setting fragment count:" + mEventAdapter.getCount() + " event:" + mEventAdapter.getGCC(position).user);
                        // A FRIEND card selects that friend (a friend with no pin gets the
                        // no-location prompt) and records the page for findNextItemIndex. A
                        // HAPPENING_PLAN card selects its event marker. Other cards change
                        // nothing.
                        if (position < mEventAdapter.getCount()) {
                            if (null != mEventAdapter.getGCC(position)) {
                                GCCData gcc = mEventAdapter.getGCC(position);
                                if (gcc.type == GCCData.GCCType.FRIEND && null!=gcc.user) {
                                    Log.d("MainActivity", "onPageSelected setting fragment:" + mSelectedUserId + " to not selected");
                                    selectedMarker(mSelectedUserId, false);
                                    updateUnSelectedMarker();
                                    updateSelectedMarker(gcc.user.userId, mUserMarkerTable.get(gcc.user.userId));
                                    Log.d("MainActivity", "onPageSelected setting fragment:" + gcc.user.name + " to visble");
                                    mSelectedUserId = gcc.user.userId;
                                    mPagerIndex = position;

                                } else if (gcc.type== GCCData.GCCType.HAPPENING_PLAN && null!=gcc.event) {
                                    Marker marker = (Marker)mMarkerTable.get(gcc.event.eventId);
                                    updateUnSelectedMarker();
                                    selectedMarker(mSelectedUserId, false);
                                    selectedMarker(gcc.event.eventId, true);
                                }
                            }

                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            } else {
                this.updateEventAdapter(data);
            }
            this.updateGCC(events, force);
        }
    }

    // Update view for new events
    private void updateGCC(final List<EventEntity> events, final boolean firstTime)
    {
            // Posted 300 ms later, after the adapter swap that updateEventAdapter posts at once,
            // so these cards go into the current adapter. It adds the latest plan card when there
            // are plans, then the GPS and notification issue cards, then the contact suggestions:
            // from the network on the first run or when allowed, otherwise from the stored flag.
            Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(events.size() > 0)
                        updateEventsGCC(events);

                    checkGPSSetting();
                    checkNotification(MainActivity.this);
                    if(firstTime || ManagerFactory.getSharedContext().getDataManager().IsPossibleContactAllow())
                        getPossibleContacts();
                    else
                        getLocalPossibleContacts();
                }
            };

             handler.postDelayed(runnable, 300);


    }

    /**
     * Opens the messaging app at the sms: URI with the text in sms_body.
     */
    private void sendSms(String phoneNum, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" +  phoneNum ));
        sendIntent.putExtra("sms_body", message);
        startActivity(sendIntent);
    }

    /**
     * EXTRA_EMAIL must be an array, so the single address is wrapped in one.
     */
    private void sendEmail(String email, String message) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_TEXT , message);
        startActivity(i);
    }

    /// Action based on the bundle contents

    private void handleEnterPhoneNumberFragment(Bundle bundle) {
        if(bundle != null)
        {
            // Code 21 moves on to pin validation with the same bundle, and 20 goes back. A missing
            // code reads as 0 and does nothing.
            int actionCode = bundle.getInt("action_code", 0);
            switch (actionCode)
            {
                // next
                case 21:
                    goToValidatePin(bundle);
                    break;

                // back
                case 20:
                    onBackPressed();
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Code 22 with an existing user stores the plan phrases, switches to the logged-in UI and
     * closes three screens. A new user goes on to the name screen instead.
     */
    private void handleValidatePinFragment(Bundle bundle) {
        if(bundle != null)
        {
            int actionCode = bundle.getInt("action_code", 0);
            switch (actionCode)
            {
                // finish
                case 22:

                    boolean isUserExist = bundle.getBoolean("user", false);

                        if (isUserExist) {
                            LoginResponse data = (LoginResponse) bundle.getSerializable("user_data");
                            handlePlanSuggestions(data.recent, data.phrases);
                            postLoginView();
                            onBackPressed();
                            onBackPressed();
                            onBackPressed();

                        } else {
                            showEnterNameFragment(bundle);
                        }
                    break;

                // back
                case 20:
                    onBackPressed();
                    break;


                default:
                    break;
            }
        }

    }

    /**
     * Code 205 closes four screens, switches to the logged-in UI, marks the user as first-time and
     * stores the phrases. The firstTimeUser setting makes updateEventsGCC show the latest plan
     * card even when that plan is not happening; showEventDetail clears it.
     */
    private void handleEnterNameFragment(Bundle bundle) {
        if(bundle != null)
        {
            int actionCode = bundle.getInt("action_code", 0);
            switch (actionCode)
            {
                // user created
                case 205:
                    Log.d("handleEnterNameFragment", "finish create user userId:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
                    Log.d("handleEnterNameFragment", "finish create user user name:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
                    Log.d("handleEnterNameFragment", "finish create user userName:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
                    Log.d("handleEnterNameFragment", "finish create user user profile:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());
                    Log.d("handleEnterNameFragment", "finish create user login:" + ManagerFactory.getSharedContext().getDataManager().isLoggedIn());

                    onBackPressed();
                    onBackPressed();
                    onBackPressed();
                    onBackPressed();

                    postLoginView();

                    UserCreateResponse data = (UserCreateResponse) bundle.getSerializable("user_data");

                    ManagerFactory.getSharedContext().getDataManager().saveSetting("firstTimeUser", "true");

                    handlePlanSuggestions(data.recent, data.phrases);

                    break;

                // back
                case 20:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }

    }

    ///Actionbar Related functions


    private void lightBackground() {
        // The map is usable again. mNoLocationMode is the flag that onMapClick checks.
        mMainContainer.setBackgroundResource(R.color.transparent);
        mNoLocationMode = false;
        mMapBoxMap.getUiSettings().setAllGesturesEnabled(true);
    }

    /**
     * Darkens the overlay and turns off map gestures while a friend without a location is
     * selected.
     */
    private void dimBackground() {

        mMainContainer.setBackgroundResource(R.color.darker_black_translucent);
        mNoLocationMode = true;
        mMapBoxMap.getUiSettings().setAllGesturesEnabled(false);


    }

    /**
     * Starts sign-in with the phone number screen and zooms in one step.
     */
    private void startSignIn() {
        int[] animIds = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        addFragmentBackStack(R.id.mainView, new EnterPhoneNumberFragment(), "enter_phone_number_fragment", animIds, false);
        zoomMapForLogin();
    }

    private void showEnterNameFragment(Bundle bundle) {
        int[] animIds = {R.animator.slide_in_right, R.animator.slide_out_to_right};

        EnterNameFragment enterNameFragment = new EnterNameFragment();
        enterNameFragment.setArguments(bundle);
        addFragmentBackStack(R.id.mainView, enterNameFragment, "enter_name_fragment", animIds, false);
        zoomMapForLogin();
    }

    private void goToValidatePin(Bundle bundle) {
        int[] animIds = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        ValidatePinFragment validatePinFragment = new ValidatePinFragment();
        validatePinFragment.setArguments(bundle);
        addFragmentBackStack(R.id.mainView, validatePinFragment, "validate_pin_fragment", animIds, false);
        zoomMapForLogin();
    }

    /*
    * Set left icon to X
    * Title to Add by Username
    * */
    private void showAddByUserNameActionBar() {
        // The action bar helpers clear the menu before setting the title. The ones that show a
        // search item inflate add_friends_menu afterwards, which needs mMenuInflater to be set
        // already.
        cleanUpMenu();
        mAppBar.setLeftText(getString(R.string.add_by_username));
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});

    }

    private void showAddFriendsActionBar() {
        cleanUpMenu();
        mAppBar.setLeftText(R.string.add_friends);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
        mMenuInflater.inflate(R.menu.add_friends_menu,mMenu);
    }

    private void showPlanSettingActionBar()
    {
        cleanUpMenu();
        mAppBar.setLeftText(R.string.settings);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    private void showWhoIsGoingActionBar()
    {
        cleanUpMenu();
        mAppBar.setLeftText(R.string.who_is_going);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    private void showCheersActionBar(int cheers)
    {
        cleanUpMenu();
        mAppBar.setLeftText(getString(R.string.cheers) + " (" + cheers + ")");
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    private void showAddFriendsToEventActionBar()
    {
        cleanUpMenu();
        mAppBar.setLeftText(R.string.add_people);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
        mMenuInflater.inflate(R.menu.add_friends_menu,mMenu);
    }

    private void showCheerListActionBar(int cheers) {
        cleanUpMenu();
        mAppBar.setLeftText(getString(R.string.cheers) + " (" + String.valueOf(cheers) + ")");
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    private void showEventCommentActionBar(EventEntity eventEntity) {
        cleanUpMenu();
        mAppBar.setLeftText(eventEntity.name);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    private void showHidePlanActionBar()
    {
        cleanUpMenu();
        mAppBar.setLeftText(R.string.hide_plan_form);
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
        mMenuInflater.inflate(R.menu.add_friends_menu,mMenu);
    }

    private void showFavoriteActionBar()
    {
        cleanUpMenu();
        mAppBar.setLeftText(getString(R.string.favorite_places));
        mAppBar.setLeftImageView(R.drawable.icon_x_white);
        mAppBar.setLeftIconListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
    }

    /**
     * Opens create-plan with the given bundle through addFragmentBackStackNoHidden, then hides the
     * keyboard and the action bar when the screen was shown.
     */
    public void showSuggestCreatePlan(Bundle bundle)
    {

            int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
            CreatePlanFragment fragment = new CreatePlanFragment();

            fragment.setArguments(bundle);

            boolean shown = addFragmentBackStackNoHidden(R.id.mainView, fragment, "create_plan_fragment", animation,false);


            if(shown)
            {
                hideSoftwareKeyboard();
                getSupportActionBar().hide();

                mDrawer.closeDrawer(GravityCompat.START);
            }

    }

    /**
     * If a create-plan screen sits underneath, the name and address are set on it and the top
     * screen is closed to return to it. Otherwise a new one is pushed, except when an address is
     * given with a detail screen underneath: then the address goes to the detail screen and
     * nothing is pushed.
     */
    public void showCreatePlanFragment(String name, String address) {

        if (isFragmentUnderneath("create_plan_fragment")) {

            if (!TextUtils.isEmpty(name))
                ((CreatePlanFragment) getFragment("create_plan_fragment")).setName(name);

            if (!TextUtils.isEmpty(address))
                ((CreatePlanFragment) getFragment("create_plan_fragment")).setAddress(address);


            onBackPressed();

            getSupportActionBar().hide();
        } else {
            int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
            CreatePlanFragment fragment = new CreatePlanFragment();
            Bundle bundle = new Bundle();

            Log.d("CreatePlanTest", "showCreatePlanFragment name:" + name + "// address :" + address);
            if (!TextUtils.isEmpty(name)) {
                bundle.putString("name", name);

            }

            if (!TextUtils.isEmpty(address)) {
                bundle.putString("address", address);


                if (isFragmentUnderneath("event_details_fragment")) {
                    ((EventDetailFragment) getFragment("event_details_fragment")).setAddress(address);
                    return;
                }

            }

            fragment.setArguments(bundle);



            boolean shown = addFragmentBackStack(R.id.mainView, fragment, "create_plan_fragment", null, false);
            if (shown) {
                hideSoftwareKeyboard();
                getSupportActionBar().hide();
                mDrawer.closeDrawer(GravityCompat.START);
            }
        }

    }

    public void showAddFriendsFragment() {
        Log.d("locationOnResume", "showAddFriendsFragment");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};

        AddFriendsFragment fragment = new AddFriendsFragment();
        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "add_friends_fragment", null, false);

        if(shown) {

                getSupportActionBar().show();

                showAddFriendsActionBar();
                mDrawer.closeDrawer(GravityCompat.START);

        }
    }

    /**
     * Builds the add-people screen's arguments, leaving out empty values and a friendsOnly of -1.
     * An address given with a detail screen underneath goes to that screen, and nothing is pushed.
     */
    public   void showAddFriendsToEventFragment(String name, String address, String id, String[] userIds, String[] blockedIds, int friendsOnly)
    {

        Log.d("locationOnResume", "showAddFriendsToEventFragment name:" + name +" addr:" + address);
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};

        AddFriendsToEventFragment fragment = new AddFriendsToEventFragment();
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(name)) {
            bundle.putString("name", name);
        }

        if (!TextUtils.isEmpty(address)) {
            bundle.putString("address", address);

            if (isFragmentUnderneath("event_details_fragment")) {
                ((EventDetailFragment) getFragment("event_details_fragment")).setAddress(address);
                return;
            }

        }


        if (!TextUtils.isEmpty(id))
            bundle.putSerializable("event_id", id);


        if (userIds != null) {
            bundle.putSerializable("user_ids", userIds);
        }

        if (blockedIds != null)
            bundle.putSerializable("blocked_ids", blockedIds);


        if (friendsOnly != -1) {
            bundle.putInt("friends_only", friendsOnly);
        }

        fragment.setArguments(bundle);



        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "add_friends_to_event_fragment", null, false);
        if(shown)
        {
            hideSoftwareKeyboard();
            getSupportActionBar().show();
            showAddFriendsToEventActionBar();
            mDrawer.closeDrawer(GravityCompat.START);

        }

    }

    /**
     * Seeds the hide list. With add-people on top it takes that screen's hidden users; with plan
     * settings on top it uses the given bundle; otherwise the list opens with no arguments.
     */
    public void showHideFriendsFragment(Bundle bundle)
    {

        Log.d("locationOnResume", "showHideFriendsFragment");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};

        HidePlanFragment fragment = new HidePlanFragment();
        if(isFragmentOnTop("add_friends_to_event_fragment")) {
            bundle = new Bundle();
            bundle.putSerializable("selected_ids", ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getHiddenUsers());
            fragment.setArguments(bundle);
        }
        else
        {

            if(isFragmentOnTop("plan_setting_fragment"))
            {

                if(bundle != null)
                {

                    fragment.setArguments(bundle);
                }
            }



        }

        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "hide_plan_fragment", null, false);
        if(shown)
        {
            getSupportActionBar().show();
            showHidePlanActionBar();
            mDrawer.closeDrawer(GravityCompat.START);


        }
    }

    /**
     * Opens the location picker in the given mode, with the event when one is given, and hides the
     * pager. onBackPressed shows the pager again when this screen closes.
     */
    public void showEventLocationFragment(EventLocationFragment.UsageMode mode, EventEntity eventEntity)
    {
        Log.d("MainActivity","showEventLocationFragment");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};

        EventLocationFragment fragment = EventLocationFragment.newInstance(mode);

        if(eventEntity != null)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("event", eventEntity);
            fragment.setArguments(bundle);
        }

        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "event_location_fragment", null, false);

        if(shown)
        {
            mPager.setVisibility(View.GONE);
            adjustMapboxAttribute();

            getSupportActionBar().hide();

            mDrawer.closeDrawer(GravityCompat.START);

        }

    }

    /**
     * Opens the cheer list and shows the action bar. Its title is set later by action 238.
     */
    public void showCheerListFragment() {


        Log.d("showCheerList", "launch cheer list");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        CheerListFragment fragment = new CheerListFragment();

        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "cheer_list_fragment", null, false);
        if(shown) {

            getSupportActionBar().show();
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Undoes the feedback screen's changes to the app bar title and the FAB.
     */
    private void backFromFeedback() {
        mAppBar.setLeftText(R.string.setting);
        mFAB.hide();

    }

    /**
     * Opens the comment screen with the event name as its title.
     */
    public void showEventCommentsFragment(EventEntity eventEntity, ArrayList<Comment> comments)
    {

        Log.d("locationOnResume", "showEventCommentsFragment");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        EnterCommentFragment fragment = EnterCommentFragment.newInstance(eventEntity, comments);
        boolean shown = addFragmentBackStack(R.id.mainView, fragment, "event_comments_fragment", null, false);

        if(shown) {
            getSupportActionBar().show();
            showEventCommentActionBar(eventEntity);
            mDrawer.closeDrawer(GravityCompat.START);
        }

    }

    // Utilities


    private void cleanUpMenu() {
        // mMenu is null until onCreateOptionsMenu has run.
        if (mMenu!= null) {
            mMenu.clear();
        }
    }

    private void handleSyncRequestUsers(String[] ids)
    {

    }

    private void handlePlanSuggestions(PlanSuggestion[] recent, PlanPhrases phrase) {
        // Each insert replaces the whole phrase table, so the popular phrases are stored together
        // with the recent ones.
        ArrayList<Phrase> phrases = new ArrayList<>();
        // Recent suggestions are stored with type 0 and popular ones with type 1.
        if (recent != null) {
            for (int i = 0; i < recent.length; i++) {
                phrases.add(Phrase.fromPlanSuggestion(recent[i], 0));
            }
            ManagerFactory.getSharedContext().getPhraseManager().insertPhrase(phrases);
        }
        if (phrase != null) {
            // The plan hint on the address bar follows the stored plan phrase.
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

            for (int i = 0; i < phrase.popular.length; i++) {
                phrases.add(Phrase.fromPlanSuggestion(phrase.popular[i], 1));
            }
            ManagerFactory.getSharedContext().getPhraseManager().insertPhrase(phrases);


        }
        Log.d("planSuggestion", "shares:" + ManagerFactory.getSharedContext().getDataManager().getShare());
        Log.d("planSuggestion", "shares swiperYes:" + ManagerFactory.getSharedContext().getDataManager().getSetting("swiperYes"));
        Log.d("planSuggestion", "shares swiperNo:" + ManagerFactory.getSharedContext().getDataManager().getSetting("swiperNo"));
        // When the user is logged in and canLaunchSwiper allows it, the swiper opens (only if
        // contacts exist) and the launch time is stored.
        if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            if (ManagerFactory.getSharedContext().getDataManager().canLaunchSwiper()) {
                launchFriendsSwiper(true, null);
                ManagerFactory.getSharedContext().getDataManager().setLaunchSwiperTime();
            }
        }
    }

    /**
     * Flags an event as having an update when it is not stored yet.
     */
    private void updateEventUpdate(String eventId) {

        if (ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(eventId) == null) {
            ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);
        }
    }

    /**
     * Updates the stored score and the header only when the new score differs as an integer value.
     * Both the new and the stored score must parse as integers.
     */
    private void updateUserScore(String score) {
        if (score != null && !TextUtils.isEmpty(score) && mUserName != null) {
            if (!Integer.valueOf(score).equals(Integer.valueOf(ManagerFactory.getSharedContext().getDataManager().getCurrentUserScore()))) {
                ManagerFactory.getSharedContext().getDataManager().setCurrentUserScore(score);
                mUserName.setText("@" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName() + " | " + ManagerFactory.getSharedContext().getDataManager().getCurrentUserScore());
            }
        }
    }

    /**
     * Requests location/onResume only when the map is ready, the user is logged in and the user is
     * not invisible. Errors are ignored, and firstTime is passed on to processOnResume.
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

                                MainActivity.this.processOnResume(data, firstTime);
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
     * Keeps the events whose iAmGoing is 1.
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

    /**
     * Picks the plan with the greatest startTime; ties keep the first, so start times 100, 300 and
     * 200 give 300. It becomes a HAPPENING_PLAN card if it is happening, or in any case for a
     * first-time user. No card is added when an imminent plan card already exists. events must not
     * be empty.
     */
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
            if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getSetting("firstTimeUser"))) {
                data.event = latestEvent;
                data.type = GCCData.GCCType.HAPPENING_PLAN;
            }else if (latestEvent.isHappening()) {
                data.event = latestEvent;
                data.type = GCCData.GCCType.HAPPENING_PLAN;
            }

            if (!mEventAdapter.hasImminentPlan() && data.event != null) {
                mEventAdapter.updateEvent(data);
            }
        }
    }

    /**
     * Clears the first-time flag. If a detail screen exists anywhere in the stack, only its
     * address is updated and the event is not used. Otherwise a new detail screen is pushed,
     * tagged suggested_event_fragment when isSponsored is not -1.
     */
    private void showEventDetail(EventEntity event, String address) {
        ManagerFactory.getSharedContext().getDataManager().clearSetting("firstTimeUser");
        if (this.hasFragment("event_details_fragment")) {
            if (!TextUtils.isEmpty(address))
                ((EventDetailFragment) this.getFragment("event_details_fragment")).setAddress(address);
            this.getSupportActionBar().hide();
        } else {
            int[] animations = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
            EventDetailFragment fragment = EventDetailFragment.newInstance(event);
            if (addFragmentBackStack(R.id.mainView, fragment, event.isSponsored != -1 ? "suggested_event_fragment" : "event_details_fragment", null, false)) {
            }
        }
    }

    /**
     * Applies a friend's location message. With a placemark, the friend's card and pin are updated
     * and, when centerMap is set, the friend is selected. Without one, status 1 removes an
     * existing pin.
     */
    private void onEventHandle(final LocationUpdateMessage locationUpdateMessage) {
        Log.d("locationOnResume", "onEventHandle:location Update");

        final String userId = locationUpdateMessage.userId;
        // A message without a location changes nothing.
        if (locationUpdateMessage.location != null) {
            // Updates for users not yet stored locally are ignored.
            User userLocation = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null);
            if (userLocation == null) {
                return;
            }
            userLocation.location = locationUpdateMessage.location;
            mUsersLocation.put(userId, userLocation);
            if (locationUpdateMessage.location.placemark != null) {
                addFriendToCard(userLocation);
                LatLng l = new LatLng(locationUpdateMessage.location.placemark.lat
                        , locationUpdateMessage.location.placemark.lon);
                updateLocation(userId, l, false);
                if (locationUpdateMessage.centerMap) {
                    updateUnSelectedMarker();
                    updateSelectedMarker(userLocation.userId, mUserMarkerTable.get(userLocation.userId));
                }
            } else {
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
     * Shows the info bar with the message, the user's picture or no picture, a click handler for
     * the bar and a close button.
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

    /**
     * Handles a new plan. It announces the plan when another stored user owns it, saves the plan
     * and places its marker. If the plan's parent suggestion has a marker, the parent and child
     * ids are recorded in the blocked suggestion list and the parent marker is removed. The plan's
     * placemark must not be null.
     */
    private void onEventHandle(final NewEventMessage message) {
        Log.e("onEventHandle", "New EventMessage received");
        Log.e("onEventHandle", "New EventMessage received: creater:" + message.p.ownerUserId);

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

        if (message.p.eventId != null) {
            // eventParentId names the suggestion this plan came from; that suggestion's marker is
            // removed.
            if (mMarkerTable.keySet().contains(message.p.eventParentId)) {
                ManagerFactory.getSharedContext().getDataManager().insertBlockedSuggestedList(message.p.eventParentId, message.p.eventId);
                mMapBoxMap.removeMarker(mMarkerTable.get(message.p.eventParentId));
            }
        }
        createEventMarker(message.p, new LatLng(message.p.placemark.lat, message.p.placemark.lon));

    }

    /**
     * Applies the device's own location fix once the map is ready.
     */
    private void onEventHandle(final Coordinate coordinate) {
        Log.e("LocationService", "New Location received");


        if (mMapView != null && mMapBoxMap != null) {
            if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
                // Sharing is sent only for a logged-in user, but the local position and own pin
                // update whether or not the user is logged in. The address lookup blocks, so it
                // runs off the main thread, one fix after another.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        locationShare(generatePlaceMark(coordinate.location));
                    }
                });
            }
            // The own pin moves to the new fix, although updateLocation still ignores it while the
            // user is logged out.
            mMyCurrentLocation = new LatLng(coordinate.location.getLatitude(), coordinate.location.getLongitude());

            updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), mMyCurrentLocation, false);
        }
    }

    /**
     * Stores the sender as a possible contact with a received invitation and shows the request
     * card, jumping to it.
     */
    private void onEventHandle(FriendRequestMessage friendRequestMessage) {
        PossibleContact pc = new PossibleContact(friendRequestMessage.user);
        pc.invitationReceived = 1;
        ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(pc);
        updateFriendRequestToCard(friendRequestMessage.user, true);
    }

    /**
     * Adds a request card only if the adapter exists and has none yet.
     */
    private void updateFriendRequestToCard(User user, boolean shouldJump) {
        if (mEventAdapter != null && !mEventAdapter.hasFriendRequest())
            //No FriendRequest yet.
            if (!this.isFinishing()) {
                addFriendRequestToCard(user, shouldJump);
            }

    }

    /**
     * Adds a FRIEND_ON_MAPPEN card only if the adapter exists and has none yet.
     */
    private void updateFriendsOnMapToCard(User user) {
        if (mEventAdapter != null && !mEventAdapter.hasFriendOnMappen())
            //No FriendsOnMappen yet.
            if (!this.isFinishing()) {
                addFriendOnMapToCard(user);
            }
    }

    /**
     * Adds the swiper card only if the adapter exists and has none yet.
     */
    private void updateFriendSwiperToCard() {
        if (mEventAdapter != null && !mEventAdapter.hasFriendSwiper())
            //No FriendSwiper yet.
            if (!this.isFinishing()) {
                addFriendSwiperToCard();
            }
    }

    /**
     * Places the own pin at the current position and centers there at the given zoom. Nothing
     * happens without a position.
     */
    private void moveToCurrentLocation(int zoomlevel) {
        if (mMyCurrentLocation != null) {
            updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), mMyCurrentLocation, false);
            moveToCenter(mMyCurrentLocation.getLatitude(), mMyCurrentLocation.getLongitude(), zoomlevel);
        }
    }

    private void moveToCenter(double lat, double lng, double zoomLevel) {
        // A negative zoom level keeps the current zoom
        double zoom = zoomLevel < 0 ? mMapBoxMap.getCameraPosition().zoom : zoomLevel;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))   // Sets the new camera position
                .zoom(zoom)                 // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder

        // setCameraPosition jumps to the new position without animation.
        mMapBoxMap.setCameraPosition(cameraPosition);
    }

    /**
     * Non-cancelable spinner dialog titled with R.string.wait.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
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

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Builds the Play Services error dialog for the code in the arguments, using
         * GOOGLE_API_REQUEST_RESOLVE_ERROR as the request code.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int errorCode = args.getInt("key_dialog_error");
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), errorCode, GOOGLE_API_REQUEST_RESOLVE_ERROR);
        }

        /**
         * Tells the activity that the dialog is gone, so a later connection failure can start a
         * resolution again. The host activity must be a MainActivity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((MainActivity) getActivity()).onDialogDismissed();
        }
    }
}
