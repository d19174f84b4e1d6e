/*
 * Builds the invitee list for a new plan as a single RecyclerView: two open/hidden selector rows
 * come first, then a friends section and a phone contacts section, each headed by a divider only
 * when it has entries. getItemCount and getItemViewType derive every row's kind from the two list
 * sizes. The handle methods called from onBindViewHolder repeat the same position arithmetic to
 * fill each row. Checked rows put their possibleId into mSelectedUserIds and call checkUser or
 * unCheckUser on the presenter, while the selector rows drive mIsFriendsFriendsCanJoin.
 * getSelectedUser and isFriendsOfFriendsCanJoin read that state back.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.presenters.CreatePlanFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class CreatePlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; positions 0 and 1 are always TYPE_HIDDEN_SHOW.
     */
    private static final int TYPE_DIVIDER = 0;
    private static final int TYPE_MAPPEN_USERS = 1;
    private static final int TYPE_PHONE_CONTACTS = 2;
    private static final int TYPE_HIDDEN_SHOW = 3;

    private Context mContext;
    private List<PossibleContact> mMappenUsers = new ArrayList<>();
    private List<PossibleContact> mPhoneContacts = new ArrayList<>();
    /**
     * possibleId values of checked rows, plus any IDs added by addUsersFromSearch even if no row
     * shows them; as a set, each ID is stored once.
     */
    private Set<String> mSelectedUserIds = new HashSet<>();
    /**
     * True while the open row at position 0 is selected and false while the hidden row at position
     * 1 is; it starts as open.
     */
    private boolean mIsFriendsFriendsCanJoin = true;
    private CreatePlanFragmentPresenter mPresenter;

    public CreatePlanAdapter(Context context, List<PossibleContact> users, CreatePlanFragmentPresenter presenter) {
        this.mContext = context;
        sortUsers(users);
        mPresenter = presenter;
    }

    /**
     * Phone contacts come from the given list, keeping only entries with invitationReceived of 0
     * that are not app users. The friends section ignores the list and is read from the user
     * manager's friends instead.
     */
    private void sortUsers(List<PossibleContact> users) {
        for (PossibleContact possibleContact : users) {
            if (possibleContact.invitationReceived == 0 && !possibleContact.isJottUser()) {
                mPhoneContacts.add(possibleContact);
            }
        }

        List<User> friends = ManagerFactory.getSharedContext().getUserManager().getFriends();
        for (User user : friends) {
            mMappenUsers.add(user.toPossibleContact());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 friends and 2 contacts the rows are: 0 and 1 selectors, 2 the friends divider, 3
        // to 5 friends, 6 the contacts divider (3 + 3), and 7 and 8 contacts, matching
        // getItemCount's 9.
        boolean hasMappenUser = false, hasPhoneContacts = false;
        if (mMappenUsers.size() > 0) {
            hasMappenUser = true;
        }
        if (mPhoneContacts.size() > 0) {
            hasPhoneContacts = true;
        }

        if (position == 0 || position == 1) {
            return TYPE_HIDDEN_SHOW;
        } else if (hasMappenUser && hasPhoneContacts) {

            if (position == 2) {
                return TYPE_DIVIDER;
            } else if (position > 2 && position < (mMappenUsers.size() + 3)) {
                return TYPE_MAPPEN_USERS;
            } else if (position == (mMappenUsers.size() + 3)) {
                return TYPE_DIVIDER;
            } else if (position > (mMappenUsers.size() + 3) && position < (mMappenUsers.size() + 4 + mPhoneContacts.size())) {
                return TYPE_PHONE_CONTACTS;
            }
        } else if (hasMappenUser && !hasPhoneContacts) {
            if (position == 2) {
                return TYPE_DIVIDER;
            } else if (position > 2 && position < (mMappenUsers.size() + 3)) {
                return TYPE_MAPPEN_USERS;
            }
        } else if (!hasMappenUser && hasPhoneContacts) {
            if (position == 2) {
                return TYPE_DIVIDER;
            } else if (position > 2 && position < (mPhoneContacts.size() + 3)) {
                return TYPE_PHONE_CONTACTS;
            }
        }
        // -1 falls to the default branch of onCreateViewHolder, which inflates the contact row
        // layout.
        return -1;
    }

    /**
     * Copies the set into a String[]; the order follows HashSet iteration, not the order in which
     * rows were checked.
     */
    public String[] getSelectedUser() {
        return Arrays.copyOf(mSelectedUserIds.toArray(), mSelectedUserIds.size(),
                String[].class);
    }

    /**
     * Tells the presenter first, then drops the ID and rebinds the row so its checkbox is drawn
     * from the updated set.
     */
    public void unSelectContact(PossibleContact contact, int position) {
        mPresenter.unCheckUser(contact, position);
        mSelectedUserIds.remove(contact.possibleId);
        notifyItemChanged(position);
    }

    public String[] getIgnoreUsers() {
        return new String[0];
    }

    /**
     * Reflects whichever of the two selector rows was last checked, as recorded by the listeners
     * in handleSelectors.
     */
    public boolean isFriendsOfFriendsCanJoin() {
        return mIsFriendsFriendsCanJoin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        // Friends and phone contacts share one layout; they differ only in which list
        // handlePossibleContact reads.
        switch (viewType) {
            case TYPE_DIVIDER:
                holder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_divider_with_search, parent, false));
                break;
            case TYPE_MAPPEN_USERS:
            case TYPE_PHONE_CONTACTS:
                holder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_hide_plan, parent, false));
                break;
            case TYPE_HIDDEN_SHOW:
                holder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_selector, parent, false));
                break;
            default:
                holder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_hide_plan, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every handler runs for every row. Each acts only at its own positions and only on views
        // that exist in the row's layout, so the others find nothing to do.
        handleDividers((ItemHolder) holder, position);
        handleMappenUsers((ItemHolder) holder, position);
        handlePhoneContacts((ItemHolder) holder, position);
        handleSelectors((ItemHolder) holder, position);
    }

    /**
     * Marks the IDs as selected and rebinds all rows, so any row whose possibleId is in the set
     * shows as checked; IDs with no row here are still returned by getSelectedUser.
     */
    public void addUsersFromSearch(String[] userIds) {
        for (String user : userIds) {
            mSelectedUserIds.add(user);
        }
        notifyDataSetChanged();
    }

    private void handleDividers(ItemHolder holder, int position) {
        boolean hasMappenUser = false, hasPhoneContacts = false;
        if (mMappenUsers.size() > 0) {
            hasMappenUser = true;
        }
        if (mPhoneContacts.size() > 0) {
            hasPhoneContacts = true;
        }

        // With 3 friends and 2 contacts, position 2 gets the friends title and position 6 (3 + 3)
        // gets the contacts title.
        if (hasMappenUser && hasPhoneContacts) {
            if (position == 2) {
                if (holder.dividerTitle != null) {
                    holder.dividerTitle.setText(mContext.getString(R.string.add_your_friends));
                }
            } else if (position == (mMappenUsers.size() + 3)) {
                if (holder.dividerTitle != null) {
                    holder.dividerTitle.setText(mContext.getString(R.string.add_your_contacts));
                }
            }
        } else if (hasMappenUser && !hasPhoneContacts) {
            if (position == 2) {
                if (holder.dividerTitle != null) {
                    holder.dividerTitle.setText(mContext.getString(R.string.add_your_friends));
                }
            }
        } else if (!hasMappenUser && hasPhoneContacts) {

            if (position == 2) {
                if (holder.dividerTitle != null) {
                    holder.dividerTitle.setText(mContext.getString(R.string.add_your_contacts));
                }
            }
        }
    }

    private void handleMappenUsers(ItemHolder holder, int position) {
        // Friend rows start after the two selectors and one divider, so position 4 reads
        // mMappenUsers.get(1).
        if (mMappenUsers.size() > 0 && position > 2 && position < (mMappenUsers.size() + 3)) {
            PossibleContact possibleContact = mMappenUsers.get(position - 3);
            handlePossibleContact(holder, possibleContact, position);
        }
    }

    private void handlePhoneContacts(ItemHolder holder, int position) {
        if (mPhoneContacts.size() > 0) {
            if (mMappenUsers.size() > 0) {
                if (position > (mMappenUsers.size() + 3) && position <= (mMappenUsers.size() + 3 + mPhoneContacts.size())) {
                    // Skips the 2 selectors, 2 dividers and every friend row: with 3 friends,
                    // position 7 reads index 7 - 4 - 3 = 0.
                    PossibleContact possibleContact = mPhoneContacts.get(position - 4 - mMappenUsers.size());
                    handlePossibleContact(holder, possibleContact, position);
                }
            } else {
                if (position >= 3 && position < (mPhoneContacts.size() + 3)) {
                    // With no friends only one divider precedes the contacts, so position 3 reads
                    // index 0; the friends size subtracted here is 0.
                    PossibleContact possibleContact = mPhoneContacts.get(position - 3 - mMappenUsers.size());
                    handlePossibleContact(holder, possibleContact, position);
                }
            }
        }
    }

    /**
     * The listener captures position as it was at this bind and passes it to the presenter.
     */
    private void handlePossibleContact(final ItemHolder holder, PossibleContact possibleContact, int position) {
        if (holder.userImg != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager()
                    .loadInitialAndImage(mContext, possibleContact.getUserProfileSmall(),
                            ContactsUtil.getInitials(possibleContact.name), holder.userImg);
        }
        if (holder.userName != null) {
            holder.userName.setText(possibleContact.name);
        }
        if (holder.checkBox != null) {
            // Replaces any listener left from the row's previous bind, so toggling affects only
            // the contact shown now.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedUserIds.add(possibleContact.possibleId);
                        mPresenter.checkUser(possibleContact, position);
                    } else {
                        mSelectedUserIds.remove(possibleContact.possibleId);
                        mPresenter.unCheckUser(possibleContact, position);
                    }
                }
            });

            // The listener is attached before this step. Whenever the stored state differs from
            // the box's current state, setChecked runs the listener, and the presenter receives
            // checkUser or unCheckUser for this contact during the bind.
            if (mSelectedUserIds.contains(possibleContact.possibleId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void setSelectors(ItemHolder holder, int position) {
        if (holder.radioButton != null) {
            if (position == 0 || position == 1) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}  // checked
                        },
                        new int[]{
                                ContextCompat.getColor(mContext, R.color.disable_grey),
                                ContextCompat.getColor(mContext, R.color.pink),
                        }
                );
                holder.radioButton.setSupportButtonTintList(colorStateList);
            }

        }
    }

    /**
     * Positions 0 and 1 act as one radio group split over two rows. Each row's listener updates
     * mIsFriendsFriendsCanJoin and rebinds the other row, and that row's own bind then sets its
     * button from the flag.
     */
    private void handleSelectors(final ItemHolder holder, int position) {

        setSelectors(holder, position);

        if (position == 0) {
            if (holder.radioTitle != null) {
                holder.radioTitle.setText(mContext.getString(R.string.open));
            }
            if (holder.radioBody != null) {
                holder.radioBody.setText(mContext.getString(R.string.visible_for_friends_to_join));
            }
            if (holder.radioButton != null) {
                holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mIsFriendsFriendsCanJoin = true;
                        } else {
                            mIsFriendsFriendsCanJoin = false;
                        }
                        // Posting defers the notify until after the current callback. The
                        // setChecked call below can run this listener inside a bind, and
                        // RecyclerView rejects change notifications while it is computing a
                        // layout.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                notifyItemChanged(1);
                            }
                        };
                        handler.post(runnable);
                    }
                });
                // Trace: tapping the hidden row checks it, the flag becomes false and row 0 is
                // rebound. Here setChecked(false) unchecks row 0, its listener keeps the flag
                // false and rebinds row 1. Row 1 is already checked, so setChecked changes
                // nothing, fires no listener, and the chain stops.
                holder.radioButton.setChecked(mIsFriendsFriendsCanJoin);
            }
            if (holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row selects it; checking a button that is
                        // already checked changes nothing and fires no listener.
                        holder.radioButton.setChecked(true);
                    }
                });
            }
        } else if (position == 1) {
            if (holder.radioTitle != null) {
                holder.radioTitle.setText(mContext.getString(R.string.hidden));
            }
            if (holder.radioBody != null) {
                holder.radioBody.setText(mContext.getString(R.string.only_people_added_can_view));
            }
            if (holder.radioButton != null) {
                holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mIsFriendsFriendsCanJoin = false;
                        } else {
                            mIsFriendsFriendsCanJoin = true;
                        }
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                notifyItemChanged(0);
                            }
                        };
                        handler.post(runnable);
                    }
                });
                // Hidden is the inverse of the flag, so once both rows are bound exactly one of
                // them shows as checked.
                holder.radioButton.setChecked(!mIsFriendsFriendsCanJoin);
            }
            if (holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.radioButton.setChecked(true);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two selector rows always, plus one divider for each non-empty list: 3 friends and 2
        // contacts give 2 + 3 + 2 + 1 + 1 = 9, and with both lists empty only the 2 selectors
        // remain.
        int itemSize = 2 + mMappenUsers.size() + mPhoneContacts.size();
        if (mMappenUsers.size() > 0) {
            itemSize++; // divider
        }
        if (mPhoneContacts.size() > 0) {
            itemSize++; // divider
        }
        return itemSize;
    }


    public class ItemHolder extends RecyclerView.ViewHolder {

        protected ConstraintLayout container;
        // header views
        protected JLTextView dividerTitle;
        // open / hidden selector views
        protected AppCompatRadioButton radioButton;
        protected JLTextView radioTitle;
        protected JLTextView radioBody;
        // mappen users and phone contacts views
        protected InitialCircularImageView userImg;
        protected JLTextView userName;
        protected AppCompatCheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            dividerTitle = (JLTextView) itemView.findViewById(R.id.divider_title);
            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
            // radioTitle and userName are looked up by the same id, so in a row that has this view
            // they are the same view; which field gets written depends on the row's position.
            radioTitle = (JLTextView) itemView.findViewById(R.id.title);
            radioBody = (JLTextView) itemView.findViewById(R.id.body);
            userImg = (InitialCircularImageView) itemView.findViewById(R.id.img);
            userName = (JLTextView) itemView.findViewById(R.id.title);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
