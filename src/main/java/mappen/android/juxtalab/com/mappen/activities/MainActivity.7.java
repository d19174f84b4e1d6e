package mappen.android.juxtalab.com.mappen.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.FileUtil;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.ViewUtils;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.commons.geojson.Feature;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.LoginFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.hydra.MQTTCallbackHandler;
import mappen.android.juxtalab.com.mappen.models.response.LocationRequestResponse;
import mappen.android.juxtalab.com.mappen.receivers.UploadResultReceiver;
import mappen.android.juxtalab.com.mappen.services.MappenFirebaseInstanceIDService;
import mappen.android.juxtalab.com.mappen.services.UploadService;
import mappen.android.juxtalab.com.mappen.util.CameraUtil;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener, View.OnClickListener, ZoomScrollView.ScrollListener {

    private DrawerLayout mDrawer;
    private ImageButton mMyLocation;
    private ImageView mNoLocationIcon;
    private TextView mNoLocationText;
    private LinearLayout mPlanContainer;

    //mapbox
    private MapboxMap mMapBoxMap;
    private MapView mMapView;
    private ViewPager mPager;
    private ZoomScrollView mZoomScrollView;

    private HashMap<Marker, EventEntity> mEventTable;
    private HashMap<String, Marker> mMarkerTable;
    private HashMap<String, LatLng> mUserMarkerTable;
    private String mSelectedUserId;
    private UploadResultReceiver mReceiver;

    private LocationServiceBinder mService = null;

    private EventsSliderAdapter mEventAdapter = null;

    private boolean mNoLocationMode = false;
    private boolean mShowNoLocationDim = false;

    //Handler
    private Handler mDismissScrollViewHandler = new Handler();

    private Handler mUnBlockScrollViewHandler = new Handler();
    private Runnable mUnBlockScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mZoomScrollView != null) {
                mZoomScrollView.unBlockFeedBack();
            }
        }
    };

    private void initMapView(Bundle savedInstanceState) {
        mZoomScrollView = (ZoomScrollView) findViewById(R.id.test_view);
        mZoomScrollView.setScrollListener(this);

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMapBoxMap = mapboxMap;
                updateScrollViewPercentage();
                mMapBoxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (null != mDismissScrollViewHandler) {
                            // Each idle schedules both runnables, and the move listener cancels
                            // them, so only the last idle of a gesture fires: after 300 ms scroll
                            // feedback is unblocked, after 1000 ms the dismiss runnable runs.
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
                            // Clearing pending callbacks here keeps a delayed dismiss from an
                            // earlier idle from hiding the scroll view while the camera is still
                            // moving.
                            mDismissScrollViewHandler.removeCallbacks(mDismissScrollViewRunnable);
                        }

                        if (null != mUnBlockScrollViewHandler) {
                            mUnBlockScrollViewHandler.removeCallbacks(mUnBlockScrollViewRunnable);
                        }

                        if (mZoomScrollView != null) {
                            // Cancel any running animation and reset the X offset before showing
                            // the view again, so a half-finished dismiss does not leave it slid
                            // off screen.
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
                        // Event markers open the detail view; any other marker is a user whose id
                        // is carried in its snippet.
                        if (mEventTable.containsKey(marker)) {
                            showEventDetail(mEventTable.get(marker), null);
                        } else {
                            //deselect selected marker
                            selectedMarker(mSelectedUserId, false);
                            selectedMarker(marker.getSnippet(), true);
                        }

                        // Returning true consumes the click, so the map's default marker handling
                        // does not also run.
                        return true;
                    }
                });

                mMyLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("onMyLocation", "latlng:" + mMapBoxMap.getMyLocation());
                        // The camera is centred on the last location stored by the data manager,
                        // not on the map's own location value that is logged above.
                        mMapBoxMap.setCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude()))
                                .build());
                        // The previous selection is cleared first so that only the current user
                        // ends up selected.
                        selectedMarker(mSelectedUserId, false);
                        selectedMarker(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), true);
                    }
                });

                mMapBoxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        Log.d("onMapClick", "latlng:" + point);

                        // In no-location mode a map tap jumps back to the previous user who has a
                        // location instead of clearing the selection.
                        if (mNoLocationMode) {//if at NoLocation, move to Prev Location
                            Log.d("onMapClick", "At No Location:");
                            if (mEventAdapter != null && !isFinishing()) {
                                selectedMarker(mEventAdapter.getPrevUserWithLocation(mSelectedUserId), true);
                            }
                        } else {
                            dismissFTUE();
                            selectedMarker(mSelectedUserId, false);
                        }

                        // Convert LatLng coordinates to screen pixel and only query the rendered features.
                        final PointF pixel = mMapBoxMap.getProjection().toScreenLocation(point);
                        // A 20 by 20 pixel box around the tap, e.g. a tap at (100, 200) queries
                        // (90, 190) to (110, 210), so a small pin is hit without an exact touch.
                        RectF rectF = new RectF(pixel.x - 10, pixel.y - 10, pixel.x + 10, pixel.y + 10);
                        // Only features rendered in the "Users" layer are returned; the "image"
                        // property holds the user id used as the key of mUserMarkerTable.
                        List<Feature> features = mMapBoxMap.queryRenderedFeatures(rectF, "Users");

                        // Iterate through the returned feature's list
                        for (Feature feature : features) {
                            Log.d("layerTest", "click on:" + feature.toJson());
                            Log.d("layerTest", "click on:" + feature.getStringProperty("image"));

                            // Features without an id are skipped so the current selection is not
                            // cleared by an unrelated hit.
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

                // Map-dependent setup is finished here, so the loading page is dismissed and the
                // login state is checked only once the map exists.
                dismissLoadingPage();
                checkAppState();
                // If loading has not yet filled either marker table by the time the map is ready,
                // locations are requested again so pins still appear.
                if (mMarkerTable.size() == 0 || mEventTable.size() == 0)//fall back case.
                    locationOnResume(false);
            }
        });
    }

    private void preLoginView() {
        mPlanContainer.setVisibility(View.GONE);
        // The drawer is locked closed before login so the navigation menu cannot be opened.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (mMyLocation != null)
            mMyLocation.setVisibility(View.GONE);
    }

    private void postLoginView() {
        mPlanContainer.setVisibility(View.VISIBLE);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mMyLocation.setVisibility(View.VISIBLE);

        if (mService != null) {
            try {
                // Location listening starts only after login and only once the service is bound;
                // with no service bound this step is skipped.
                mService.startListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        handleProfileInfo();

        //Ensure the MQTT connection.
        ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());

        MappenFirebaseInstanceIDService.updateFCM();

        // Location refresh is requested before the current user's pin is placed, then the camera
        // centres on it at zoom 15.
        locationOnResume(true);

        LatLng latLng = new LatLng(ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLongitude());
        updateLocation(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId(), latLng, false);
        moveToCenter(latLng.getLatitude(), latLng.getLongitude(), 15d);
    }

    private void initLocationService() {
        if (null == mService) {
            buildLocationService();
        }
    }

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

    private void initLoginFlow() {
        preLoginView();
        Log.d("initLoginFlow", "initLoginFlow called");

        // Enter and pop-enter use slide animations; -1 marks the exit and pop-exit slots that get
        // none.
        int[] animations = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        // The action bar is hidden and the drawer closed only when the login fragment was actually
        // added.
        if (addFragmentBackStack(R.id.mainView, new LoginFragment(), "login_fragment", null, false)) {
            getSupportActionBar().hide();
            mDrawer.closeDrawer(GravityCompat.START);
        }

        // The friend pager is hidden and its adapter dropped so no card of the previous session
        // stays on screen.
        if (mEventAdapter != null && !isFinishing()) {
            mPager.setVisibility(View.INVISIBLE);
            adjustMapboxAttribute();
            mEventAdapter = null;
        }
    }

    /**
     * Zooms in by 3 levels from the current zoom, e.g. 12 becomes 15; zoomBackMapForLogin undoes
     * it with minus 3.
     */
    private void zoomMapForLogin() {
        if (mMapBoxMap != null) {
            CameraPosition cameraPosition = mMapBoxMap.getCameraPosition();
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + cameraPosition.zoom);
            CameraPosition cameraPositionNew = new CameraPosition.Builder(cameraPosition)
                    .zoom(cameraPosition.zoom + 3) // Sets the new zoom level
                    .build();
            mMapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionNew));
            // animateCamera is asynchronous, so this log may still show the zoom from before the
            // animation.
            Log.d("zoomMapForLogin", "zoomMapForLogin called:" + mMapBoxMap.getCameraPosition().zoom);
        }
    }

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

    private void checkAppState() {
        if (!ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            initLoginFlow();
        } else {
            //Ensure the MQTT connection.
            ManagerFactory.getSharedContext().getHydraManager().connect(MQTTCallbackHandler.getInstance());
            // A logged-in user gets an MQTT connection and a camera move to the current location;
            // otherwise the login flow starts.
            moveToCurrentLocation(5);
        }
        // The FCM token is pushed on every state check, whether logged in or not.
        MappenFirebaseInstanceIDService.updateFCM();
    }

    /**
     * The receiver in the intent gets the upload result; mPictureFile must already be set by
     * setPictureFile, or getAbsolutePath throws.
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
        // Request code 3 identifies the crop result when it comes back to the activity.
        startActivityForResult(setPictureFile(data), 3);
    }

    /**
     * Creates a new output file and builds a square crop intent for the picked image, storing the
     * file in mPictureFile for the later upload.
     */
    private Intent setPictureFile(Intent data) {
        mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();

        int deviceWidth = ViewUtil.getDeviceWidth(getApplicationContext());
        final int deviceHeight = ViewUtil.getDeviceHeight(getApplicationContext());
        // The crop side is the shorter screen edge, halved above 1080 px: a 1440 x 2560 screen
        // gives 1440, cut to 720; 1080 x 1920 stays 1080.
        int size = Math.min(deviceWidth, deviceHeight);

        if (size > 1080) {
            size /= 2;
        }

        Log.d("cropBM", " size:" + size);
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(size, size, Uri.fromFile(mPictureFile));

        cropImage.setSourceImage(data.getData());

        return cropImage.getIntent(this);
    }

    private void loadGalleryImage() {
        if (null != mPictureFile) {
            // Decodes at twice a 26 dp size so the small profile icon stays sharp on dense
            // screens.
            int bitmapSize = ViewUtils.dpToPx(getResources().getDisplayMetrics(), 26);
            CameraUtil.decodeSampledBitmapFromFile(mPictureFile.getAbsolutePath(), bitmapSize * 2, bitmapSize * 2);
        }
    }

    /**
     * User ids are looked up in the user location table first, then in the marker table; an id in
     * neither, or null, is ignored.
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
                updateUnSelectedMarker();
            }
        } else if (mMarkerTable.containsKey(userId)) {
            Marker userMaker = mMarkerTable.get(userId);
            if (selected) {
                Log.i("MainActivity", "Event selectedMarker:" + selected);
                updateSelectedMarker(userId, userMaker);
            } else {
                Log.i("MainActivity", "Event selectedMarker:" + selected);
                updateUnSelectedMarker(userId, userMaker);
            }
        }
    }

    private void moveFriendCard(String userId) {
        if (mEventAdapter != null && !isFinishing()) {
            // Keeps the friend card pager in step with the selected pin.
            mPager.setCurrentItem(mEventAdapter.getUserIndex(userId));
        }
    }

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
     * A user with a known location is highlighted and centred; a null location dims the map and
     * shows a placeholder that can request the user's location.
     */
    private void updateSelectedMarker(final String userId, LatLng userMap) {
        if (userMap != null) {
            mShowNoLocationDim = false;
            lightBackground();
            mNoLocationIcon.setVisibility(View.GONE);
            mNoLocationText.setVisibility(View.GONE);
            mSelectedUserId = userId;
            // The selected user's pin is redrawn at size 65.
            updateMarkerIcon(userId, userMap, 65);
            moveToMap(userMap);
            //Move friend card
            moveFriendCard(userId);
        } else {
            // The dim flag is set before dimming so the dim state is known while the no-location
            // overlay is visible.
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
                                if (data != null && !TextUtils.isEmpty(data.status)) {
                                    // "requested" means the server asked the friend for a
                                    // location; "current" returns one straight away, which is
                                    // stored and the pins rebuilt; "failed" shows the message from
                                    // location.name.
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
                // The placeholder icon is the user's small profile image at 50, with initials used
                // as fallback.
                ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(this, u.getUserProfileSmall(), 50, u.getInitials(), mNoLocationIcon, true);
            }
        }
    }

    private void updateUnSelectedMarker() {
        // Deselecting a user pin removes the whole selection layer, so only one user can be shown
        // as selected at a time.
        mMapBoxMap.removeLayer("SelectedLayer");
    }

    private void updateUnSelectedMarker(String userId, Marker userMarker) {
        if (userMarker != null) {
            userMarker.hideInfoWindow();
        }
    }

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
        Log.i("showErrorDialog", "showErrorDialog(): Entered...");

        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt("key_dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), getString(R.string.error_dialog));
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt("key_dialog_error");
            // Request code 99 is passed to the Play services error dialog for its resolution
            // result.
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 99);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((MainActivity) getActivity()).onDialogDismissed();
        }
    }

    private File mPictureFile;
}
