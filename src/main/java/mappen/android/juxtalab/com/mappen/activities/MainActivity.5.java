package mappen.android.juxtalab.com.mappen.activities;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.views.JLTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsFragment;
import mappen.android.juxtalab.com.mappen.fragments.EditProfileFragment;
import mappen.android.juxtalab.com.mappen.fragments.FeedbackFragment;
import mappen.android.juxtalab.com.mappen.fragments.SearchFragment;
import mappen.android.juxtalab.com.mappen.fragments.SettingFragment;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.response.GetUserDataResponse;
import mappen.android.juxtalab.com.mappen.models.response.UsernameSearchResponse;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.EventIcon;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener, View.OnClickListener,
        ZoomScrollView.ScrollListener {


    // Map
    private MapboxMap mMapBoxMap;
    private LatLngBounds.Builder mLatLngBounds;

    // Drawer
    private DrawerLayout mDrawer;

    // FAB
    private FloatingActionButton mFAB;

    // App Bar
    private JLAppBarLayout mAppBar;
    private ImageView mDrawerEditView;

    //InitialCircularImageView
    private InitialCircularImageView mUserProfile;

    // Name
    private JLTextView mUserFullName;

    // Username
    private JLTextView mUserName;

    // My plan
    private JLTextView mAddress;
    private LinearLayout mPlanContainer;

    /**
     * Keyed by eventId; createEventMarker removes the old map marker for a reused id before adding
     * a new one, so at most one marker per event is kept here.
     */
    private HashMap<String, Marker> mMarkerTable;
    /**
     * Marker-keyed map, so an entry stays reachable only while the same Marker object is the key;
     * case 3 of updateEventMarker removes and re-puts around setPosition for that reason.
     */
    private HashMap<Marker, EventEntity> mEventTable;
    /**
     * Last known position per user id; a key being present is what addContact treats as the friend
     * being online.
     */
    private HashMap<String, LatLng> mUserMarkerTable;

    private Geocoder mGeoCoder;


    /**
     * Turns a chosen place name into the create-plan screen. The fixed names (meet here, gym,
     * work, school, home) are matched against localized strings, so they depend on the current
     * language. Any other name is passed on as the plan name with no address.
     */
    private void extractPlaceMarks(Bundle bundle){

        AddPlanData mAddPlanData = (AddPlanData) bundle.getSerializable("addPlan");
        if (mAddPlanData.name.equals(getString(R.string.meet_here))) {
            // The last location must already be known; this call gives the geocoder that location
            // and asks for at most one address.
            Location mLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();

            try {
                List<Address> addresses = mGeoCoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);

                // If no address is found, or the geocoder throws IOException, no plan screen is
                // opened.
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

    public void addContact(final User user){
        ManagerFactory.getSharedContext().getNetworkApiManager().addContact(null, user.userId, new JLResponseManagerListener<UsernameSearchResponse>() {
            @Override
            public void onResponse(UsernameSearchResponse data) {
                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                PossibleContact possibleContact = new PossibleContact(user);
                // The suggestion is stored with the INVITE status so lists showing this contact
                // show it as invited.
                possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);

                // Only the fragment currently on top is told about the new status; a fragment
                // lower in the back stack is not refreshed here.
                if(isFragmentOnTop("add_friends_fragment")){
                    ((AddFriendsFragment)getFragment("add_friends_fragment")).updateStatus(possibleContact);
                }else if(isFragmentOnTop("search_fragment")) {
                    ((SearchFragment) getFragment("search_fragment")).updateStatus(possibleContact);
                }

                // Only a user with a known placemark is added to the card. If that user has no
                // entry in mUserMarkerTable, the location is dropped before the card is built, so
                // offline friends are shown without a position.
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
                // On failure the user passed in is still stored locally, so the contact is
                // recorded even when the server call did not succeed.
                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(user);
            }

            @Override
            public UsernameSearchResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, UsernameSearchResponse.class);
            }
        });
    }

    public SearchFragment showSearchFragment(SearchAdapter.Mode mode) {

        Log.d("MainActivity", "showSearchFragment");

        int[] anim = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        SearchFragment fragment = new SearchFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);
        fragment.setArguments(bundle);

        // The app bar and drawer are changed only when the fragment was actually added, so the UI
        // stays as it is if the add is refused.
        if (addFragmentBackStack(R.id.mainView, fragment, "search_fragment", anim, false)) {

            getSupportActionBar().show();
            mAppBar.setLeftImageView(R.drawable.icon_back_white);
            mAppBar.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mDrawer.closeDrawer(Gravity.START);
        }

        return fragment;
    }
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
                    // backFromFeedback runs before the back stack pops, because this screen also
                    // showed the FAB, which the other screens do not.
                    backFromFeedback();
                    onBackPressed();
                }
            });
            mDrawer.closeDrawer(Gravity.START);
        }
    }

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
     * The refresh flag is ignored here; every call redraws all people pins through
     * constructPeoplePins.
     */
    private void updateLocation(String user, LatLng location, boolean refresh) {
        Log.i("MainActivity", "updateLocation:" + location.toString());
        // Positions are recorded only while the map exists and the user is logged in; an update
        // that arrives before then is not kept.
        if (mMapBoxMap != null && ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            mUserMarkerTable.put(user, location);
            constructPeoplePins();
        }
    }

    private void moveToIncludeAllBounds() {
        // Bounds are built only when there are at least two markers. A single point would give a
        // zero-size bounds, and with no markers build() would have nothing to include.
        if (mMarkerTable.values() != null && mMarkerTable.values().size() > 1) {
            mLatLngBounds = new LatLngBounds.Builder();
            for (Marker marker : mMarkerTable.values()) {
                mLatLngBounds.include(marker.getPosition());
            }

            LatLngBounds bounds = mLatLngBounds.build();

            // The padding is 77 dp turned into pixels for the current screen density, for example
            // 154 px on a 2.0 density display.
            mMapBoxMap.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(bounds,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, getResources().getDisplayMetrics())));
        }

    }

    /**
     * Moves the marker and, if refresh is set, reloads its icon with a 50 px radius.
     */
    private void updateMarker(String user, LatLng location, boolean refresh, Marker currentUserMarker) {
        currentUserMarker.setPosition(location);
        if (refresh) {
            updateMarkerIcon(user, currentUserMarker, 50);
        }

    }

    /**
     * Draws the highlighted pin for a user. Another user known locally is drawn at once. An
     * unknown user is fetched from the server first, stored and posted on the event bus, and then
     * drawn; if that fetch fails, nothing is drawn. A null user or the current user is drawn as
     * "YOU", using the invisible state.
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
     * At most one highlighted pin exists at a time: the source is replaced on every call, and the
     * layer is created only once, reading the icon name from each feature's "image" property.
     */
    private void addSelectedLayer(String user, LatLng location, int radius, String image, boolean isInvisible, String name) {
        List<com.mapbox.services.commons.geojson.Feature> markerCoordinates = new ArrayList<com.mapbox.services.commons.geojson.Feature>();
        com.mapbox.services.commons.geojson.Feature feature = com.mapbox.services.commons.geojson.Feature
                .fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location.getLongitude(), location.getLatitude())));

        // The icon name is the user id plus "selected". The image loader below registers the
        // bitmap under this same name, so the two strings must stay the same.
        feature.addStringProperty("image", user + "selected");
        Log.d("layerTest", "add one coordinate:" + feature.toJson());
        markerCoordinates.add(feature);

        // The icon loads in the background and may appear after the layer; until then the symbol
        // has no image to show.
        ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(MainActivity.this, user, image, radius, isInvisible, false, false, name, mMapBoxMap, user + "selected");

        FeatureCollection fetureList = FeatureCollection.fromFeatures(markerCoordinates);
        GeoJsonSource source = new GeoJsonSource("SelectedSource", fetureList);
        Log.d("layerTest", "addLayer current source:" + source);
        // The existing source is removed before a new one is added under the same id, because the
        // map will not accept two sources with one id.
        if (mMapBoxMap.getSource("SelectedSource") != null) {
            mMapBoxMap.removeSource("SelectedSource");
            mMapBoxMap.addSource(source);
        } else {
            mMapBoxMap.addSource(source);
        }

        if (mMapBoxMap.getLayerAs("SelectedLayer") == null) {
            SymbolLayer markers = new SymbolLayer("SelectedLayer", "SelectedSource").withProperties(
                    PropertyFactory.iconImage("{image}"),
                    PropertyFactory.iconAllowOverlap(true)
            );

            mMapBoxMap.addLayer(markers);

        }
    }


    /**
     * Same lookup as the LatLng overload, but the result is applied to an existing Marker instead
     * of the highlighted layer.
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

    private void updateEventAndIcon(String user, Marker currentUserMarker, final int radius, String image, boolean isInvisible, String name) {
        // The check matters because this can run from a network callback after the activity has
        // begun finishing, or with no marker to update.
        if (currentUserMarker == null || isFinishing()) {
            return;
        }
        Log.i("MainActivity", "updateEventAndIcon:" + isInvisible);
        ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(MainActivity.this, image, radius, isInvisible, false, false, name, currentUserMarker);
    }


    /**
     * Adds the map marker for an event, first removing any marker already stored for that event id
     * so the same event is never drawn twice. Nothing happens before the map is ready.
     */
    private void createEventMarker(EventEntity event, LatLng position) {
        if (mMapBoxMap != null) {
            if (mMarkerTable.containsKey(event.eventId)) {
                mMapBoxMap.removeMarker(mMarkerTable.get(event.eventId));
            }

            MarkerOptions userControlpts = new MarkerOptions()
                    .position(position);

            // addMarker can return null; in that case neither table is updated and no icon is
            // loaded.
            Marker mk = mMapBoxMap.addMarker(userControlpts);

            if (mk != null) {
                mMarkerTable.put(event.eventId, mk);
                mEventTable.put(mk, event);

                // The event icon is loaded with a radius of 15 and a badge when the event has a
                // pending update.
                ManagerFactory.getSharedContext().getImageLoaderManager().loadEvent(MainActivity.this, event, 15, EventIcon.Icon.NONE, ManagerFactory.getSharedContext().getEventUpdateManager().hasEventUpdate(event.eventId), mk);

            }
        }

    }

    private void updateEventMarker(EventEntity event, Marker mk) {
        if (mk != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadEvent(MainActivity.this, event, 15, EventIcon.Icon.NONE, ManagerFactory.getSharedContext().getEventUpdateManager().hasEventUpdate(event.eventId), mk);

        }

    }


    private void updateEventMarker(Comment comment, EventUpdate eventUpdate) {
        // All three lookups must succeed: a comment, a marker for the event id, and an entity for
        // that marker; otherwise the update is ignored.
        if (comment != null && mMarkerTable.containsKey(eventUpdate.eventId) && mEventTable.containsKey(mMarkerTable.get(eventUpdate.eventId))) {

            Marker mk = mMarkerTable.get(eventUpdate.eventId);
            EventEntity eventEntity = mEventTable.get(mk);
            // comment.type: 1 name, 2 time, 3 placemark, 5 user added, 6 user removed
            switch (comment.type) {
                // A name change does not copy anything from eventUpdate; the stored entity is put
                // back unchanged and only the icon is reloaded.
                case 1:
                    mEventTable.put(mk, eventEntity);
                    updateEventMarker(eventEntity, mk);
                    break;
                case 2:
                    eventEntity.startTime = eventUpdate.startTime;
                    mEventTable.put(mk, eventEntity);
                    updateEventMarker(eventEntity, mk);
                    break;
                // The entity is taken out of mEventTable before the marker moves, then put back
                // with the updated placemark so the Marker key and its event stay paired.
                case 3:
                    eventEntity.placemarkTxt = eventUpdate.placeMark;
                    mEventTable.remove(mk);
                    mk.setPosition(eventEntity.getLatLng());
                    mEventTable.put(mk, eventEntity);
                    mMarkerTable.put(eventUpdate.eventId, mk);
                    updateEventMarker(eventEntity, mk);
                    break;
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


}
