/*
 * Tracks a plan's member and blocked-user lists and turns actions on the plan settings screen into
 * Bundles for the FragmentInteractionListener, each tagged with holder 15 and an action code. The
 * setUserIDs and setBlockedIDs calls load the current lists and build lookup sets. The generate
 * methods then compare a new selection against those sets and store the ids to add, remove, block
 * and unblock. The setters must run before the generate methods, because the generate methods read
 * the sets the setters build. Those differences feed the hide and add-people Bundles and
 * getUpdateData, while plan cancellation goes through the network manager and reports back only
 * after the server confirms removal.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.PlanSettingsFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;

public class PlanSettingsFragmentPresenter implements PlanSettingsFragmentContract.Presenter {
    /**
     * Current member ids in their given order; mUserSet mirrors them so membership checks in
     * generateUserIds are hash lookups.
     */
    private String[] mUserIds;
    private HashSet<String> mUserSet;
    private String[] mBlockedIds;
    private HashSet<String> mBlockedSet;
    /**
     * The four diff arrays are filled by generateUserIds and generateBlockedUsersIDs and stay null
     * until those methods run.
     */
    private String[] mToAddUserIds;
    private String[] mToRemoveUserIds;
    private String[] mBlockUserIds;
    private String[] mUnBlockUserIds;
    private String mEventId;
    /**
     * Friends-only flag: 1 means friends only, 0 means friends of friends may join, and -1 means
     * it has not been set yet.
     */
    private int mFriendsOnly = -1;

    private Context mContext;
    private PlanSettingsFragmentContract.View mView;
    private FragmentInteractionListener mListener;


    public PlanSettingsFragmentPresenter(Context context, PlanSettingsFragmentContract.View view, FragmentInteractionListener listener){
        mContext = context;
        mView = view;
        mListener = listener;
    }

    public void setEventId(String id){
        mEventId = id;
    }

    /**
     * Replaces the stored blocked list and rebuilds mBlockedSet; a null array leaves the set
     * empty, and getBlockedUserCount then returns 0.
     */
    public void setBlockedIDs(String[] ids){
        mBlockedIds = ids;
        mBlockedSet = new HashSet<String>();
        if (ids != null) {
            for (String id : ids) {
                mBlockedSet.add(id);
            }
        }
    }

    public void setUserIDs(String[] ids){
        mUserIds = ids;
        mUserSet = new HashSet<String>();
        if (ids != null) {
            for (String id : ids) {
                mUserSet.add(id);
            }
        }
    }

    public void setFriendsOnly(int friendsPlan){
        mFriendsOnly = friendsPlan;
    }

    public int getBlockedUserCount(){
        return mBlockedIds == null ? 0: mBlockedIds.length;
    }

    /**
     * Only the value 1 counts as friends only, so both 0 and the unset -1 give false.
     */
    public boolean isFriendsOnly(){
        return mFriendsOnly == 1;
    }

    /**
     * Splits a new blocked selection against the stored one. Ids not already blocked go to
     * mBlockUserIds, and stored ids missing from the selection go to mUnBlockUserIds. For stored
     * {a, b} and selection {b, c}, the result is block {c} and unblock {a}.
     */
    public void generateBlockedUsersIDs(String[] ids){
        List<String> blocked = new ArrayList<String>();
        List<String> unBlocked = new ArrayList<String>();
        HashSet<String> idSet = new HashSet<String>();

        for (int i = 0; i < ids.length; i ++){
            if(!mBlockedSet.contains(ids[i])){
                blocked.add(ids[i]);
            }
            idSet.add(ids[i]);
        }

        if (mBlockedIds != null){
            for (int i = 0; i < mBlockedIds.length; i++){
                if (!idSet.contains(mBlockedIds[i])){
                    unBlocked.add(mBlockedIds[i]);
                }
            }
        }
        // Arrays.copyOf with String[].class turns the Object[] from toArray into a typed String
        // array of the same length.
        mBlockUserIds =  Arrays.copyOf(blocked.toArray(), blocked.size(), String[].class);
        mUnBlockUserIds =  Arrays.copyOf(unBlocked.toArray(), unBlocked.size(), String[].class);
    }

    /**
     * Same diff for plan members: stored {u1, u2} and selection {u2, u3} give mToAddUserIds {u3}
     * and mToRemoveUserIds {u1}.
     */
    public void generateUserIds(String[] ids){
        List<String> toAdd = new ArrayList<String>();
        List<String> toRemove = new ArrayList<String>();
        HashSet<String> idSet = new HashSet<String>();

        for (int i = 0; i < ids.length; i ++){
            if(!mUserSet.contains(ids[i])){
                toAdd.add(ids[i]);
            }
            idSet.add(ids[i]);
        }

        if (mUserIds != null){
            for (int i = 0; i < mUserIds.length; i++){
                if (!idSet.contains(mUserIds[i])){
                    toRemove.add(mUserIds[i]);
                }
            }
        }
        mToAddUserIds =  Arrays.copyOf(toAdd.toArray(), toAdd.size(), String[].class);
        mToRemoveUserIds =  Arrays.copyOf(toRemove.toArray(), toRemove.size(), String[].class);
    }

    @Override
    public void hidePlanClicked() {
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 15);
            bundle.putInt("action_code", 223);
            bundle.putString("event_id", mEventId);
            // Sends the newly blocked ids when that diff has at least one entry, and otherwise
            // falls back to the stored blocked list, which may itself be null.
            if (mBlockUserIds != null && mBlockUserIds.length > 0) {
                bundle.putSerializable("selected_ids", mBlockUserIds);
            }else {
                bundle.putSerializable("selected_ids", mBlockedIds);
            }
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void friendsOfFriendsJoinChecked() {
        // Checking the box lets friends of friends join, so the flag becomes 0, and the unchecked
        // handler below stores 1. The field changes even when no listener is attached, so
        // getUpdateData still sees it.
        mFriendsOnly = 0;
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 15);
            bundle.putInt("action_code", 224);
            bundle.putInt("friends_only", 0);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void friendsOfFriendsJoinUnChecked() {
        mFriendsOnly = 1;
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 15);
            bundle.putInt("action_code", 224);
            bundle.putInt("friends_only", 1);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void addMorePeopleClicked() {
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 15);
            bundle.putInt("action_code", 225);
            bundle.putString("event_id", mEventId);

            // When new blocks exist, those ids are taken out of the member list sent on: members
            // {u1, u2, u3} with new blocks {u2} give user_ids {u1, u3}.
            if (mBlockUserIds != null && mBlockUserIds.length > 0) {
                bundle.putSerializable("blocked_ids", mBlockUserIds);
                bundle.putSerializable("user_ids", filterOutStringArray(mUserIds, mBlockUserIds));
            }else {
                bundle.putSerializable("blocked_ids", mBlockedIds);
                bundle.putSerializable("user_ids", mUserIds);
            }

            bundle.putInt("friends_only", mFriendsOnly);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Returns the source entries not present in filter, in source order; repeated entries in
     * source are kept.
     */
    private String[] filterOutStringArray(String[] source, String[] filter){
        HashSet<String> filterSet = new HashSet<String>();
        for (int i = 0; i < filter.length; i++){
            filterSet.add(filter[i]);
        }

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < source.length; i++){
            if (!filterSet.contains(source[i])){
                list.add(source[i]);
            }
        }
        return Arrays.copyOf(list.toArray(), list.size(), String[].class);
    }

    @Override
    public void cancelPlanClicked() {
        // Only opens the context menu; the network cancel itself happens in cancelPlan.
        mView.showContextMenu();
    }

    @Override
    public void cancelPlan() {
        ManagerFactory.getSharedContext().getNetworkApiManager().eventCancel(mEventId, null,
                new JLResponseManagerListener<SimpleStatusResponse>() {
                    @Override
                    public void onResponse(SimpleStatusResponse data) {
                        // The listener hears about the cancel only when the server answers with
                        // status "removed"; any other status sends nothing.
                        if(data.status.equals("removed") && mListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("fragment_holder", 15);
                            bundle.putInt("action_code", 226);
                            bundle.putString("event_id", mEventId);
                            mListener.onFragmentInteraction(bundle);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public SimpleStatusResponse parseResponse(String response) {
                        // Converts the raw body into a SimpleStatusResponse through
                        // MappenContextWrapper before onResponse runs.
                        return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
                    }
                });

    }

    @Override
    public EventUpdateData getUpdateData() {
        Log.d("testUpdate", "mFriendsOnly:" + mFriendsOnly);
        // Any diff array whose generate method has not run is passed as null, and the friends flag
        // may still be -1.
        return new EventUpdateData(mFriendsOnly, mEventId, mBlockUserIds, mUnBlockUserIds, mToAddUserIds, mToRemoveUserIds);
    }
}
