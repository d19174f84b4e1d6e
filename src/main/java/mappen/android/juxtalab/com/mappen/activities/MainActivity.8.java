package mappen.android.juxtalab.com.mappen.activities;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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
import mappen.android.juxtalab.com.mappen.fragments.FeedbackFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.LocationWithPlacemark;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.util.MapUtil;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , GoogleApiClient.OnConnectionFailedListener
        ,FragmentInteractionListener,
        View.OnClickListener, ZoomScrollView.ScrollListener {

    private ViewPager mPager;
    private MapView mMapView;
    private MapboxMap mMapBoxMap;
    private FloatingActionButton mFAB;
    private EventsSliderAdapter mEventAdapter = null;
    private HashMap<String, Marker> mMarkerTable;
    private HashMap<String, LatLng> mUserMarkerTable;
    private String mSelectedUserId;
    private int mPagerIndex = 0;
    private GeoDataClient mGeoClient;
    private Geocoder mGeoCoder;
    
    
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
                        // Each time content becomes sendable, the FAB gets a new listener that
                        // sends the feedback and then pops the feedback screen. Clearing the
                        // listener below turns the button off.
                        mFAB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeedbackFragment feedbackFragment = (FeedbackFragment)getFragment("feedback_fragment");
                                // This cast assumes the feedback fragment is still attached. If it
                                // is gone, getFragment may return null and this call fails.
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

    private void handleSettingFragment(Bundle b) {
        if (null!=b) {
            int fragmentActionCode = b.getInt("action_code");
            switch (fragmentActionCode) {
                case 214:
                    // The current fragment is popped before logging out, so logout starts from the
                    // screen underneath.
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
                        case 5:
                            String formattedAddress = b.getString("full_address");
                            String addressName = b.getString("address");
                            String placeId = b.getString("address_id");
                            // With no place ID, the typed strings are used directly and no lookup
                            // is made.
                            if (TextUtils.isEmpty(placeId)) {
                                Log.d("CreatePlanTest", "handleMainFragment called select_address:"+this.isFragmentUnderneath("create_plan_fragment"));
                                if (hasFragment("event_details_fragment")) {
                                    showEventDetail(null, formattedAddress);
                                } else {
                                    showCreatePlanFragment(addressName,formattedAddress);
                                }
                            } else {
                                // A non-empty place ID is resolved asynchronously. The callback
                                // then picks the target fragment, so the fragment state can change
                                // between the request and the result.
                                Task<PlaceBufferResponse> results = mGeoClient.getPlaceById(placeId);
                                results.addOnSuccessListener(new OnSuccessListener<PlaceBufferResponse>() {
                                    @Override
                                    public void onSuccess(PlaceBufferResponse places) {
                                        // The place buffer must be released once its fields have
                                        // been read. Keep release() after every use of myPlace.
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
                    // This runs right away for both address branches, even before an asynchronous
                    // place lookup has finished.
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

    private void handleAddFriendsFragment(Bundle b) {
        if (null!=b) {
            int addFriendActionCode = b.getInt("action_code");
            switch (addFriendActionCode) {
                case 23:
                    PossibleContact invitePossibleContact = (PossibleContact) b.getSerializable("possible_contact");
                    if (null != invitePossibleContact) {
                        if (null != invitePossibleContact.phone) {
                            // A phone number takes priority over email. A contact with neither
                            // gets no invite.
                            this.sendSms(invitePossibleContact.phone, this.getString(R.string.invite_text));
                        } else if (null != invitePossibleContact.email) {
                            this.sendEmail(invitePossibleContact.email, this.getString(R.string.invite_text));
                        }
                    }
                    break;

                case 24:
                case 28:
                    // Action codes 24 and 28 both add the contact straight from the serialized
                    // possible contact.
                    User addUser = new User((PossibleContact) b.getSerializable("possible_contact"));
                    this.addContact(addUser);
                    break;
                case 25:
                    this.ignoreRequestContact(new User((PossibleContact) b.getSerializable("possible_contact")));
                    break;
                case 26:
                    AddByUserNameFragment addByUserNameFragment = new AddByUserNameFragment();
                    // The action bar is switched only if the fragment was actually added to the
                    // back stack.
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

    private void sendInvite() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The current username is passed as the format argument and then also appended to the end
        // of the formatted text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_user_name,ManagerFactory.getSharedContext().getDataManager().  getCurrentUserUserName()) + ManagerFactory.getSharedContext().getDataManager().  getCurrentUserUserName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private PlaceMark generatePlaceMark(Location loc) {
        PlaceMark placeMark = null;
        if (Geocoder.isPresent()) {
            try {

                // The final argument asks for at most one result, so only the best match is used.
                List<Address> address = mGeoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1); // Here 1 represent max location result to returned
                Log.d("findAddress", "address:"+(null != address ? address.size() : 0));
                // An empty or null geocoder result leaves placeMark null. A missing geocoder or an
                // IOException does the same, so callers must accept a null placemark.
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
        // The last location is passed to generatePlaceMark without a null check. A null location
        // throws when geocoding is available.
        Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        return this.generatePlaceMark(myLocation);
    }


    private float getBattery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so there is nothing to unregister afterwards.
        Intent batteryStatus = this.registerReceiver(null, ifilter);

        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = level / (float)scale;
        // If the sticky battery intent lacks EXTRA_LEVEL or EXTRA_SCALE, both default to -1 and
        // the ratio comes out as 1.0. A scale of 0 gives Infinity or NaN. Example: level 45 and
        // scale 100 give 0.45, a fraction and not a percentage.
        return batteryPct;
    }

    private GCCData currentOwner() {
        GCCData result = new GCCData();
        User myProfile = new User();
        myProfile.userId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        myProfile.name = ManagerFactory.getSharedContext().getDataManager().getCurrentUserName();
        myProfile.userName = ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName();
        myProfile.setProfileImageUrl(ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());

        myProfile.location = new LocationWithPlacemark();
        myProfile.location.placemark = this.getLastPlaceMark();

        // The battery level is stored as the text form of a 0 to 1 fraction, for example "0.45".
        myProfile.location.batteryLevel = Float.toString(this.getBattery());

        Log.d("MainActivity", "showEvents add user after loop:" + myProfile.name);

        // The owner always counts as zero distance from itself.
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

        ((User)result.user).location = new LocationWithPlacemark();
        ((User)result.user).location.placemark = this.getLastPlaceMark();
        ((User)result.user).location.batteryLevel = Float.toString(this.getBattery());

        Log.d("MainActivity", "showEvents add user after loop:" + result.user.name);
        result.distanceFromMe = 0.0f;

        return result;
    }

    private void adjustMapboxAttribute() {

        if (null!=mMapBoxMap) {
            if (mPager.getVisibility() == View.VISIBLE) {
                // While the card pager is showing, the 180dp bottom margin lifts the Mapbox
                // attribution above the cards. Otherwise it uses 20dp. Call this after every
                // change to the pager's visibility.
                mMapBoxMap.getUiSettings().setAttributionMargins(0,0,ViewUtil.getIntFromDp(this,20),ViewUtil.getIntFromDp(this,180));

            } else{
                mMapBoxMap.getUiSettings().setAttributionMargins(0,0,ViewUtil.getIntFromDp(this,20),ViewUtil.getIntFromDp(this,20));

            }
        }
    }

    private void addFriendOnMapToCard(User user) {
        if (null!=user) {
            Log.d("EventPager", "addFriendOnMapToCard:"+user);
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND_ON_MAPPEN;

            if (null!=mEventAdapter && !this.isFinishing()) {
                // Only one friend-on-Mappen card is allowed. Later users are dropped while one is
                // already present.
                if (!mEventAdapter.hasFriendOnMappen()) {
                    mEventAdapter.updateEvent(point);
                }
            }
        }
    }

    private void addFriendRequestToCard(User user, boolean jump) {
        if (null!=user) {
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND_REQUEST;

            if (null!=mEventAdapter && !this.isFinishing()) {
                // Only one friend-request card is allowed. With jump set, the pager still moves to
                // the existing request card even when no new card was added.
                if (!mEventAdapter.hasFriendRequest()) {
                    mEventAdapter.updateEvent(point);
                }
                if (jump) {
                    int index = mEventAdapter.findFriendRequestGCCDataIndex();
                    // A negative index means no request card was found, so the pager stays where
                    // it is.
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
            // This keeps at most one swiper card in the adapter.
            if (!mEventAdapter.hasFriendSwiper()) {
                mEventAdapter.updateEvent(point);
            }
        }
    }

    private void addFriendToCard(User user) {
        if (null!=user) {
            Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
            GCCData point = new GCCData();
            point.user = user;
            point.type = GCCData.GCCType.FRIEND;
            if (null != user.location && null != user.location.placemark) {
                // The argument order is lat1, lat2, lon1, lon2, 0, 0, matching initFriendsSlider.
                // A null last location throws here.
                point.user.distanceFromMe = MapUtil.distance(myLocation.getLatitude(), user.location.placemark.lat, myLocation.getLongitude(), user.location.placemark.lon, 0, 0);
            } else {
                // This uses the same sentinel as initFriendsSlider, so friends without a location
                // still compare as farthest.
                point.user.distanceFromMe = Double.MAX_VALUE;
            }
            if (null != mEventAdapter && !this.isFinishing()) {
                // Unlike the other card kinds, friend cards are not deduplicated here. Every call
                // passes a new point to the adapter.
                mEventAdapter.updateEvent(point);
            }
        }
    }



    private void initFriendsSlider(List<User> users, List<EventEntity> events, boolean force) {
        Log.d("MainActivity", "initFriendsSlider");
        // This guard skips all pager and adapter work once the activity is destroyed, for example
        // when the call arrives late from an asynchronous result.
        if (!this.isDestroyed()) {
            mPager.setVisibility(View.VISIBLE);
            // The pager was made visible just before this, so the attribution margin is set for
            // the visible pager.
            this.adjustMapboxAttribute();
            List<GCCData> data = new ArrayList<GCCData>();
            data.add(this.currentOwner());

            Location myLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();

            for (User user : users) {
                GCCData point = new GCCData();
                Log.d("MainActivity", "initFriendsSlider loop :" + user);
                point.user = user;

                if (null != user.location && null != user.location.placemark) {
                    // The arguments are interleaved as latitude, latitude, longitude, longitude,
                    // followed by two zero values. Keep this order when changing the call.
                    // myLocation must be non-null here, or this line throws.
                    user.distanceFromMe = MapUtil.distance(myLocation.getLatitude(), user.location.placemark.lat, myLocation.getLongitude(), user.location.placemark.lon, 0, 0);
                } else {
                    // Friends with no known placemark get the largest possible distance, so a
                    // distance-based sort puts them after every located friend.
                    user.distanceFromMe = Double.MAX_VALUE;
                }
                point.type = GCCData.GCCType.FRIEND;
                data.add(point);
            }

            List<PossibleContact> requests = ManagerFactory.getSharedContext().getPossibleContactManager().getAllFriendRequests();
            // Only the first pending friend request becomes a card. The rest are not shown in the
            // slider.
            if (requests.size()>0) {
                GCCData point = new GCCData();
                point.type = GCCData.GCCType.FRIEND_REQUEST;
                point.user = new User(requests.get(0));
                data.add(point);
            }

            Log.d("MainActivity", "initFriendsSlider size :" + data.size());
            // The owner card is added first but then sorted along with everything else, so its
            // final position depends on GCCData's ordering, presumably using distanceFromMe. The
            // owner's distance of 0 and the Double.MAX_VALUE given to friends without a placemark
            // affect where cards land.
            Collections.sort(data);


            // The adapter and page listener are created only once. Later calls replace the data
            // through updateEventAdapter, so the listener is never registered twice.
            if (null == mEventAdapter) {
                mEventAdapter = new EventsSliderAdapter(
                        this.getFragmentManager(), this, data);
                mPager.setAdapter(mEventAdapter);

                // 14dp side padding so the neighbouring cards peek in
                int px = (int) TypedValue.applyDimension(1, 14, getResources().getDisplayMetrics());

                // Turning off clip-to-padding lets the padded side areas draw the neighbouring
                // pages instead of leaving them blank.
                mPager.setClipToPadding(false);

                mPager.setPadding(px,0,px,0);
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d("MainActivity", "onPageSelected setting fragment:" + position + " to visble");
                        // This log calls getGCC(position) before the bounds and null checks below.
                        // Keep it in mind if those checks are relied on.
                        Log.d("MainActivity", "onPageSelected setting fragment count:" + mEventAdapter.getCount() + " event:" + mEventAdapter.getGCC(position).user);
                        if (position < mEventAdapter.getCount()) {
                            if (null != mEventAdapter.getGCC(position)) {
                                GCCData gcc = mEventAdapter.getGCC(position);
                                if (gcc.type == GCCData.GCCType.FRIEND && null!=gcc.user) {
                                    Log.d("MainActivity", "onPageSelected setting fragment:" + mSelectedUserId + " to not selected");
                                    selectedMarker(mSelectedUserId, false);
                                    updateUnSelectedMarker();
                                    // The previous selection is cleared before the new friend's
                                    // marker is highlighted. The marker position comes from
                                    // mUserMarkerTable and may be null if the friend has no entry.
                                    updateSelectedMarker(gcc.user.userId, mUserMarkerTable.get(gcc.user.userId));
                                    Log.d("MainActivity", "onPageSelected setting fragment:" + gcc.user.name + " to visble");
                                    mSelectedUserId = gcc.user.userId;
                                    // mPagerIndex and mSelectedUserId change only when a friend
                                    // card is selected. Selecting a plan card leaves them as they
                                    // were.
                                    mPagerIndex = position;

                                } else if (gcc.type== GCCData.GCCType.HAPPENING_PLAN && null!=gcc.event) {
                                    Marker marker = (Marker)mMarkerTable.get(gcc.event.eventId);
                                    updateUnSelectedMarker();
                                    // The friend marker is deselected, but mSelectedUserId keeps
                                    // its old value, so a later friend selection deselects it
                                    // again.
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
            // This runs on both the create and the update path, so events are merged after the
            // friend data is in place.
            this.updateGCC(events, force);
        }
    }





}
