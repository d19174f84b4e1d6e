package mappen.android.juxtalab.com.mappen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.util.ArrayList;
import java.util.List;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsFragment;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsToEventFragment;
import mappen.android.juxtalab.com.mappen.fragments.CheerListFragment;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterCommentFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterNameFragment;
import mappen.android.juxtalab.com.mappen.fragments.EnterPhoneNumberFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventLocationFragment;
import mappen.android.juxtalab.com.mappen.fragments.HidePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.ValidatePinFragment;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.response.LoginResponse;
import mappen.android.juxtalab.com.mappen.models.response.UserCreateResponse;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

public class MainActivity extends MappenActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener, FragmentInteractionListener,View.OnClickListener, ZoomScrollView.ScrollListener
{

    private ViewPager mPager;
    private JLAppBarLayout mAppBar;
    private ConstraintLayout mMainContainer;


    private boolean mNoLocationMode = false;


    private MapboxMap mMapBoxMap;

    private FloatingActionButton mFAB;


    private DrawerLayout mDrawer;
    private Menu mMenu;
    private MenuInflater mMenuInflater;


    // Update view for new events
    private void updateGCC(final List<EventEntity> events, final boolean firstTime)
    {
            Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // An empty list skips the event refresh but the GPS, notification and contact
                    // steps below still run.
                    if(events.size() > 0)
                        updateEventsGCC(events);

                    checkGPSSetting();
                    checkNotification(MainActivity.this);
                    // On a first run the full contact lookup always happens, whatever the stored
                    // permission flag says; afterwards the flag decides between the full lookup
                    // and the local-only one.
                    if(firstTime || ManagerFactory.getSharedContext().getDataManager().IsPossibleContactAllow())
                        getPossibleContacts();
                    else
                        getLocalPossibleContacts();
                }
            };

             // The 300 ms delay defers the refresh, GPS check, notification check and contact
             // lookup until after the current message has been handled; events and firstTime are
             // captured at call time, not re-read when the runnable fires.
             handler.postDelayed(runnable, 300);


    }


    private void sendSms(String phoneNum, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The number goes into the "sms:" URI as given, with no formatting or checks.
        sendIntent.setData(Uri.parse("sms:" +  phoneNum ));
        sendIntent.putExtra("sms_body", message);
        startActivity(sendIntent);
    }

    private void sendEmail(String email, String message) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_TEXT , message);
        startActivity(i);
    }


    /// Action based on the bundle contents

    private void handleEnterPhoneNumberFragment(Bundle bundle) {
        if(bundle != null)
        {
            // A missing action code reads as 0, which no case matches, so the call does nothing.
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

    private void handleValidatePinFragment(Bundle bundle) {
        if(bundle != null)
        {
            int actionCode = bundle.getInt("action_code", 0);
            switch (actionCode)
            {
                // finish
                case 22:

                    // A missing "user" flag counts as a new user and leads to the enter-name
                    // screen.
                    boolean isUserExist = bundle.getBoolean("user", false);

                        if (isUserExist) {
                            // Assumes the sender put a LoginResponse under "user_data" whenever
                            // "user" is true; a missing entry leaves data null and the next line
                            // throws.
                            LoginResponse data = (LoginResponse) bundle.getSerializable("user_data");
                            handlePlanSuggestions(data.recent, data.phrases);
                            postLoginView();
                            // Three back presses unwind the sign-in screens added with
                            // addFragmentBackStack: validate pin, enter phone number and one more
                            // entry; the count must match the depth of the sign-in stack.
                            onBackPressed();
                            onBackPressed();
                            onBackPressed();

                        } else {
                            // The bundle is handed on unchanged, so EnterNameFragment gets the
                            // same keys the PIN screen sent.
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

                    // Four back presses here, one more than after login, because the enter-name
                    // screen sits on top of the three sign-in entries.
                    onBackPressed();
                    onBackPressed();
                    onBackPressed();
                    onBackPressed();

                    // postLoginView runs after the stack is unwound, so it sees the screen with
                    // the sign-in fragments popped.
                    postLoginView();

                    // Assumes "user_data" holds a UserCreateResponse whenever action code 205 is
                    // sent; a null here fails at handlePlanSuggestions.
                    UserCreateResponse data = (UserCreateResponse) bundle.getSerializable("user_data");

                    // Stored as the string "true", not a boolean; readers of "firstTimeUser" must
                    // compare the text.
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
        // lightBackground and dimBackground are mirror images; mNoLocationMode must stay in step
        // with whether map gestures are enabled.
        mMainContainer.setBackgroundResource(R.color.transparent);
        mNoLocationMode = false;
        mMapBoxMap.getUiSettings().setAllGesturesEnabled(true);
    }

    private void dimBackground() {

        mMainContainer.setBackgroundResource(R.color.darker_black_translucent);
        mNoLocationMode = true;
        // While dimmed the map takes no gestures, so touches cannot pan or zoom it under the
        // overlay.
        mMapBoxMap.getUiSettings().setAllGesturesEnabled(false);


    }



    private void startSignIn() {
        int[] animIds = {R.animator.slide_in_right, R.animator.slide_out_to_right};
        // Every sign-in step uses the same enter and exit animations and zooms the map the same
        // way, so the steps slide in alike.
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
        // Every action bar variant clears the menu first, so items from the previous screen never
        // pile up before a new menu is inflated.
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
        // mMenu and mMenuInflater must be set before this runs; cleanUpMenu checks mMenu for null
        // but this inflate does not.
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
        // showCheersActionBar and showCheerListActionBar build the same title, e.g. 3 cheers gives
        // the cheers string followed by " (3)".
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



    public void showSuggestCreatePlan(Bundle bundle)
    {

            // Four animation ids are given; the -1 entries leave those slots without an animation.
            int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
            CreatePlanFragment fragment = new CreatePlanFragment();

            fragment.setArguments(bundle);

            // This variant does not hide the fragment below, unlike addFragmentBackStack used
            // elsewhere.
            boolean shown = addFragmentBackStackNoHidden(R.id.mainView, fragment, "create_plan_fragment", animation,false);


            // Keyboard, action bar and drawer only change when the fragment was really added, so a
            // refused add leaves the screen as it was.
            if(shown)
            {
                hideSoftwareKeyboard();
                getSupportActionBar().hide();

                mDrawer.closeDrawer(GravityCompat.START);
            }

    }

    public void showCreatePlanFragment(String name, String address) {

        // If a create-plan screen is already in the stack, it is filled in and the top entry is
        // popped to return to it; no new instance is made.
        if (isFragmentUnderneath("create_plan_fragment")) {

            // Empty values never overwrite what the existing create-plan screen already holds.
            if (!TextUtils.isEmpty(name))
                ((CreatePlanFragment) getFragment("create_plan_fragment")).setName(name);

            if (!TextUtils.isEmpty(address))
                ((CreatePlanFragment) getFragment("create_plan_fragment")).setAddress(address);


            onBackPressed();

            // The action bar is hidden again after the pop, because the create-plan screen shows
            // without it.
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


                // When an event details screen is underneath, the address goes to it and no
                // create-plan screen opens; the bundle built so far is dropped.
                if (isFragmentUnderneath("event_details_fragment")) {
                    ((EventDetailFragment) getFragment("event_details_fragment")).setAddress(address);
                    return;
                }

            }

            fragment.setArguments(bundle);



            // The animation array above is built but this call passes null, so this screen opens
            // with no custom animation.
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


    public   void showAddFriendsToEventFragment(String name, String address, String id, String[] actId, String[] ignoredId, int getSelected)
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

            // As in showCreatePlanFragment, an address with an event details screen underneath
            // updates that screen and returns early.
            if (isFragmentUnderneath("event_details_fragment")) {
                ((EventDetailFragment) getFragment("event_details_fragment")).setAddress(address);
                return;
            }

        }


        if (!TextUtils.isEmpty(id))
            bundle.putSerializable("event_id", id);


        if (actId != null) {
            bundle.putSerializable("user_ids", actId);
        }

        if (ignoredId != null)
            bundle.putSerializable("blocked_ids", ignoredId);


        // -1 means "not given"; any other value, 0 included, is stored as "friends_only".
        if (getSelected != -1) {
            bundle.putInt("friends_only", getSelected);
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


    public void showHideFriendsFragment(Bundle bundle)
    {

        Log.d("locationOnResume", "showHideFriendsFragment");
        int[] animation = {R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};

        HidePlanFragment fragment = new HidePlanFragment();
        // Coming from the add-to-event screen, the passed bundle is replaced by one holding that
        // screen's hidden users.
        if(isFragmentOnTop("add_friends_to_event_fragment")) {
            bundle = new Bundle();
            bundle.putSerializable("selected_ids", ((AddFriendsToEventFragment) getFragment("add_friends_to_event_fragment")).getHiddenUsers());
            fragment.setArguments(bundle);
        }
        else
        {

            // The caller's bundle is used only when the plan settings screen is on top; from any
            // other screen the fragment gets no arguments.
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
            // The pager is hidden while choosing a location, so the map fills the view; the map
            // attribution is then moved to fit.
            mPager.setVisibility(View.GONE);
            adjustMapboxAttribute();

            getSupportActionBar().hide();

            mDrawer.closeDrawer(GravityCompat.START);

        }

    }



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


    private void backFromFeedback() {
        mAppBar.setLeftText(R.string.setting);
        mFAB.hide();

    }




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
        // mMenu is null until the options menu has been created, so clearing before then is
        // skipped.
        if (mMenu!= null) {
            mMenu.clear();
        }
    }


    private void handleSyncRequestUsers(String[] ids)
    {

    }

}
