package mappen.android.juxtalab.com.mappen.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.util.ArrayList;
import java.util.HashMap;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsFragment;
import mappen.android.juxtalab.com.mappen.fragments.CheersFragment;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.EventLocationFragment;
import mappen.android.juxtalab.com.mappen.fragments.PlanSettingsFragment;
import mappen.android.juxtalab.com.mappen.fragments.SearchFragment;
import mappen.android.juxtalab.com.mappen.fragments.WhoIsGoingFragment;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.response.AddContactsResponse;
import mappen.android.juxtalab.com.mappen.views.JLAppBarLayout;
import mappen.android.juxtalab.com.mappen.views.ZoomScrollView;

/**
 * Central activity that receives every fragment's callback bundle and routes it by the
 * "fragment_holder" sender code, then by an "action_code" inside the handler.
 */
public class MainActivity extends MappenActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener, FragmentInteractionListener,
        View.OnClickListener, ZoomScrollView.ScrollListener {

    private DrawerLayout mDrawer;
    private JLAppBarLayout mAppBar;
    private MapboxMap mMapBoxMap;

    private HashMap<String, Marker> mMarkerTable; private Dialog mProgressDialog;
    private HashMap<String, LatLng> mUserMarkerTable;



    @Override
    public void onFragmentInteraction(Bundle data) {
        if (data != null) {
            // Dispatch to the handler of the fragment that sent the bundle
            int sender = data.getInt("fragment_holder");
            // Sender codes with no case, such as 16 or anything above 104, fall through and the
            // bundle is silently dropped.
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
     * Action codes here are looked up only against this sender's cases; the same number can mean
     * something different in another handler.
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
                    launchFriendsSwiper(false, data.getString("user_id"));
                    break;

                // Code 239 opens the cheer list; it carries no payload from the bundle.
                case 239:
                    showCheerListFragment();
                    break;

                case 19:
                    // FLAG_ACTIVITY_NEW_TASK starts the system location settings screen in its own
                    // task, so returning from it goes back through the system rather than this
                    // activity's back stack.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;

                case 18:
                    // The app notification settings screen reads its target from different extras
                    // depending on platform level, so the package is put both as
                    // "app_package"/"app_uid" and as "android.provider.extra.APP_PACKAGE".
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

    private void handleCheerListFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                // The cheer list is popped first so the friend card that moveFriendCard targets is
                // on screen under it.
                case 237:
                    onBackPressed();
                    moveFriendCard(data.getString("sender_id"));
                    break;
                case 238:
                    // "cheers_count" is read with get() and cast to int, so the bundle must hold
                    // an Integer under that key or this throws.
                    showCheerListActionBar((int) data.get("cheers_count"));
                    break;
            }
        }
    }

    private void handleFriendsSwiperFragment(Bundle data) {
        Log.d("onCreateViewHolder", "handleFriendsSwiperFragment:");
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                // Codes 20 and 30 differ only in how many screens are popped afterwards: 30 pops
                // one extra screen behind the swiper.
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
     * Sends the swipe results to the server and updates the local contact state. "back" asks for a
     * second back press after the swiper closes. The progress dialog must already be created
     * before this is called.
     */
    public void saveFriendSwiper(String[] addImpressionList, String[] removeImpressionList, boolean back) {
        // Nothing was swiped: just close the swiper without contacting the server
        if ((addImpressionList == null && removeImpressionList == null) ||
                (addImpressionList != null &&
                        removeImpressionList != null &&
                        addImpressionList.length == 0 &&
                        removeImpressionList.length == 0)) {
            // With nothing to send the swiper is closed the same way as after a successful save,
            // so callers see the same navigation either way.
            onBackPressed();
            if (back) {
                onBackPressed();
            }
        } else {
            // The dialog stays up until one of the two callbacks below dismisses it.
            mProgressDialog.show();
            ManagerFactory.getSharedContext().getNetworkApiManager().addContacts(null,
                    addImpressionList, removeImpressionList, new JLResponseManagerListener<AddContactsResponse>() {
                        @Override
                        public void onResponse(AddContactsResponse data) {

                            // Each returned contact is stored as a user and marked INVITE among
                            // possible contacts. The add-friends or search list is refreshed only
                            // if it is the fragment on top, because the cast assumes it is
                            // present.
                            for (User user : data.contacts) {
                                ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(user);
                                PossibleContact possibleContact = new PossibleContact(user);
                                possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
                                if (isFragmentOnTop("add_friends_fragment")) {
                                    ((AddFriendsFragment) (getFragment("add_friends_fragment"))).updateStatus(possibleContact);
                                } else if (isFragmentOnTop("search_fragment")) {
                                    ((SearchFragment) (getFragment("search_fragment"))).updateStatus(possibleContact);
                                }
                                // Only contacts with a placemark get a card. If the user already
                                // has a marker they are treated as online and their position
                                // moves. Otherwise the location is cleared before the card is
                                // added, so no stale position shows.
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
                            // Ids in data.invited are looked up as existing possible contacts; a
                            // missing one leaves contact null and the status update throws.
                            for (String userId : data.invited) {
                                PossibleContact contact = ManagerFactory.getSharedContext().getPossibleContactManager().getPossibleContact(userId);
                                contact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
                            }
                            // This loop runs whenever the response succeeds, including when the
                            // swiper sent only additions. The remove list must therefore be
                            // non-null here, even if empty.
                            for (String userId : removeImpressionList) {
                                PossibleContact contact = ManagerFactory.getSharedContext().getPossibleContactManager().getPossibleContact(userId);
                                contact.invitationStatus = PossibleContact.SuggestionAction.IGNORE.ordinal();
                                ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
                            }

                            // Screens are popped only after the local updates, and the
                            // possible-contact list is reloaded last so it reflects the new
                            // statuses.
                            mProgressDialog.dismiss();
                            onBackPressed();
                            if (back) {
                                onBackPressed();
                            }
                            getLocalPossibleContacts();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the swiper stays open and nothing local is changed, so
                            // the user can retry.
                            mProgressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Unable to contact server", Toast.LENGTH_LONG).show();
                            Log.d("addContacts", "error:" + error.getLocalizedMessage());
                        }

                        @Override
                        public AddContactsResponse parseResponse(String jsonString) {
                            // Parsing runs through the shared JSON reader, which yields the
                            // contacts and invited arrays read above.
                            return MappenContextWrapper.readValue(jsonString, AddContactsResponse.class);
                        }
                    });
        }
    }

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

    private void handleCreatePlanFragment(Bundle data) {
        if (data != null) {
            int actionCode = data.getInt("action_code");
            switch (actionCode) {
                case 20:
                    onBackPressed();
                    break;
                case 208:
                    getSupportActionBar().show();
                    // The app bar is turned into a search box whose text goes to the new search
                    // fragment, and its left icon backs out of the search.
                    mAppBar.enableSearch();
                    mAppBar.setLeftIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    SearchFragment fragment = showSearchFragment(SearchAdapter.Mode.CREATE_PLAN);
                    // The search starts pre-filled with users already chosen in the create-plan
                    // screen; this requires "create_plan_fragment" to be present.
                    fragment.addUsersFromFragment(((CreatePlanFragment) getFragment("create_plan_fragment")).getSelectedUsers());
                    mAppBar.setTextWatcher(fragment);
                    break;

                case 219:
                    showEventLocationFragment(EventLocationFragment.UsageMode.PLAN, null);
                    break;

                case 221:
                    EventEntity eventEntity = (EventEntity) data.getSerializable("event");
                    if (eventEntity != null) {
                        // The new event's marker is placed and the map centred on it before both
                        // plan screens are popped. -1 is passed as the last moveToCenter argument.
                        createEventMarker(eventEntity, eventEntity.getLatLng());
                        moveToCenter(eventEntity.getLatLng().getLatitude(), eventEntity.getLatLng().getLongitude(), -1);
                    }
                    // Two back presses close the location picker and the create-plan screen. They
                    // run even when no event came back.
                    onBackPressed();
                    onBackPressed();
                    break;

                case 236:
                    EventEntity eventEntityRemove= (EventEntity) data.getSerializable("event");
                    // The marker is only removed from the map; its entry stays in mMarkerTable.
                    // The bundle must hold an "event", or reading its id throws.
                    if( mMarkerTable.containsKey(eventEntityRemove.eventId)){
                        Marker markerRemove = mMarkerTable.get(eventEntityRemove.eventId);
                        mMapBoxMap.removeMarker(markerRemove);
                    }
                    break;
            }
        }
    }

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
                    // The bundle is forwarded as is. That handler acts only on action code 20, so
                    // code 18 arriving here does nothing further.
                    handleEventLocationFragment(data);
                    break;

                case 230:
                case 231:
                    WhoIsGoingFragment fragment = (WhoIsGoingFragment) getFragment("who_is_going_fragment");
                    // Codes 230 and 231 both push whatever change the who-is-going screen has
                    // collected; the fragment must be in the back stack.
                    updateEvent(fragment.getEventUpdateData());
                    break;

            }
        }
    }

    private void handlePlanSettingsFragment(Bundle data) {
        // Unlike the handlers above, this one has no null check on the bundle.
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
            case 226:
                // After both settings screens close, the event is taken out of the
                // blocked-suggestion map. Location refresh runs only when an entry was actually
                // removed.
                onBackPressed();
                onBackPressed();
                HashMap<String, String> xx = ManagerFactory.getSharedContext().getDataManager().getBlockedSuggestedList();
                String eventId = data.getString("event_id");
                if (xx.containsKey(eventId)) {
                    xx.remove(eventId);
                    ManagerFactory.getSharedContext().getDataManager().updateBlockedSuggestedList(xx);
                    locationOnResume(false);
                }
                break;
        }

    }

    private void handleEventDetailsFragment(Bundle data) {
        switch (data.getInt("action_code")) {
            case 20:
                onBackPressed();
                break;
            case 219:
                // The event is read here but not passed on; the location screen opens in EDIT_PLAN
                // mode without it.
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
                ArrayList<Comment> comments = data.getParcelableArrayList("event_comments");
                showEventCommentsFragment(eventEntityComments, comments);
                break;
            case 229:
                showWhoIsGoingFragment(data);
                break;
            case 234:
                showSuggestCreatePlan(data);
                break;
            // Codes 234 and 235 both lead to the same suggest-create-plan screen.
            case 235:
                showSuggestCreatePlan(data);
                break;
            case 233:
                showCheersFragment(data);
                break;
        }

    }

    private void showCheersFragment(Bundle args) {
        // POP_ANIMATIONS is built but not passed to addFragmentBackStack here or in the two
        // methods below.
        final int[] POP_ANIMATIONS = new int[]{R.animator.slide_in_right, -1, -1, R.animator.slide_out_to_right};
        CheersFragment fragment = new CheersFragment();
        fragment.setArguments(args);
        // The action bar and drawer are only touched when the fragment was actually added. The
        // "users" array must be present, since its length sets the action bar count.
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
        }
    }

    /**
     * Builds the reminder from the open event-details screen. If that screen is absent, both
     * placeholders are filled with empty strings. Phone wins over email, and a contact with
     * neither gets nothing.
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
            if (possibleContact.phone != null) {
                sendSms(possibleContact.phone,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getRemind(), eventNameAndTime, inviteLink));
            } else if (possibleContact.email != null) {
                sendEmail(possibleContact.email,
                        String.format(ManagerFactory.getSharedContext().getDataManager().getRemind(), eventNameAndTime, inviteLink));
            }
        }
    }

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


    private void handleAddPlanFragment(Bundle data) {
        Log.d("handleAddPlan", "handleAddPlanFragment:" + data.getInt("action_code"));
        switch (data.getInt("action_code")) {
            case 218:
                // Local plans are built from the bundle's placemarks. Other plans open the
                // create-plan screen with only the name filled in.
                if (data.getBoolean("local_plan")) {
                    extractPlaceMarks(data);
                } else {
                    String name = ((AddPlanData) data.getSerializable("addPlan")).name;
                    showCreatePlanFragment(name, null);
                }
                // An event-details screen left underneath is popped so back navigation from the
                // new plan skips it.
                if (isFragmentUnderneath("event_details_fragment")) {
                    onBackPressed();
                }
                break;
            case 220:
                showHideFriendsFragment(null);
                break;
            case 221:
                Toast.makeText(MainActivity.this, "Event Created!", Toast.LENGTH_LONG).show();
                onBackPressed();
                // The two back presses close the add-plan screens after the toast is shown.
                onBackPressed();
                break;
        }
    }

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
     * Joins every address line with a trailing newline. For two lines "A" and "B" the result is
     * "A\nB\n". When getMaxAddressLineIndex() is -1 the loop never runs and the result is an empty
     * string.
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

}
