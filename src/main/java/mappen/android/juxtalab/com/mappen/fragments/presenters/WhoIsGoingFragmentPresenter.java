/*
 * Presenter for an event's attendee screen. It keeps the original attendee and blocked id arrays,
 * with hash sets of each, and turns user actions into pending diffs: ids to add, remove, block and
 * unblock. `getEventUpdateData` packs those diffs, and the `friends_only` value, into one object.
 * Navigation and per-user actions go to `mListener` as `Bundle`s with `fragment_holder` 17.
 * `setBlockedIDs` and `setUserIDs` must run before `generateBlockedUsersIDs` and
 * `generateUserIds`, because those methods read the sets the setters create.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.contrats.WhoIsGoingFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;

public class WhoIsGoingFragmentPresenter implements WhoIsGoingFragmentContract.Presenter {
    private WhoIsGoingFragmentContract.View mView;
    private FragmentInteractionListener mListener;
    private String mEventId;
    /**
     * Starts at -1 until `setFriendsOnly` is called, and is passed on unchanged in bundles and
     * update data.
     */
    private int mFriendsOnly = -1;
    /**
     * `mBlockedIds` and `mUserIds` hold the arrays as given; `mBlockUserIds` holds only pending
     * new blocks.
     */
    private String[] mBlockedIds;
    private String[] mUserIds;
    private String[] mBlockUserIds;

    private HashSet<String> mBlockedSet;
    private HashSet<String> mUserSet;

    /**
     * Pending diffs, which stay null until generated; `getEventUpdateData` passes nulls through as
     * they are.
     */
    private String[] mUnBlockUserIds;
    private String[] mToAddUserIds;
    private String[] mToRemoveUserIds;

    public WhoIsGoingFragmentPresenter(WhoIsGoingFragmentContract.View view, FragmentInteractionListener listener) {
        mView = view;
        mListener = listener;
    }


    /**
     * A null argument leaves the array null and the set empty.
     */
    public void setBlockedIDs(String[] blockedIds) {
        mBlockedIds = blockedIds;
        mBlockedSet = new HashSet<>();

        if (blockedIds != null) {
            for (String id : blockedIds) {
                mBlockedSet.add(id);
            }
        }

    }

    public void setUserIDs(String[] user_ids) {
        mUserIds = user_ids;
        mUserSet = new HashSet<>();

        if (user_ids != null) {
            for (String id : user_ids) {
                mUserSet.add(id);
            }
        }
    }

    public String[] getUserIds() {
        return mUserIds;
    }

    public int getFriendsOnly() {
        return mFriendsOnly;
    }

    public void setFriendsOnly(int friendsOnly) {
        mFriendsOnly = friendsOnly;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    /**
     * When blocks are pending, `blocked_ids` carries only those and the going list excludes them.
     * For example, users [a,b,c] with pending [b] send user_ids [a,c] and blocked_ids [b].
     */
    @Override
    public void addMorePeopleClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 17);
            bundle.putInt("action_code", 225);
            bundle.putString("event_id", mEventId);

            if (mBlockUserIds != null && mBlockUserIds.length > 0) {
                bundle.putSerializable("blocked_ids", mBlockUserIds);
                String[] goingIDs = filterOutStringArray(mUserIds, mBlockUserIds);
                bundle.putSerializable("user_ids", goingIDs);
            } else {
                bundle.putSerializable("blocked_ids", mBlockedIds);
                bundle.putSerializable("user_ids", mUserIds);
            }

            bundle.putInt("friends_only", mFriendsOnly);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void addFriend(User user) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 17);
            bundle.putInt("action_code", 28);
            bundle.putSerializable("user", user);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * The view row is removed first, then the id is recorded for removal, then action 230 is sent.
     */
    @Override
    public void removeUser(User user, int position) {
        mView.removeItem(user.userId, position);
        generateToRemoveUser(user);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 17);
            bundle.putInt("action_code", 230);
            bundle.putSerializable("user", user);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Like `removeUser`, but also records a pending block and sends action 231.
     */
    @Override
    public void removeAndHideFromUser(User user, int position) {
        mView.removeItem(user.userId, position);
        generateToRemoveUser(user);
        generateBlockUser(user);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 17);
            bundle.putInt("action_code", 231);
            bundle.putSerializable("user", user);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * The first call creates a one-element array. Later calls merge through a `HashSet`, so a
     * repeated id is stored once and order is not kept: [x,y] plus y stays two entries.
     */
    private void generateBlockUser(User user) {
        if (mBlockUserIds == null) {
            mBlockUserIds = new String[1];
            mBlockUserIds[0] = user.userId;
        } else {
            HashSet<String> ids = new HashSet<>();
            for (int it = 0; it < mBlockUserIds.length; it++) {
                ids.add(mBlockUserIds[it]);
            }
            ids.add(user.userId);

            mBlockUserIds = ids.toArray(new String[ids.size()]);

        }
    }

    /**
     * Same merge rule as `generateBlockUser`, applied to the pending removals.
     */
    private void generateToRemoveUser(User user) {
        if (mToRemoveUserIds == null) {
            mToRemoveUserIds = new String[1];
            mToRemoveUserIds[0] = user.userId;
        } else {
            HashSet<String> ids = new HashSet<>();
            for (int i = 0; i < mToRemoveUserIds.length; i++) {
                ids.add(mToRemoveUserIds[i]);
            }
            ids.add(user.userId);
            mToRemoveUserIds = ids.toArray(new String[ids.size()]);
        }
    }

    @Override
    public EventUpdateData getEventUpdateData() {
        return new EventUpdateData(mFriendsOnly, mEventId, mBlockUserIds, mUnBlockUserIds, mToAddUserIds, mToRemoveUserIds);
    }

    /**
     * Keeps the order of `original` and drops anything found in `filter`, so [a,b,c] filtered by
     * [b] gives [a,c]. `Arrays.copyOf` with `String[].class` turns the `Object[]` into a typed
     * array.
     */
    private String[] filterOutStringArray(String[] original, String[] filter) {
        HashSet<String> filterer = new HashSet<>();
        for (int i = 0; i < filter.length; i++) {
            filterer.add(filter[i]);
        }

        List<String> keepers = new ArrayList<>();

        for (int i = 0; i < original.length; i++) {
            if (!filterer.contains(original[i]))
                keepers.add(original[i]);
        }

        return Arrays.copyOf(keepers.toArray(), keepers.size(), String[].class);
    }

    /**
     * Returns the original array itself when no block is pending, and a filtered copy otherwise.
     */
    public String[] getGoingArray() {
        if (mBlockUserIds == null || mBlockUserIds.length == 0) {
            return mUserIds;
        } else {
            return filterOutStringArray(mUserIds, mBlockUserIds);
        }
    }


    /**
     * Diffs a full new block list against the original one. With original [a,b] and new [b,c],
     * blocks become [c] and unblocks [a]. This replaces any blocks recorded by
     * `generateBlockUser`.
     */
    public void generateBlockedUsersIDs(String[] block) {
        List<String> blocked = new ArrayList<>();
        List<String> unBlocked = new ArrayList<>();
        HashSet<String> temp = new HashSet<>();

        for (int it = 0; it < block.length; it++) {
            if (!mBlockedSet.contains(block[it])) {
                blocked.add(block[it]);
            }
            temp.add(block[it]);
        }
        if (mBlockedIds != null) {
            for (int it = 0; it < mBlockedIds.length; it++) {
                if (!temp.contains(mBlockedIds[it])) {
                    unBlocked.add(mBlockedIds[it]);
                }
            }
        }

        mBlockUserIds = Arrays.copyOf(blocked.toArray(), blocked.size(), String[].class);
        mUnBlockUserIds = Arrays.copyOf(unBlocked.toArray(), unBlocked.size(), String[].class);
    }

    /**
     * Same diff for attendees: with original [a,b] and new [b,c], the add list is [c] and the
     * remove list is [a]. This replaces removals recorded by `removeUser`.
     */
    public void generateUserIds(String[] newUserIds) {

        List<String> toAddUsers = new ArrayList<>();
        List<String> toRemoveUsers = new ArrayList<>();
        HashSet<String> temp = new HashSet<>();

        for (int i = 0; i < newUserIds.length; i++) {
            if (!mUserSet.contains(newUserIds[i])) {
                toAddUsers.add(newUserIds[i]);
            }
            temp.add(newUserIds[i]);
        }
        if (mUserIds != null) {
            for (int i = 0; i < mUserIds.length; i++) {
                if (!temp.contains(mUserIds[i])) {
                    toRemoveUsers.add(mUserIds[i]);
                }
            }
        }

        mToAddUserIds = Arrays.copyOf(toAddUsers.toArray(), toAddUsers.size(), String[].class);
        mToRemoveUserIds = Arrays.copyOf(toRemoveUsers.toArray(), toRemoveUsers.size(), String[].class);
    }
}
