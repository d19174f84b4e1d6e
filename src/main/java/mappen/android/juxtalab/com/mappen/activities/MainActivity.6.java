package mappen.android.juxtalab.com.mappen.activities;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.SplashFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.services.location.LocationService;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.InvisibleIndicator;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener,
        View.OnClickListener, ZoomScrollView.ScrollListener {

    private JLAppBarLayout mAppBar;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private JLTextView mUserFullName;
    private JLTextView mUserName;
    private InitialCircularImageView mUserProfile;
    private ImageView mDrawerEditView;
    private Switch mSwitch;

    private HashMap<String, User> mUsersLocation;
    private HashMap<String, LatLng> mUserMarkerTable;
    private HashMap<String, Marker> mMarkerTable;
    private EventsSliderAdapter mEventAdapter = null;

    private MapboxMap mMapBoxMap;
    private ZoomScrollView mZoomScrollView;
    private ViewPager mPager;
    private InvisibleIndicator mInvisibleIndicator;

    private void handleDrawerLayout() {

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        mNavigationView.setItemIconTintList(null);
        // With a transparent status bar the header would sit under it, so its height and top
        // padding grow by the status bar height.
        if (shouldTransparentStatusBar()) {

            ViewGroup.LayoutParams layoutParams = mNavigationView.getHeaderView(0).getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.nav_header_height) + getStatusBarHeight();
            mNavigationView.getHeaderView(0).setLayoutParams(layoutParams);

            int paddingDp = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

            mNavigationView.getHeaderView(0).setPadding(paddingDp,
                    getStatusBarHeight() + paddingDp,
                    paddingDp,
                    paddingDp);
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

    private void handleInvisibleState(boolean isChecked){
        Log.d("handleInvisibleState","handleInvisibleState:" + isChecked);
        Log.d("handleInvisibleState","Am I in Invisible State:" + ManagerFactory.getSharedContext().getDataManager().IsInvisibleState());
        if (isChecked) {
            // Turning the switch on only opens the dialog; the invisible interval and the ghost
            // request are applied only once an option is confirmed with didConfirm(int).
            DialogUtil.showInvisibleDialog(this,ManagerFactory.getSharedContext().getDataManager().getInvisibleOption(), new DialogUtil.ConfirmListener() {
                @Override
                public void didConfirm() {

                }

                @Override
                public void didCancel() {

                }

                @Override
                public void didConfirm(int option) {
                    Log.d("handleInvisibleState","didConfirm:" + option);
                    // An option outside 0..2 leaves duration at 0, so the ghost request goes out
                    // with a zero interval even though the switch stays on.
                    double duration = 0;
                    // The chosen option is saved before the duration is worked out, so the dialog
                    // can preselect it the next time it opens.
                    ManagerFactory.getSharedContext().getDataManager().setInvisibleOption(option);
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
                    // Checking the switch again is a no-op when it is already checked, so
                    // onCheckedChanged does not fire a second time here.
                    mSwitch.setChecked(true);
                    // The stored interval is in milliseconds, while sendGhostLocation gets
                    // seconds. For example, option 1 is 10800 s, stored as 10800000 ms.
                    ManagerFactory.getSharedContext().getDataManager().setInvisibleInterval((long) (1000 * duration));

                    sendGhostLocation(duration);
                    handleInvisibleUI(true);
                }
            });
        } else {
            // Turning the switch off clears the stored interval and option, then sends an interval
            // of 0 to end ghost mode on the server side.
            ManagerFactory.getSharedContext().getDataManager().cleanUpInvisibleInterval();
            ManagerFactory.getSharedContext().getDataManager().cleanUpInvisibleOption();
            sendGhostLocation(0);
            handleInvisibleUI(false);
        }
    }

    private void handleInvisibleUI(boolean isInvisibleState){
        // The current user's marker is looked up before the pins are rebuilt, so the icon update
        // below works on the marker reference taken at that moment.
        Marker m = mMarkerTable.get(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());

        if (isInvisibleState){
            mInvisibleIndicator.setVisibility(View.VISIBLE);
            clearMarkers();
        }else{
            mInvisibleIndicator.setVisibility(View.GONE);
            locationOnResume(false);
        }
        // This runs in both branches so the user's own icon is redrawn with or without the
        // invisible styling.
        updateMarkerIcon(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), m, 50);
    }

    private void clearMarkers(){
        if(mMapBoxMap != null) {

            // Only ids that are also in mUsersLocation are removed; any entry that exists only in
            // mUserMarkerTable stays on the map.
            Set<String> usersLocation = mUsersLocation.keySet();
            for(String id : usersLocation){
                if(mUserMarkerTable.containsKey(id)){
                    // The current user's own pin is always kept so they still see themselves while
                    // invisible.
                    if(!id.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                        mUserMarkerTable.remove(id);
                    }
                }
            }
            // The GeoJSON source is rebuilt from what remains in mUserMarkerTable, so removed
            // users disappear from the symbol layer.
            constructPeoplePins();
        }
    }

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

        // Whole seconds until the next 08:00 local time; the integer division by 1000L truncates
        // any leftover milliseconds before the cast to double. For example, at 22:30 the target is
        // 08:00 tomorrow, giving 9.5 h = 34200 seconds.
        return (double)((next8am.getTimeInMillis()-now.getTimeInMillis())/1000L);
    }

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

        // The marker icon is refreshed only when a user id exists; without one, the map lookup and
        // icon update are skipped.
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            Marker m = mMarkerTable.get(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
            updateMarkerIcon(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), m, 50);
        }

        // The adapter is rebuilt from its own current data so profile changes show up in the event
        // slider.
        if (mEventAdapter != null && !isFinishing()) {
            updateEventAdapter(mEventAdapter.getGCCData());

        }
    }

    private void updateEventAdapter(final List<GCCData> newEvents) {
        if (mEventAdapter != null && !isFinishing()) {

            // Posting defers the adapter swap to a later pass of the main looper instead of
            // running it during the caller's frame.
            Handler h = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    mEventAdapter.updateEvent(currentOwner());
                    // A new adapter is created each time rather than updated in place, so the
                    // pager rebuilds all pages from newEvents.
                    mEventAdapter = new EventsSliderAdapter(getFragmentManager(), MainActivity.this, newEvents);
                    mPager.setAdapter(mEventAdapter);

                    // 14 dp of side padding with clipToPadding off lets the neighbouring cards
                    // show at the edges.
                    int padding = 14;
                    int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            padding, getResources().getDisplayMetrics());
                    mPager.setClipToPadding(false);
                    mPager.setPadding(paddingDp, 0, paddingDp, 0);
                }

            };
            h.post(r);

        }
    }

    private void locationShare(PlaceMark mPlaceMark) {
        // Sharing is suppressed entirely while invisible; the PlaceMark is dropped, not queued.
        if (!ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()) {
            ManagerFactory.getSharedContext().getNetworkApiManager().locationShare(mPlaceMark, null);
        }
    }

    private PlaceMark updateType(PlaceMark mPlaceMark) {
        Log.d("updateType", "school:" + ManagerFactory.getSharedContext().getDataManager().getSchoolAddress());
        Log.d("updateType", "school:" + ManagerFactory.getSharedContext().getDataManager().getFullSchoolAddress());
        Log.d("updateType", "home:" + ManagerFactory.getSharedContext().getDataManager().getHomeAddress());
        Log.d("updateType", "home:" + ManagerFactory.getSharedContext().getDataManager().getFullHomeAddress());
        Log.d("updateType", "gym:" + ManagerFactory.getSharedContext().getDataManager().getGymAddress());
        Log.d("updateType", "gym:" + ManagerFactory.getSharedContext().getDataManager().getFullGymAddress());
        Log.d("updateType", "work:" + ManagerFactory.getSharedContext().getDataManager().getWorkAddress());
        Log.d("updateType", "work:" + ManagerFactory.getSharedContext().getDataManager().getFullWorkAddress());
        // Checks run in the order home, work, gym, school, and the first substring match wins.
        // Empty saved addresses are skipped because every string contains "".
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

    private void buildLocationService() {

        Log.d("MainActivity", "buildLocationService()");

        try {

            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
            // The service is started as well as bound, so it keeps running after unbind;
            // BIND_AUTO_CREATE creates it if it is not running.
            this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.e("MainActivity", "Exception: "+e);
        }
    }

    private void initLoadingPage() {
        addFragmentBackStack(R.id.drawer_layout, new SplashFragment(), "splash_fragment", null, false);
    }

    private void dismissLoadingPage() {
        removeFragment((JLFragment) getFragment("splash_fragment"));

    }

    private void initDrawerView() {

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(mAppBar.getToolbar());

        if (shouldTransparentStatusBar()) {

            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mAppBar.getToolbar().getLayoutParams();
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
        // The hamburger indicator is turned off after syncState, so the toolbar shows no drawer
        // icon and the action bar is hidden below.
        toggle.setDrawerIndicatorEnabled(false);

        // Find our drawer view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().hide();

    }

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

            if(userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())){
                imageURL = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
                // Only the current user's pin gets the invisible flag; for other users it keeps
                // whatever value the loop last set.
                isInvisibleState = ManagerFactory.getSharedContext().getDataManager().IsInvisibleState();
                initials = getString(R.string.user_initial);
            }else {
                User user = ManagerFactory.getSharedContext().getUserManager().getUser(userId, null);
                // An unknown user gets an empty URL and no initials, but a feature is still added
                // for that user.
                imageURL = (user != null)? user.getUserProfileSmall() : "";
                initials = (user != null)? ContactsUtil.getInitials(user.name) : "";
            }
            Point point = Point.fromCoordinates(Position.fromCoordinates(latLong.getLongitude(), latLong.getLatitude()));
            Feature feature = Feature.fromGeometry(point);
            // The "image" property holds the user id, and the layer resolves "{image}" to the map
            // image registered under that id by the icon loader.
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
            GeoJsonSource source = (GeoJsonSource) mMapBoxMap.getSourceAs("UsersSource");
            source.setGeoJson(featureCollection);
        }else{
            Source mGeoJsonSource = new GeoJsonSource("UsersSource", featureCollection);
            mMapBoxMap.addSource(mGeoJsonSource);
        }
        // The symbol layer is added only once; later calls just update the source it reads from.
        if(mMapBoxMap.getLayerAs("Users") == null) {
            SymbolLayer markers = new SymbolLayer("Users", "UsersSource")
                    .withProperties(PropertyFactory.iconImage("{image}"),
                            PropertyFactory.iconAllowOverlap(true));
            mMapBoxMap.addLayer(markers);
        }
    }

    private void updateScrollViewPercentage() {
        // The scroll view is kept in step with the map's current zoom level.
        mZoomScrollView.updatePercentage(mMapBoxMap.getCameraPosition().zoom);
    }
}
