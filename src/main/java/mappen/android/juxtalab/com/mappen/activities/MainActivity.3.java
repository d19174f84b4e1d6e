package mappen.android.juxtalab.com.mappen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import com.android.volley.VolleyError;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.FileUtil;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.File;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsFragment;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsToEventFragment;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.EditProfileFragment;
import mappen.android.juxtalab.com.mappen.fragments.FavoritePlacesFragment;
import mappen.android.juxtalab.com.mappen.fragments.HidePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.PlanSettingsFragment;
import mappen.android.juxtalab.com.mappen.fragments.SearchFragment;
import mappen.android.juxtalab.com.mappen.fragments.WhoIsGoingFragment;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.services.JobDispatcherService;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentInteractionListener,
        View.OnClickListener,
        ZoomScrollView.ScrollListener {

    private JLAppBarLayout mAppBar;
    private FirebaseJobDispatcher mDispatcher;
    private DrawerLayout mDrawer;

    private GoogleApiClient mGoogleApiClient;

    // Bool to track whether the app is already resolving an error
    private boolean mGoogleApiResolvingError;

    private MapboxMap mMapBoxMap;
    private MapView mMapView;
    private Menu mMenu;
    private MenuInflater mMenuInflater;
    private ViewPager mPager;
    private File mPictureFile;

    private LocationServiceBinder mService = null;
    private EventsSliderAdapter mEventAdapter = null;

    /**
     * The keyboard is hidden 300 ms later rather than at once, so that focus has settled after the
     * back navigation. If no view has focus at that moment, nothing happens.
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
        Log.d(MainActivity.class.getSimpleName(), "onBackPressed:" +noBackStackFragments());

        // An open drawer takes the back press by itself. No fragment is popped in that case.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);

        } else {
            hideSoftwareKeyboard();

            Log.d(MainActivity.class.getSimpleName(), "onBackPressed: isLoginIn" + ManagerFactory.getSharedContext().getDataManager().isLoggedIn());

            if (ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
                // The checks in this method run one after another rather than as an else-chain, so
                // several may fire for one back press. They all look at the top fragment before
                // super.onBackPressed() pops it, so each branch prepares the screen that will be
                // revealed underneath.
                if (isFragmentOnTop("edit_profile_fragment") || isFragmentOnTop("add_friends_fragment") || isFragmentOnTop("favorite_fragment") || isFragmentOnTop("cheer_list_fragment")) {
                    getSupportActionBar().hide();
                }
                if (isFragmentOnTop("edit_profile_fragment") || isFragmentOnTop("add_friends_fragment") || isFragmentOnTop("setting_fragment") || isFragmentOnTop("event_comments_fragment")|| isFragmentOnTop("who_is_going_fragment") || isFragmentOnTop("cheers_fragment")|| isFragmentOnTop("create_plan_fragment")) {
                    getSupportActionBar().hide();
                }
                if (isFragmentOnTop("add_by_username_fragment")) {
                    showAddFriendsActionBar();
                }
                if (isFragmentOnTop("feedback_fragment")) {
                    backFromFeedback();
                }
                // Results picked on the hide-plan screen are pushed down into whichever fragment
                // sits beneath it before that screen is popped. If neither expected fragment is
                // underneath, nothing is copied and the selection is dropped.
                if (isFragmentOnTop("hide_plan_fragment")) {
                    if (isFragmentUnderneath("add_friends_to_event_fragment")) {
                        showAddFriendsToEventActionBar();
                        ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).updateHideCount(((HidePlanFragment) getFragment("hide_plan_fragment")).getSelectedUsers());
                    } else if (isFragmentUnderneath("plan_setting_fragment")) {
                        showPlanSettingActionBar();
                        ((PlanSettingsFragment) getFragment("plan_setting_fragment")).updateBlockedUsers(((HidePlanFragment) getFragment("hide_plan_fragment")).getSelectedUsers());
                    }
                }
                if (isFragmentOnTop("plan_setting_fragment")) {
                    updateEvent(((PlanSettingsFragment) getFragment("plan_setting_fragment")).getUpdateData());
                    getSupportActionBar().hide();
                }
                // Leaving the add-friends-to-event screen hands its block list, user list and
                // friends-only flag to the fragment below. When no known fragment is below, the
                // change is sent straight to the server and the action bar is hidden.
                if (isFragmentOnTop("add_friends_to_event_fragment")) {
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
                if (isFragmentOnTop("create_plan_fragment") && isFragmentUnderneath("add_friends_fragment")) {
                    getSupportActionBar().show();
                    showAddFriendsActionBar();
                }
                // The search mode decides which fragment receives the selected users. Each case
                // assumes the matching fragment is still in the manager, so getFragment must not
                // return null there.
                if (isFragmentOnTop("search_fragment")) {
                    switch (((SearchFragment) getFragment("search_fragment")).getSearchMode()) {
                        case CREATE_PLAN:
                            ((CreatePlanFragment) getFragment("create_plan_fragment")).addUsersFromSearch(((SearchFragment) getFragment("search_fragment")).getSearchSelectedUsers());
                            getSupportActionBar().hide();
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
                    // The favorites fragment may not be in the stack when the location screen is
                    // left. The action bar is only shown and the list refreshed when it exists.
                    if(((FavoritePlacesFragment)getFragment("favorite_fragment"))!=null){
                        getSupportActionBar().show();
                        ((FavoritePlacesFragment)getFragment("favorite_fragment")).refresh();
                    }
                    mPager.setVisibility(View.VISIBLE);
                    adjustMapboxAttribute();
                }
                // The pop must come after every branch above, since those branches inspect the
                // fragment that is about to be removed.
                super.onBackPressed();
            } else {
                Log.d("onBackPressed", "noBackStackFragments:"+noBackStackFragments());
                // When not logged in, a back-stack count of exactly 2 finishes the activity
                // instead of popping. Any other count pops the fragment and then zooms the map
                // back for the login screen.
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
     * Sends the change without waiting, and both the success and error callbacks are empty. The UI
     * never learns whether the update reached the server. A hidden value of 1 is sent as true, and
     * any other value is sent as false.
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mMenuInflater = getMenuInflater();
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handle = true;
        Log.d("onOptionsItemSelected", "onOptionsItemSelected:" + item.getItemId());

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button only acts on the edit-profile screen. On any other screen the item
                // is consumed without doing anything, because handle stays true.
                if (isFragmentOnTop("edit_profile_fragment")) {
                    onBackPressed();
                }
                break;
            case R.id.action_search:
                Log.d("onOptionsItemSelected", "search:" + item.getItemId());
                if (isFragmentOnTop("add_friends_fragment")) {
                    mAppBar.enableSearch();
                    SearchFragment searchFragment = showSearchFragment(SearchAdapter.Mode.ADD_FRIENDS);
                    // When adding friends, the search starts with no users preselected. The other
                    // two modes below carry over the users already selected in their screens.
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
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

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
            // The switch state is only logged here. handleInvisibleState is always called with
            // true, whatever the current state of the switch.
            Switch compatButton = (Switch) item.getActionView();
            Log.d("onNavigationItemSelect", "nav invisible:" + compatButton.isChecked());
            handleInvisibleState(true);
        } else if (id == R.id.nav_setting) {
            showSettingFragment();
        }

        mDrawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unselected in the drawer.
        return false;
    }

    private void showFavoriteFragment() {
        int[] animations=new int[]{R.animator.slide_in_right,
                R.animator.slide_out_to_right};

        FavoritePlacesFragment favoriteFragment = new FavoritePlacesFragment();
        // The action bar and drawer are only updated when the fragment was actually added.
        if(addFragmentBackStack(R.id.mainView, favoriteFragment, "favorite_fragment",animations,false)) {
            getSupportActionBar().show();
            showFavoriteActionBar();
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
        // Location listening follows the start and stop of the activity, and only runs once the
        // service binder is connected.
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
        locationOnResume(false);
        mMapView.onResume();
        Log.i("cycle", "onResume():MapView");

        // Connecting is skipped while a connection is already up or in progress, so that onResume
        // can run many times without issuing duplicate connect calls.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            Log.i("onResume", "onResume(): Connecting GoogleApiClient...");
            mGoogleApiClient.connect();
        }
    }

    private void checkGPSSetting() {
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // A null or empty provider list is treated as location being off. Any provider at all, not
        // only GPS, counts as enabled.
        boolean gpsEnabled = !(locationProviders == null || locationProviders.equals(""));

        if (!gpsEnabled) {
            Log.i("cycle", "checkGPSSetting");
            if(!isDestroyed()) {
                final GCCData gccData = new GCCData();
                gccData.type = GCCData.GCCType.LOCATION_ISSUE;
                // Issue cards are only added when the slider adapter exists and does not already
                // hold one of the same type. This stops repeated checks from adding duplicate
                // cards.
                if(mEventAdapter!=null) {
                    if (!mEventAdapter.hasLocationIssue()) {
                        mEventAdapter.updateEvent(gccData);
                    }
                }
            }
        }
    }

    // Reports a notification issue if the user has disabled notifications.
    public void checkNotification(Context context) {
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

        // The sync jobs are rescheduled every time the activity stops. Each tag is cancelled first
        // and setReplaceCurrent is also set, so repeated stops keep one job per tag instead of
        // piling them up. The window of 0 to 86400 seconds lets each run happen at any time within
        // a day. mustSchedule throws if scheduling fails.
        if (checkPlayServices() && mDispatcher!=null) {
            mDispatcher.cancel("sync_up_contacts");
            mDispatcher.cancel("sync_down_contacts");
            // Uses the same settings as the download job below. Only the tag differs, and
            // JobDispatcherService uses that tag to tell the two jobs apart.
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
        // request code 9000. Any other problem finishes this activity, which is also reached from
        // onStop.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        Log.i("cycle", "onDestroy():MapView");

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        // The connection is cleared after unbinding so a second pass here will not unbind again.
        if (mConnection!=null) {
            unbindService(mConnection);
            mConnection=null;
        }
        ManagerFactory.getSharedContext().getHydraManager().disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);

        // This flag is saved so that a restart during error resolution does not start a second
        // resolution.
        outState.putBoolean("key_resolving_error", mGoogleApiResolvingError);
        Log.i("cycle", "onSaveInstanceState():MapView");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code. Codes 1 and 3 require
        // the edit-profile fragment to be present.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    ((EditProfileFragment)getFragment("edit_profile_fragment")).startUpload();
                    // On the model named by R.string.lg_g4, the camera thumbnail in the "data"
                    // extra is not read or saved. The upload still starts, using whatever
                    // mPictureFile already holds.
                    if (!Build.MODEL.equals(getString(R.string.lg_g4))) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        mPictureFile = FileUtil.getOutputMediaFileFromPicturesFolder();
                        FileUtil.saveBitmapToFile(mPictureFile, bitmap);
                    }
                    startUploadService();
                }
                break;

                case 2: {
                    corpImage(data);
                }
                break;

                case 3: {
                    ((EditProfileFragment)getFragment("edit_profile_fragment")).startUpload();
                    startUploadService();
                }
                break;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i("onConnectionFailed", "GoogleApiClient: onConnectionFailed() called: result="+result.getErrorMessage());
        // The flag blocks a second resolution while one is already in progress. It is cleared only
        // by onDialogDismissed, so after an error dialog the next failure is ignored until that
        // dialog is dismissed.
        if (mGoogleApiResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                mGoogleApiResolvingError = true;
                // The flag is set before starting the resolution, so that a failure reported
                // during that resolution returns early above.
                result.startResolutionForResult(this, 99);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            showErrorDialog(result.getErrorCode());
            mGoogleApiResolvingError = true;
        }
    }

    public void onDialogDismissed() {
        mGoogleApiResolvingError = false;
    }

    @Override
    public void updatePercent(double percent) {
        CameraPosition oldPos = mMapBoxMap.getCameraPosition();
        // Maps the scroll fraction linearly onto zoom 2 to 20. For example, percent 0 gives zoom
        // 2.0, percent 0.5 gives 2.0 + 9.0 = 11.0, and percent 1 gives 20.0. Values of percent
        // outside 0..1 are passed through unclamped. The new position is built from the current
        // camera, so target, bearing and tilt are kept and only the zoom changes.
        CameraPosition pos = new CameraPosition.Builder(oldPos).zoom(2.0+18.0*percent).build();
        mMapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

}
