package mappen.android.juxtalab.com.mappen.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Places;
import com.ixsatro.android.commonlibrary.util.FileUtil;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.AddByUserNameFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventLocationFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.hydra.MQTTCallbackHandler;
import mappen.android.juxtalab.com.mappen.models.RefreshProfileEvent;
import mappen.android.juxtalab.com.mappen.models.event.Event;
import mappen.android.juxtalab.com.mappen.models.event.SuggestedEvents;
import mappen.android.juxtalab.com.mappen.models.location.LocationOnResume;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.receivers.UploadResultReceiver;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.views.InvisibleIndicator;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MappenActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		GoogleApiClient.OnConnectionFailedListener,
		FragmentInteractionListener, View.OnClickListener, ZoomScrollView.ScrollListener {
    private ViewPager mPager;
    private EventsSliderAdapter mEventAdapter = null;
	private CoordinatorLayout mMainView;

    private boolean mShowNoLocationDim = false;

    private LatLng mMyCurrentLocation;
    private ImageButton mMyLocation;
    private ImageView mNoLocationIcon;
    private TextView mNoLocationText;
    private DrawerLayout mDrawer;
    private ImageView mDrawerMenu;
    private File mPictureFile;
    private JLAppBarLayout mAppBar;
    private ConstraintLayout mMainContainer;
    private JLTextView mAddress;
    private LinearLayout mPlanContainer;
    private InvisibleIndicator mInvisibleIndicator;
    private String mDeepLinkEventId;
    private FirebaseJobDispatcher mDispatcher;
    private HashMap<Marker, EventEntity> mEventTable;
    private FloatingActionButton mFAB;
    private GeoDataClient mGeoClient;
    private Geocoder mGeoCoder;
    private ViewStub mInfoBox;
    private HashMap<String, Marker> mMarkerTable;
    private ProgressBar mProgressBar;
    private UploadResultReceiver mReceiver;
    private HashMap<String, LatLng> mUserMarkerTable;
    private HashMap<String, User> mUsersLocation;

    private Dialog mProgressDialog;

    /**
     * Chooses which card the friend slider shows and queues the first pending friend request as
     * its own card.
     */
    private void generateFriendSwiperGCC(List<PossibleContact> contacts) {
        Log.d("generateFriendSwiperGCC", "contacts: " + contacts.size());
        List<PossibleContact> filteredDC = new ArrayList<>();
        List<PossibleContact> friendRequest = new ArrayList<>();
        for (PossibleContact contact : contacts) {
            Log.d("filterContact", "user: " + contact);
			// A contact is a random-pick candidate only when it is a reverse contact and
			// invitations have not been both sent and received.
			if (!(contact.invitationReceived == 1 && contact.invitationSent == 1)) {
                if (contact.isReverseDc == 1) {
                    filteredDC.add(contact);
                }
			}
            // Any received invitation counts as a request, even when one was also sent.
            if (contact.invitationReceived == 1) {
                friendRequest.add(contact);
            }
        }
        // The swiper cards only appear while the user has 15 friends or fewer; otherwise any
        // existing swiper card is removed.
        if (filteredDC.size() > 0 && ManagerFactory.getSharedContext().getUserManager().getFriends().size() <= 15) {
            // Picks a pseudo-random candidate. The 0..99 value is reduced modulo the list size, so
            // 3 candidates give an index of 0, 1 or 2. The size is at least 1 here, so there is no
            // division by zero.
            int index =  (int) (Math.random() * 100) % filteredDC.size();
            Log.d("getPossibleContact",
                    "total:" + filteredDC.size() + " " + index + " get Reverse contact:" + new User(filteredDC.get(index)));
            updateFriendsOnMapToCard(new User(filteredDC.get(index)));
        } else if (contacts.size() > 0 && ManagerFactory.getSharedContext().getUserManager().getFriends().size() <= 15) {
            updateFriendSwiperToCard();
        } else {
            if (mEventAdapter.hasFriendSwiper()) {
                mEventAdapter.removeFriendSwiper();
            }
        }

        // Only the first received request becomes a card; the rest wait for a later call.
        if (friendRequest.size() > 0) {
            updateFriendRequestToCard(new User(friendRequest.get(0)), false);
        }
    }

	/**
	 * Moves the pager to the card found by findGCC, if there is one.
	 */
	private void nextCard() {
		if (null != mEventAdapter && null != mPager) {
            // Posting to the handler runs the lookup after the current main-thread work, so
            // adapter changes made just before this call are already applied.
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    int index = mEventAdapter.findGCC();
                    Log.d("nextCard", "index:" + index);
                    // A negative index means no such card exists, so the pager stays where it is.
                    if (index >= 0) {
                        mPager.setCurrentItem(index);
                    }
                }
            };
            Handler handler = new Handler();
            handler.post(runner);
        }
    }

	/**
	 * A null response or null contact list is ignored without writing anything.
	 */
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
	 * Applies the on-resume location payload: sync requests, score, plan suggestions, event
	 * markers, user pins and the friend slider.
	 */
	private void possessOnResume(final LocationOnResume data, final boolean firstTime) {
		// Connects even when data is null, so the message channel is opened on every resume.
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
					// The work is posted and can run after the activity is gone. This check keeps
					// it from touching views or markers of a destroyed activity.
					if (!isDestroyed()) {
						if (data != null) {
							if (data.syncRequestUserIds != null && data.syncRequestUserIds.length > 0) {
								handleSyncRequestUsers(data.syncRequestUserIds);
							}
							updateUserScore(data.score);
							handlePlanSuggestions(data.recent, data.phrases);
							// The array is sized to the full event list and filled in order by i,
							// so each event's slot matches its position in the payload.
							EventEntity[] events = new EventEntity[data.events.length];
							if (data.events != null && data.events.length > 0) {
								int i = 0;
								for (Event event : data.events) {
									Log.d("locationOnResume", "event name:" + event.name);
									Log.d("locationOnResume", "event id:" + event.eventId);
									updateEventUpdate(event.eventId);
									EventEntity eventEntity = event.toEventEntity();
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
									// A pending deep-link event opens once, on its first match.
									// Clearing the id stops a later event or suggestion with the
									// same id from opening the detail again.
									if (!TextUtils.isEmpty(mDeepLinkEventId)
											&& mDeepLinkEventId.equals(eventEntity.encodeEvenId())) {
										showEventDetail(eventEntity, null);
										mDeepLinkEventId = null;
									}
								}
								// Events are stored in one batch after all markers are created.
								ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlansNoUpdate(events);
							}
							HashMap<String, String> map = ManagerFactory.getSharedContext().getDataManager()
									.getBlockedSuggestedList();
							// The blocked list is checked against the map's values, not its keys.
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
							// The user pin table is filled before constructPeoplePins runs below.
							if (data.users != null) {
								for (User user : data.users) {
									if (user.location != null && user.location.placemark != null) {
										LatLng l = new LatLng(user.location.placemark.lat, user.location.placemark.lon);
										mUserMarkerTable.put(user.userId, l);
									}
								}
								// Friends are picked by the isContact flag from the payload,
								// before that flag is replaced with the local value.
								List<User> friends = new ArrayList<>();
								for (int i = 0; i < data.users.length; i++) {
									if (data.users[i].isContact == 1) {
										friends.add(data.users[i]);
									}
									// keep the locally stored contact state
									User user = ManagerFactory.getSharedContext().getUserManager()
											.getUser(data.users[i].userId, null);
									// Users not yet stored locally keep the isContact value from
									// the payload.
									if (user != null) {
										data.users[i].isContact = user.isContact;
									}
								}
								// An empty user array writes nothing to storage.
								if (data.users.length > 0) {
									ManagerFactory.getSharedContext().getUserManager().insertUsers(data.users);
								}
								initFriendsSlider(friends, filterGCCPlan(events), firstTime);
							}
						}
						// People pins are rebuilt on every run that reaches this point, including
						// when the payload has no users.
						constructPeoplePins();
					}
				}
			};
			handler.post(runnable);
		}
	}

	/**
	 * The background stays dim while the no-location dim is active.
	 */
	private void dismissFTUE() {
		if (!mShowNoLocationDim) {
			lightBackground();
        }
    }

	private void StartAddPlan() {
		showEventLocationFragment(EventLocationFragment.UsageMode.PLAN, null);
        dismissFTUE();
    }

	/**
	 * Saves an event id from a view intent. It is used when the location payload arrives.
	 */
	private void handleDeepLink() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri data = intent.getData();
			// the event id follows the first three characters of the path
			if (data != null && data.toString().contains(getString(R.string.deep_link)) && data.getPath().length() > 3) {
				mDeepLinkEventId = data.getPath().substring(3);
			}
		}
	}

	/**
	 * The steps run in order. handleDeepLink must set the pending event id before location data is
	 * processed, and the map and drawer must exist before the invisible indicator and fragments
	 * are used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyCurrentLocation = new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation()
				.getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude());
		mGeoCoder = new Geocoder(this);
		mGeoClient = Places.getGeoDataClient(this, null);
		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		mProgressDialog = DialogUtil.getProgressDialog(this);
		mMarkerTable = new HashMap<>();
		mEventTable = new HashMap<>();
		mUsersLocation = new HashMap<>();
		mUserMarkerTable = new HashMap<>();
		// Scheduled jobs are cancelled only when Play services are available; otherwise no
		// dispatcher is created.
		if (checkPlayServices()) {
			mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
			mDispatcher.cancelAll();
		}
		initLoadingPage();
		initDrawerView();
		initMapView(savedInstanceState);
		initLocationService();
		handleDrawerLayout();
		handleDeepLink();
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
				// An add link like "/add/bob" opens the add-friends screen for that user name.
				if (appLinkData.getHost().equalsIgnoreCase("app.example") && appLinkData.getPath().contains("/add")) {
					launchAddByUserName(appLinkData.getPath());
				}
			}
			// The cheer list opens when the launching intent asks for it, whether or not the
			// intent also carries a link.
			if (getIntent().getBooleanExtra("extraCheerList", false)) {
				showCheerListFragment();
			}
		}
	}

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
		// With a transparent status bar, the address bar is pushed down by the status bar height,
		// and the indicator is offset by the same amount.
		if (shouldTransparentStatusBar()) {
			int padding = getResources().getDimensionPixelSize(R.dimen.event_details_owner_icon_padding);
			mMainContainer.setPadding(0, getStatusBarHeight() + padding, 0, padding);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInvisibleIndicator.getLayoutParams();
			// Integer arithmetic: with a padding of 30 px, both margins get 14 px, plus the status
			// bar height for the top one.
			layoutParams.setMargins(padding*7/15, padding*7/15 + getStatusBarHeight(), 0, 0);
			mInvisibleIndicator.setLayoutParams(layoutParams);
		}
		mFAB = (FloatingActionButton) findViewById(R.id.fab);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mInfoBox = (ViewStub) findViewById(R.id.infobar);
		mFAB.hide();
		mAddress = (JLTextView) findViewById(R.id.address);
		// Upload responses that carry a non-empty "filename" become the current profile picture
		// and trigger a profile refresh. Any other response is ignored.
		mReceiver = new UploadResultReceiver(null);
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
		mDrawerMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openDrawer(GravityCompat.START);
				dismissFTUE();
			}
		});
		if (!ManagerFactory.getSharedContext().getDataManager().isLoggedIn()){
			preLoginView();
		}
	}

	/**
	 * Opens the add-friends screen and then, for a user name in the path, the add-by-username
	 * screen on top of it.
	 */
	private void launchAddByUserName(final String path) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				MainActivity.this.showAddFriendsFragment();
				// the user name follows the "/add/" prefix
				if (path.length() > 5) {
					String userName = path.substring(5, path.length());
					Bundle bundle = new Bundle();
					bundle.putString("user_name", userName);
					AddByUserNameFragment addByUserNameFragment = new AddByUserNameFragment();
					addByUserNameFragment.setArguments(bundle);
					// The action bar is switched only when the fragment was actually added.
					if (MainActivity.this.addFragmentBackStack(R.id.mainView, addByUserNameFragment, "add_by_username_fragment", null, false)) {
						MainActivity.this.showAddByUserNameActionBar();
					}
				}
			}
		};
		// The 300 ms delay gives the activity time to finish setting up before fragments are
		// added.
		handler.postDelayed(runnable, 300L);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("MainActivity", "onCreateContextMenu:");
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The photo menu is only offered while the edit-profile fragment is on top.
		if (isFragmentOnTop("edit_profile_fragment")) {
			menu.setHeaderTitle(getString(R.string.change_photo));
			inflater.inflate(R.menu.photo_menu, menu);
			handleContextMenuItem(menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Request code 1 is the camera and 2 is the gallery; the result handler tells them apart
		// by these codes.
		switch(item.getItemId()) {
			case R.id.action_new_photo: {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra("android.intent.extras.CAMERA_FACING", 1);
				// Nothing is started when no app can handle the intent.
				if (i.resolveActivity(getPackageManager()) != null) {
					// An output file is passed only on this one model. On other devices the camera
					// app decides where the photo goes.
					if (Build.MODEL.equals(getString(R.string.lg_g4))) {
						mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();
						if (mPictureFile != null) {
							// The authority must match the provider declared in the manifest, or
							// getUriForFile throws.
							Uri photoURI = FileProvider.getUriForFile(this,
									"mappen.android.juxtalab.com.mappen.android.fileprovider", mPictureFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						}
					}
					startActivityForResult(i, 1);
				}
				break;
			}
			case R.id.action_from_gallery: {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (galleryIntent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(galleryIntent, 2);
				}
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

    /**
     * Returns 0 when the platform defines no status bar height resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
	}

	private boolean shouldTransparentStatusBar() {
		// True from API 22 upward; Lollipop itself keeps the opaque bar.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
	}
}
