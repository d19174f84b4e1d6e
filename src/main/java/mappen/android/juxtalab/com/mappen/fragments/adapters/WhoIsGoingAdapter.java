/*
 * Backs the "who is going" list of an event, turning an array of user ids into rows built from
 * User objects fetched through the user manager and cached in mHashMap. The constructor must set
 * the owner id before sortData, which moves the owner to the front, and generateUsers must run
 * after it so the cache is built from the sorted ids. In CAN_ADD_FRIEND mode an extra "add more
 * people" row sits at position 0 and every user row is shifted down by one, and getItem and
 * handleItemHolder apply the same offset. The event usage mode, changeable through setMode,
 * controls the seen icon, host label, add-friend button and long-click on each row. Callers
 * refresh fields with updateUsers and drop people with removeItem.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.views.JLButton;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.presenters.WhoIsGoingFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class WhoIsGoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * User cache keyed by user id. Its size, not mData's length, drives getItemCount.
     */
    private HashMap<String, User> mHashMap = new HashMap<>();
    private EventDetailFragment.UsageMode mEventMode;

    public enum Mode {CAN_ADD_FRIEND, CAN_NOT_ADD_FRIEND}
    private Mode mMode = Mode.CAN_ADD_FRIEND;
    private String[] mData;
    private Context mContext;
    private WhoIsGoingFragmentPresenter mPresenter;
    private String mUserId;
    private String mEventOwnerUserId;

    public WhoIsGoingAdapter(Context context, String[] data, boolean canAddFriends,
                             WhoIsGoingFragmentPresenter presenter, EventDetailFragment.UsageMode eventMode,
                             String eventOwnerUserId) {
        mContext = context;
        mData = data;
        mEventOwnerUserId = eventOwnerUserId;
        sortData();
        generateUsers();
        mMode = canAddFriends == true ? Mode.CAN_ADD_FRIEND : Mode.CAN_NOT_ADD_FRIEND;
        mUserId = ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
        mPresenter = presenter;
        mEventMode = eventMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_who_is_going, parent, false));
    }

    public void setMode(EventDetailFragment.UsageMode mode) {
        mEventMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        handleAddMorePeople((ItemHolder) holder, position);
        handleItemHolder((ItemHolder) holder, position);
    }

    /**
     * Builds a list starting with the owner id, then every non-null id that is not the owner, in
     * original order. For owner "o" and data ["b","o",null,"c"] the result is ["o","b","c"]. When
     * mData is null it stays null and nothing is reordered.
     */
    private void sortData() {
        List<String> result = new ArrayList<>();
        result.add(mEventOwnerUserId);
        if(mData != null) {
            for(int i = 0; i < mData.length; i++) {
                if(mData[i] != null && !mData[i].equals(mEventOwnerUserId)) {
                    result.add(mData[i]);
                }
            }
            mData = Arrays.copyOf(result.toArray(),
                    result.size(), String[].class);
        }
    }

    private void handleItemHolder(final ItemHolder holder, final int position) {
        if(mData.length > 0) {
            User user = null;
            // With the add row at position 0, position p maps to mData[p - 1], so position 2 shows
            // mData[1]. Without it, positions map directly.
            if(mMode == Mode.CAN_ADD_FRIEND && position > 0 && position - 1 < mData.length) {
                user = mHashMap.get(mData[position - 1]);
            } else if(mMode == Mode.CAN_NOT_ADD_FRIEND && position >= 0 && position < mData.length) {
                user = mHashMap.get(mData[position]);
            }
            if(user != null) {
                if(holder.img != null) {
                    ManagerFactory.getSharedContext().getImageLoaderManager()
                            .loadInitialAndImage(mContext, user.getUserProfileMedium(), user.getInitials(), holder.img);
                    // The seen icon appears only in OWNER mode, for the current user or anyone
                    // with viewed == 1, and is hidden otherwise because holders are recycled.
                    if(mEventMode == EventDetailFragment.UsageMode.OWNER && (user.userId.equals(mUserId) || user.viewed == 1)) {
                        holder.img.showSeenIcon();
                    } else{
                        holder.img.hideSeenIcon();
                    }
                }
                if(holder.title != null) holder.title.setText(user.name);
                if(holder.body != null) {
                    // Only the current user's own row is labelled as host, and only in OWNER mode.
                    if(mEventMode == EventDetailFragment.UsageMode.OWNER && user.userId.equals(mUserId)) {
                        holder.body.setVisibility(View.VISIBLE);
                        holder.body.setText(mContext.getString(R.string.host));
                    } else {
                        holder.body.setVisibility(View.GONE);
                    }
                }
                if(holder.rightButton != null) {
                    // No button on the current user's own row, or when the event mode is neither
                    // OWNER nor PARTICIPANT.
                    if(user.userId.equals(mUserId) || !(mEventMode.equals(EventDetailFragment.UsageMode.OWNER) || mEventMode.equals(EventDetailFragment.UsageMode.PARTICIPANT))) {
                        holder.rightButton.setVisibility(View.GONE);
                    } else if(user.isContact == 0 && user.isMappenUser()) {
                        holder.rightButton.setEnabled(true);
                        holder.rightButton.setVisibility(View.VISIBLE);
                        holder.rightButton.setText(mContext.getString(R.string.add_friend));
                        holder.rightButton.setTextColor(ContextCompat.getColor(mContext, R.color.bubble_gum));
                        // The final copy lets the click listener capture the user bound at this
                        // moment.
                        final User user1 = user;
                        holder.rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateUserStatus(user1.userId, position);
                                mPresenter.addFriend(user1);
                            }
                        });
                    } else if(user.isContact == 1 && user.invitationReceived == 0) {
                        holder.rightButton.setEnabled(false);
                        holder.rightButton.setText(mContext.getString(R.string.requested));
                        holder.rightButton.setTextColor(ContextCompat.getColor(mContext,R.color.disable_grey));
                    } else {
                        holder.rightButton.setVisibility(View.GONE);
                    }
                }
                if(holder.view != null) {
                    // Long-click (used for removal elsewhere) is never allowed on one's own row or
                    // on people with no recorded adder. Otherwise it is allowed for the owner or
                    // for whoever added that person.
                    if (user.userId.equals(mUserId) || TextUtils.isEmpty(user.addedByUserId)) {
                        holder.view.setLongClickable(false);
                    } else {
                        holder.view.setLongClickable(EventDetailFragment.UsageMode.OWNER == mEventMode || user.addedByUserId.equals(mUserId));
                    }
                }
            }
        }
    }

    /**
     * Mutates the cached User so that the rebind triggered by notifyItemChanged takes the
     * isContact == 1 branch in handleItemHolder.
     */
    private void updateUserStatus(String userId, int position) {
        if(mHashMap != null) {
            User user = mHashMap.get(userId);
            if(user != null) {
                user.isContact = 1;
                mHashMap.put(userId, user);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Runs before handleItemHolder on every bind. Position 0 in CAN_ADD_FRIEND mode becomes the
     * add-people row; every other row has its container click cleared so a recycled add-people
     * holder stops calling addMorePeopleClicked.
     */
    private void handleAddMorePeople(ItemHolder holder, int position) {
        if(mMode == Mode.CAN_ADD_FRIEND && position == 0) {
            if(holder.img != null) {
                holder.img.setImageResource(R.drawable.icon_plan_details_add_people_fab);
                holder.img.hideSeenIcon();
            }
            if(holder.body != null) {
                holder.body.setVisibility(View.GONE);
            }
            if(holder.title != null) {
                holder.title.setText(mContext.getString(R.string.add_more_people));
            }
            if(holder.rightButton != null) {
                holder.rightButton.setVisibility(View.GONE);
            }
            if(holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.addMorePeopleClicked();
                    }
                });
            }
            holder.view.setLongClickable(false);
        } else if(holder.container != null) {
            holder.container.setOnClickListener(null);
        }
    }

    /**
     * Fetches a User for each id in mData and caches it. A repeated id keeps a single map entry,
     * so the row count shrinks accordingly.
     */
    private void generateUsers() {
        if(mData != null) {
            for (int i = 0; i < mData.length; i++) {
                if(mData[i].equals(mUserId)) {
                    mHashMap.put(mUserId,ManagerFactory.getSharedContext().getUserManager().getUser(mUserId, null));
                } else {
                    mHashMap.put(mData[i], ManagerFactory.getSharedContext().getUserManager().getUser(mData[i], null));
                }
            }
        }
    }

    /**
     * Merges only addedByUserId, viewed and profile image into users already cached; ids not in
     * the cache, or cached as null, are ignored, then the whole list rebinds.
     */
    public void updateUsers(User[] data) {
        if(data != null) {
            for (int i = 0; i < data.length; i++) {
                User newUser = data[i];
                if(mHashMap.containsKey(data[i].userId)) {
                    User existingUser = mHashMap.get(data[i].userId);
                    if(existingUser != null) {
                        existingUser.addedByUserId = newUser.addedByUserId;
                        existingUser.viewed = newUser.viewed;
                        existingUser.setProfileImageUrl(newUser.getProfileImageUrl());
                        mHashMap.put(existingUser.userId, existingUser);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same position offset as handleItemHolder, returning null for the add-people row at
     * position 0 and for out-of-range positions in CAN_ADD_FRIEND mode.
     */
    public User getItem(int position) {
        if(mData != null && mHashMap != null && position >= 0) {
            if(mMode == Mode.CAN_ADD_FRIEND) {
                if(position > 0 && position - 1 < mData.length) {
                    return mHashMap.get(mData[position - 1]);
                }
            } else {
                return mHashMap.get(mData[position]);
            }
        }
        return null;
    }

    /**
     * Removes every occurrence of userId from mData and its cache entry. The given position is
     * passed to notifyItemRemoved as is, so in CAN_ADD_FRIEND mode it must already include the
     * add-row offset.
     */
    public void removeItem(String userId, int position) {
        if(mHashMap != null) {
            List<String> rest = new ArrayList<>(Arrays.asList(mData));
            rest.removeAll(Arrays.asList(userId));
            mData = rest.toArray(new String[rest.size()]);
            mHashMap.remove(userId);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for "add more people" when friends can be added.
        return mMode == Mode.CAN_ADD_FRIEND ? mHashMap.keySet().size() + 1 : mHashMap.keySet().size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected View view;
        protected InitialCircularImageView img;
        protected JLTextView title;
        protected JLTextView body;
        protected JLButton rightButton;
        protected ConstraintLayout container;

        public ItemHolder(final View itemView) {
            super(itemView);
            view = itemView;
            // Initial long-click state follows the event mode; handleItemHolder and
            // handleAddMorePeople override it on each bind.
            if(mEventMode == EventDetailFragment.UsageMode.OWNER) {
                itemView.setLongClickable(true);
            } else {
                itemView.setLongClickable(false);
            }
            img = itemView.findViewById(R.id.left_circle_image);
            title = itemView.findViewById(R.id.title);
            body = itemView.findViewById(R.id.body);
            rightButton = itemView.findViewById(R.id.right_button);
            container = itemView.findViewById(R.id.container);
        }
    }
}
