/*
 * Runs a location picker: an address field whose text is sent to Google Places autocomplete, a
 * RecyclerView of suggestions, and a Mapbox map centred on the last known location. The UsageMode
 * given to newInstance sets the starting state. The plan modes show a list of quick picks, and the
 * favourite-place modes prefill the field with the stored address. Each text change either queries
 * predictions and swaps the list to an AutoCompleteAdapter, or restores or hides the starting list
 * when the field is empty. The host activity supplies the FragmentInteractionListener and
 * presenter in onAttach. initView must run before the MapView gets any forwarded lifecycle call.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLEditText;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AddPlanAdapter;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AutoCompleteAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EventLocationFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EventLocationFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.util.MapUtil;

/**
 * Acts as its own TextWatcher for the address field and as the click listener for the back icon,
 * so those callbacks are methods of this class.
 */
public class EventLocationFragment extends JLFragment implements EventLocationFragmentContract.View,
        TextWatcher, View.OnClickListener {

    private JLEditText mAddress;
    private AutoCompleteAdapter mAddressAdapter;
    /**
     * Set in onAttach only when the host activity implements FragmentInteractionListener;
     * setAddresses needs it.
     */
    private GeoDataClient mGeoClient;
    private RecyclerView mSearchRecyclerView;
    private ImageView mBackIcon;
    /**
     * Read from the "mode" argument in onCreate; initView, onTextChanged and the autocomplete
     * callback all branch on it.
     */
    private UsageMode mMode;
    /**
     * Filled only when the arguments contain an "event" entry, which newInstance does not add.
     */
    private EventEntity mEvent;
    private AddPlanAdapter mAddPlanAdapter;
    private MapView mMapView;
    private LinearLayout mLinearLayout;
    /**
     * Stays null until the asynchronous onMapReady callback fires, so moveToCenter can only run
     * after that.
     */
    private MapboxMap mMapBoxMap;
    private FragmentInteractionListener mListener;
    private EventLocationFragmentPresenter mPresenter;
    private View mDivider;

    /**
     * Stores the mode under the "mode" key so it survives re-creation and is read back in
     * onCreate.
     */
    public static EventLocationFragment newInstance(UsageMode mode) {
        EventLocationFragment fragment = new EventLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The mode is expected to be present; the text listener later calls ordinal() on it.
            mMode = (UsageMode) getArguments().getSerializable("mode");
            if (getArguments().containsKey("event")) {
                mEvent = (EventEntity) getArguments().getSerializable("event");
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first because it looks up mMapView, which the next line and every
        // later lifecycle method use.
        initView();
        // The Mapbox MapView needs the fragment's lifecycle callbacks forwarded to it, from
        // onCreate here through onDestroy in onDestroyView.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is torn down together with the fragment's view, matching its creation in
        // onActivityCreated.
        mMapView.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the listener, the listener, geo client and presenter all
        // stay null.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            // The Places geo client is built once per attach and reused for every autocomplete
            // query.
            mGeoClient = Places.getGeoDataClient(activity, null);
            mPresenter = new EventLocationFragmentPresenter(activity, this,
                    (FragmentInteractionListener) activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_location, container, false);
    }


    /**
     * Builds a new camera position at the given point and applies it at once. The only caller,
     * onMapReady, passes zoom 7, so the map opens at that level.
     */
    private void moveToCenter(double lat, double lon, double zoom) {
        // A negative zoom keeps the map's current zoom level
        double z;
        if (zoom < 0) {
            z = mMapBoxMap.getCameraPosition().zoom;
        } else {
            z = zoom;
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .zoom(z)
                .build();
        mMapBoxMap.setCameraPosition(cameraPosition);
    }

    private void initView() {
        Log.d("EventLocation", "initView");
        mDivider = getView().findViewById(R.id.divider);
        mLinearLayout = (LinearLayout) getView().findViewById(R.id.planContainer);
        mAddress = (JLEditText) getView().findViewById(R.id.address);
        mSearchRecyclerView = (RecyclerView) getView().findViewById(R.id.addressRecyclerView);
        mBackIcon = (ImageView) getView().findViewById(R.id.back_icon);
        mMapView = (MapView) getView().findViewById(R.id.mapView);
        // The map loads asynchronously, so gesture settings and the first centring happen in this
        // callback rather than inline.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMapBoxMap = mapboxMap;
                // Rotation and tilt are turned off, which keeps the map flat and north-up.
                mMapBoxMap.getUiSettings().setRotateGesturesEnabled(false);
                mMapBoxMap.getUiSettings().setTiltGesturesEnabled(false);
                // Centres on the data manager's last known location at zoom level 7.
                moveToCenter(ManagerFactory.getSharedContext().getDataManager()
                                .getLastLocation().getLatitude(),
                        ManagerFactory.getSharedContext().getDataManager()
                                .getLastLocation().getLongitude(),
                        7);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(linearLayoutManager);
        // Hidden by default. Only PLAN and EDIT_PLAN show it at start; the favourite modes show it
        // once the user types.
        mSearchRecyclerView.setVisibility(View.GONE);
        if (mMode == UsageMode.PLAN) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            // PLAN gets three sections: local quick picks, then popular and recent phrase
            // suggestions.
            mAddPlanAdapter = new AddPlanAdapter(getActivity(),
                    generateLocalAddPlanData(),
                    generatePopularData(),
                    generateRecentData(),
                    mListener);
            mSearchRecyclerView.setAdapter(mAddPlanAdapter);
        } else if (mMode == UsageMode.FAVORITE_PLACE_ADD_HOME) {
            // Each favourite mode prefills its own stored address and hint. For example,
            // FAVORITE_PLACE_ADD_WORK loads getWorkAddress and the add_work_address hint.
            mAddress.setText(ManagerFactory.getSharedContext().getDataManager().getHomeAddress());
            mAddress.setHint(getString(R.string.add_home_address));
            // Putting the cursor at the end lets the user keep typing after any prefilled address.
            mAddress.setSelection(mAddress.getText().length());
        } else if (mMode == UsageMode.FAVORITE_PLACE_ADD_SCHOOL) {
            mAddress.setText(ManagerFactory.getSharedContext().getDataManager().getSchoolAddress());
            mAddress.setHint(getString(R.string.add_school_address));
            mAddress.setSelection(mAddress.getText().length());
        } else if (mMode == UsageMode.FAVORITE_PLACE_ADD_GYM) {
            mAddress.setText(ManagerFactory.getSharedContext().getDataManager().getGymAddress());
            mAddress.setHint(getString(R.string.add_gym_address));
            mAddress.setSelection(mAddress.getText().length());
        } else if (mMode == UsageMode.FAVORITE_PLACE_ADD_WORK) {
            mAddress.setText(ManagerFactory.getSharedContext().getDataManager().getWorkAddress());
            mAddress.setHint(getString(R.string.add_work_address));
            mAddress.setSelection(mAddress.getText().length());
        } else if (mMode == UsageMode.EDIT_PLAN) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            // EDIT_PLAN shows only the local quick picks; the popular and recent sections are
            // passed as empty lists.
            mAddPlanAdapter = new AddPlanAdapter(getActivity(),
                    generateLocalAddPlanData(),
                    new ArrayList<AddPlanData>(),
                    new ArrayList<AddPlanData>(),
                    mListener);
            mSearchRecyclerView.setAdapter(mAddPlanAdapter);
        }
        // The watcher is attached after any prefill, so the prefilled address does not start an
        // autocomplete query.
        mAddress.addTextChangedListener(this);
        mBackIcon.setOnClickListener(this);
        // Focus the address field and open the keyboard once the view has settled
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, so the focus
                        // request only runs while an activity is still attached.
                        if (getActivity() != null
                                && mAddress != null) {
                            mAddress.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mAddress, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 200);
    }

    /**
     * The "meet here" entry is always first, and each favourite place is added only when its full
     * address is non-empty. With only home and gym saved, the list is [meet here, home, gym]; note
     * that school is checked before work.
     */
    private ArrayList<AddPlanData> generateLocalAddPlanData() {
        ArrayList<AddPlanData> result = new ArrayList<>();
        result.add(new AddPlanData(getString(R.string.meet_here), "", "", R.drawable.ic_plan_location));
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getFullHomeAddress())) {
            result.add(new AddPlanData(getString(R.string.home), "", "",
                    R.drawable.ic_favorite_places_home));
        }
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getFullSchoolAddress())) {
            result.add(new AddPlanData(getString(R.string.school), "", "",
                    R.drawable.ic_favorite_places_school));
        }
        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getFullWorkAddress())) {
            result.add(new AddPlanData(getString(R.string.work), "", "",
                    R.drawable.ic_favorite_places_work));
        }

        if (!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getFullGymAddress())) {
            result.add(new AddPlanData(getString(R.string.gym), "", "",
                    R.drawable.ic_favorite_places_gym));
        }
        return result;
    }

    /**
     * Asks Places for predictions matching the typed text, limited to bounds that MapUtil.toBounds
     * builds from the last location and 5000. On success it replaces the list adapter with a fresh
     * AutoCompleteAdapter, and type is passed through to that adapter unchanged.
     */
    private void setAddresses(final CharSequence s,
                              final int type) {
        Task<AutocompletePredictionBufferResponse> results =
                mGeoClient.getAutocompletePredictions(s.toString(), MapUtil.toBounds(
                        ManagerFactory.getSharedContext().getDataManager().getLastLocation(), 5000), null);

        results.addOnSuccessListener(new OnSuccessListener<AutocompletePredictionBufferResponse>() {
            @Override
            public void onSuccess(AutocompletePredictionBufferResponse autocompletePredictions) {
                // A new adapter is built for every response, and the listener is passed in so a
                // tapped prediction reaches the host activity.
                mAddressAdapter = new AutoCompleteAdapter(getActivity(),
                        autocompletePredictions.iterator(), mListener, type);
                mSearchRecyclerView.setAdapter(mAddressAdapter);
                // Only the plan modes give the adapter the search text.
                if (mMode == UsageMode.PLAN
                        || mMode == UsageMode.EDIT_PLAN) {
                    mAddressAdapter.setSearchText(s.toString());
                }
            }
        });
    }

    /**
     * Wraps each phrase from the phrase manager one-to-one in a PlanSuggestion, keeping the
     * manager's order.
     */
    private PlanSuggestion[] generatePopulatePlanSuggestion() {
        ArrayList<Phrase> phrases = ManagerFactory.getSharedContext().getPhraseManager().getPhrase();
        PlanSuggestion[] result = new PlanSuggestion[phrases.size()];
        for (int i = 0; i < phrases.size(); i++) {
            result[i] = new PlanSuggestion(phrases.get(i));
        }
        return result;
    }

    /**
     * Same mapping as generatePopulatePlanSuggestion, but over the recent phrases.
     */
    private PlanSuggestion[] generateRecentPlanSuggestion() {
        ArrayList<Phrase> phrases = ManagerFactory.getSharedContext().getPhraseManager().getRecent();
        PlanSuggestion[] result = new PlanSuggestion[phrases.size()];
        for (int i = 0; i < phrases.size(); i++) {
            result[i] = new PlanSuggestion(phrases.get(i));
        }
        return result;
    }

    /**
     * A header row (empty strings and icon 0) is added only when there is at least one recent
     * suggestion. For example, 3 recents give 4 rows and 0 recents give an empty list.
     */
    private ArrayList<AddPlanData> generateRecentData() {
        PlanSuggestion[] recent = generateRecentPlanSuggestion();
        ArrayList<AddPlanData> result = new ArrayList<>();
        if (recent != null) {
            if (recent.length > 0) {
                result.add(new AddPlanData("", "", getString(R.string.recent), 0));
            }
            for (int i = 0; i < recent.length; i++) {
                result.add(new AddPlanData(recent[i]));
            }
        }
        Log.d("EventLocation", "recent Data:" + result.size());
        return result;
    }

    /**
     * Same header-plus-rows layout as generateRecentData, using the popular_plans title.
     */
    private ArrayList<AddPlanData> generatePopularData() {
        PlanSuggestion[] popular = generatePopulatePlanSuggestion();
        ArrayList<AddPlanData> result = new ArrayList<>();
        if (popular != null) {
            if (popular.length > 0) {
                result.add(new AddPlanData("", "", getString(R.string.popular_plans), 0));
            }
            for (int i = 0; i < popular.length; i++) {
                result.add(new AddPlanData(popular[i]));
            }
        }
        Log.d("EventLocation", "popular Data:" + result.size());
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Non-empty text starts a query and switches to the joined card style. Empty text in the plan
     * modes brings back the original quick-pick adapter. In the favourite modes, empty text hides
     * the list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            // The ordinal depends on UsageMode's declaration order, for example PLAN is 4, so
            // reordering the enum changes the type the adapter receives.
            setAddresses(s, mMode.ordinal());
            handleCards(true);
        } else if (mMode == UsageMode.PLAN
                || mMode == UsageMode.EDIT_PLAN) {
            Log.d("EventLocation", "reset adapter:");
            // mAddPlanAdapter is kept alive while predictions are shown, so clearing the field
            // restores it without rebuilding.
            mSearchRecyclerView.setAdapter(mAddPlanAdapter);
            handleCards(false);
        } else {
            mSearchRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * divide true joins the list to the address container: a 51dp top margin, a rounded-bottom
     * list, a rounded-top container and a visible divider. False separates them again: a 70dp
     * margin, fully rounded backgrounds and a hidden divider.
     */
    private void handleCards(boolean divide) {
        if (divide) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                    mSearchRecyclerView.getLayoutParams();
            // The cast assumes the RecyclerView's parent is a ConstraintLayout; the dp value is
            // converted to pixels for the current display.
            layoutParams.setMargins(0, ViewUtil.getIntFromDp(getActivity(), 51), 0, 0);
            mSearchRecyclerView.setLayoutParams(layoutParams);
            mSearchRecyclerView.setBackgroundResource(R.drawable.rounded_bottom_white_drawable);
            mLinearLayout.setBackgroundResource(R.drawable.rounded_top_white_drawable);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                    mSearchRecyclerView.getLayoutParams();
            layoutParams.setMargins(0, ViewUtil.getIntFromDp(getActivity(), 70), 0, 0);
            mSearchRecyclerView.setLayoutParams(layoutParams);
            mSearchRecyclerView.setBackgroundResource(R.drawable.rounded_button_white_drawable);
            mLinearLayout.setBackgroundResource(R.drawable.rounded_button_white_drawable);
            mDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; the presenter decides what going
        // back does.
        if (v == mBackIcon) {
            mPresenter.backIconClicked();
        }
    }

    /**
     * The order of these constants matters because onTextChanged passes ordinal() to
     * AutoCompleteAdapter.
     */
    public enum UsageMode {
        FAVORITE_PLACE_ADD_HOME,
        FAVORITE_PLACE_ADD_SCHOOL,
        FAVORITE_PLACE_ADD_WORK,
        FAVORITE_PLACE_ADD_GYM,
        PLAN,
        EDIT_PLAN
    }

}
