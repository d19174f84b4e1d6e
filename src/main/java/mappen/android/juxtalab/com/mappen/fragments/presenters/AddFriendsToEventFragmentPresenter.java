/*
 * Backs a screen for choosing who is invited to, or blocked from, an event plan. It either creates
 * a new plan on the server or prepares change lists for an existing one. The setters record the
 * plan's starting invited and blocked ids, and the generate methods later compare the final
 * selection against them to produce add, remove, block and unblock arrays. getUpdateData bundles
 * those arrays with mEventId and mFriendsOnly. submit creates a plan, filling in a place from the
 * last known location when none is given, stores the result locally and passes it to the listener.
 * Other actions are forwarded as Bundles with holder 19.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddFriendsToEventFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.response.EventCreateResponse;

public class AddFriendsToEventFragmentPresenter implements AddFriendsToEventFragmentContract.Presenter {

    private Context mContext;
    private AddFriendsToEventFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    private String mEventId;
    /**
     * The starting invited ids as given to setUserIds. mUserSet holds the same ids for lookups.
     */
    private String[] mUserIds;
    private String[] mBlockedIds;
    /**
     * Filled by generateBlockedUsersIDs and null until it runs.
     */
    private String[] mBlockUserIds;
    private String[] mUnBlockUserIds;
    /**
     * Filled by generateUserIds and null until it runs. getUpdateData passes these arrays on as
     * they are.
     */
    private String[] mToAddUserIds;
    private String[] mToRemoveUserIds;
    /**
     * Stays -1 until setFriendsOnly is called.
     */
    private int mFriendsOnly = -1;
    private HashSet<String> mUserSet;
    private HashSet<String> mBlockedSet;

    public AddFriendsToEventFragmentPresenter(Context context, AddFriendsToEventFragmentContract.View view, FragmentInteractionListener listener) {
        mContext = context;
        mListener = listener;
        mView = view;
    }

    /**
     * A null array leaves an empty set, so generateUserIds then treats every selected id as added
     * and none as removed.
     */
    public void setUserIds(String[] userIds) {
        mUserIds = userIds;
        mUserSet = new HashSet<>();
        if (userIds != null) {
            for (String id : userIds) {
                mUserSet.add(id);
            }
        }
    }

    public void setBlockedIds(String[] blockedIds) {
        mBlockedIds = blockedIds;
        mBlockedSet = new HashSet<>();
        if (blockedIds != null) {
            for (String id : blockedIds) {
                mBlockedSet.add(id);
            }
        }
    }

    public void setFriendsOnly(int friendsOnly) {
        mFriendsOnly = friendsOnly;
    }

    public String[] getUserIds() {
        return mUserIds;
    }

    /**
     * Diffs the final blocked selection against the starting one. Ids not in mBlockedSet go to
     * mBlockUserIds, and starting ids missing from the selection go to mUnBlockUserIds. For
     * example, start {a,b} and final {b,c} give block {c} and unblock {a}. setBlockedIds must run
     * first because mBlockedSet is read directly, and blockedIDs must be non-null.
     */
    public void generateBlockedUsersIDs(String[] blockedIDs) {
        List<String> block = new ArrayList<>();
        List<String> unblocked = new ArrayList<>();

        HashSet<String> tempSet = new HashSet<>();
        for (int i = 0; i < blockedIDs.length; i++) {
            if (!mBlockedSet.contains(blockedIDs[i])) {
                block.add(blockedIDs[i]);
            }
            tempSet.add(blockedIDs[i]);
        }

        if (mBlockedIds != null) {
            for (int j = 0; j < mBlockedIds.length; j++) {
                if (!tempSet.contains(mBlockedIds[j])) {
                    unblocked.add(mBlockedIds[j]);
                }
            }
        }
        // The String[].class overload of copyOf turns toArray's Object[] into a String[]. An empty
        // list gives an empty array, not null.
        mBlockUserIds = Arrays.copyOf(block.toArray(), block.size(), String[].class);
        mUnBlockUserIds = Arrays.copyOf(unblocked.toArray(), unblocked.size(), String[].class);
    }

    /**
     * Applies the same diff to invitees. Start {a,b} and final {b,c} give add {c} and remove {a}.
     * setUserIds must be called first so mUserSet exists.
     */
    public void generateUserIds(String[] userIds) {
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        HashSet<String> tempSet = new HashSet<>();
        for (int i = 0; i < userIds.length; i++) {
            if (!mUserSet.contains(userIds[i])) {
                added.add(userIds[i]);
            }
            tempSet.add(userIds[i]);
        }

        if (mUserIds != null) {
            for (int j = 0; j < mUserIds.length; j++) {
                if (!tempSet.contains(mUserIds[j])) {
                    removed.add(mUserIds[j]);
                }
            }
        }
        mToAddUserIds = Arrays.copyOf(added.toArray(), added.size(), String[].class);
        mToRemoveUserIds = Arrays.copyOf(removed.toArray(), removed.size(), String[].class);
    }

    public String[] getBlockedIds() {
        return mBlockedIds;
    }

    public int getFriendsOnly() {
        return mFriendsOnly;
    }

    /**
     * Reads the invitees from the stored plan for mEventId. setEventId must have run and the plan
     * must be stored, because the result of getEventPlan is dereferenced directly.
     */
    public String[] getInvited() {
        return ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(mEventId).getInvited();
    }

    @Override
    public void checkUser(PossibleContact possibleContact, int position) {
        mView.addNameToFlowLayout(possibleContact, position);
    }

    @Override
    public void unCheckUser(PossibleContact possibleContact, int position) {
        mView.removeNameFromFlowLayout(possibleContact, position);
    }

    @Override
    public void friendsfriendsCanJoin(boolean flag) {
    }

    @Override
    public void hidePlanFromClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 19);
            bundle.putInt("action_code", 220);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Called after the created plan is saved, and passes it to the listener as a Serializable with
     * action code 221.
     */
    private void completePlanCreation(EventEntity eventEntity) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 19);
            bundle.putInt("action_code", 221);
            bundle.putSerializable("event", eventEntity);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * The store read runs on a new thread, and its result reaches the view through runOnUiThread.
     */
    @Override
    public void initContacts() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPossibleContactsFromLocal();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void submit(String[] usersId, String[] ignoreUserIds, boolean friendsOnly, String name, PlaceMark placeMark, Geocoder geocoder) {
        // With no chosen place, the location comes from reverse-geocoding the last known position.
        // It can still be null if that finds nothing or fails.
        PlaceMark event_location = placeMark;
        if (placeMark == null) {
            event_location = updateLastLocation(geocoder);
        }
        String tag = null;
        ManagerFactory.getSharedContext().getNetworkApiManager()
                .eventCreate(null, usersId, ignoreUserIds, friendsOnly, name, event_location, -1L, tag, new JLResponseManagerListener<EventCreateResponse>() {
                    @Override
                    public void onResponse(EventCreateResponse data) {
                        // The server event is converted, stored, then passed to the listener. In
                        // that order, the plan is already in the store when the listener receives
                        // it.
                        final EventEntity entity = data.event.toEventEntity();
                        ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlan(entity);
                        completePlanCreation(entity);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only a short toast is shown; the view is not informed.
                        Toast.makeText(mContext, mContext.getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public EventCreateResponse parseResponse(String responseString) {
                        return MappenContextWrapper.readValue(responseString, EventCreateResponse.class);
                    }
                });
    }

    @Override
    public void update(String[] usersId, String[] ignoreUserIds, boolean friendsCanJoin) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 19);
            bundle.putInt("action_code", 227);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void remindClicked(PossibleContact contact) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 19);
            bundle.putInt("action_code", 29);
            bundle.putSerializable("possible_contact", contact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void setEventId(String id) {
        mEventId = id;
    }

    /**
     * Overwrites the stored plan's invited text with pendingUsers in the format produced by
     * toSaveString. It does nothing if mEventId has no stored plan.
     */
    public void updateEvent(String[] pendingUsers) {
        EventEntity eventPlan = ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(mEventId);
        if (eventPlan != null) {
            eventPlan.invitedTxt = eventPlan.toSaveString(pendingUsers);
            ManagerFactory.getSharedContext().getEventPlanManager().updateEventPlan(eventPlan);
        }
    }

    /**
     * Any of the four arrays may be null if its generate method has not run, and mFriendsOnly is
     * -1 unless it was set.
     */
    @Override
    public EventUpdateData getUpdateData() {
        return new EventUpdateData(mFriendsOnly, mEventId, mBlockUserIds, mUnBlockUserIds, mToAddUserIds, mToRemoveUserIds);
    }

    /**
     * Runs on the worker thread started by initContacts. mContext must be an Activity for
     * runOnUiThread.
     */
    private void getPossibleContactsFromLocal() {
        final ArrayList<PossibleContact> result = ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.updateAdapter(result);
            }
        });
    }

    /**
     * Reverse-geocodes the last known location to at most one address. It builds a PlaceMark whose
     * Location holds that address's coordinates rather than the original fix. It returns null when
     * no address is found or an IOException occurs, and getLastLocation must not return null.
     */
    private PlaceMark updateLastLocation(Geocoder geocoder) {
        Location lastLocation = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        List<Address> locations = null;
        PlaceMark result = null;
        try {
            locations = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
            if (locations != null && locations.size() > 0) {
                // The provider name is empty because this Location is built by hand from the
                // address.
                Location location = new Location("");
                location.setLatitude(locations.get(0).getLatitude());
                location.setLongitude(locations.get(0).getLongitude());
                result = new PlaceMark(locations.get(0), location);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
