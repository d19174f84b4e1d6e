/*
 * Backs a RecyclerView that lists contacts in up to three sections, each headed by a title row:
 * pending invitees, friends loaded from the user manager, and device contacts that have no
 * received invitation and are not Jott users. Three lists hold the sections, and two id sets hold
 * the current selection and the hide-from choice. Checkbox, remind and cancel clicks edit those
 * sets and report to the presenter, and the getters return the sets as arrays. Each position is
 * mapped to a section by arithmetic on the three list sizes, so getItemCount, getItemViewType,
 * handleTitle, isFriendItemPosition, isPendingPosition and getContact must all agree on one
 * layout. The adapter starts in CREATE mode with no pending section; updateExisting switches it to
 * UPDATE and builds the pending section from an existing event's ids.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixsatro.android.commonlibrary.views.JLButton;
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
import mappen.android.juxtalab.com.mappen.fragments.AddFriendsToEventFragment;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddFriendsToEventFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * In UPDATE mode with 2 pending, 3 friends and 4 device contacts the rows are 0 title, 1-2
 * pending, 3 title, 4-6 friends, 7 title and 8-11 device, so getItemCount is 12. In CREATE mode
 * with 3 friends and 4 device contacts they are 0 title, 1-3 friends, 4 title and 5-8 device.
 */
public class AddFriendsToEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_HIDE_FROM = 0;
    /**
     * getItemViewType returns title, friend or pending, and onCreateViewHolder inflates one layout
     * for each.
     */
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_FRIEND = 3;
    private static final int TYPE_PENDING = 4;
    /**
     * Position of the first title row, from which every section offset is counted. getItemViewType
     * also uses it as a switch case, so it must stay a compile-time constant.
     */
    private static final int BASE_INDEX = 0;

    private Context mContext;
    /**
     * Friends section, built in the constructor from the user manager's friends. updateExisting
     * later drops hidden ids and ids already on the event.
     */
    private List<PossibleContact> mMappenUsers = new ArrayList<>();
    /**
     * Device contacts section. In UPDATE mode, selected entries move to mPendingUsers, and
     * cancelling a pending row appends the contact back here.
     */
    private List<PossibleContact> mDeviceUsers = new ArrayList<>();
    /**
     * Filled only by updateDeviceUsersAndPendingUsers, so it stays empty in CREATE mode.
     */
    private List<PossibleContact> mPendingUsers = new ArrayList<>();
    /**
     * Drives each checkbox's state on bind and the result of getSelectedUser. Ticking an id
     * removes it from mHideFromUserIds, and addHideFromUsers removes hidden ids from here.
     */
    private Set<String> mSelectedUserIds = new HashSet<>();
    private Set<String> mHideFromUserIds = new HashSet<>();
    private AddFriendsToEventFragmentPresenter mPresenter;
    /**
     * Set only by updateExisting, where a passed value of 0 becomes true and any other value
     * false.
     */
    private boolean mIsFriendsFriendsCanJoin = false;

    /**
     * Chooses the position layout: CREATE has no pending section, and UPDATE puts pending first.
     * Only updateExisting changes it.
     */
    private AddFriendsToEventFragment.Mode mMode= AddFriendsToEventFragment.Mode.CREATE;

    /**
     * Fills the friend and device sections before storing the presenter; sortPossibleContacts does
     * not touch the presenter, so the order is harmless.
     */
    public AddFriendsToEventAdapter(Context context, List<PossibleContact> possibleContacts, AddFriendsToEventFragmentPresenter presenter){
        this.mContext = context;
        sortPossibleContacts(possibleContacts);
        mPresenter = presenter;
    }

    /**
     * Replaces the selection rather than extending it, so anything ticked but absent from pIds is
     * dropped. An empty array clears the selection, and a null array throws on iteration. The full
     * refresh makes every visible checkbox re-read the set.
     */
    public void addUsersFromSearch(String[] pIds) {
        mSelectedUserIds.clear();
        for(String id: pIds){
            mSelectedUserIds.add(id);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the hide-from set and unticks each hidden id, so none ends up both hidden and
     * selected. The lists are not filtered here; hidden contacts are only removed by
     * updateDeviceUsersAndPendingUsers, and only in UPDATE mode.
     */
    public void addHideFromUsers(String[] pIds) {
        mHideFromUserIds.clear();
        for(String id: pIds){
            mHideFromUserIds.add(id);
            mSelectedUserIds.remove(id);
        }
        notifyDataSetChanged();
    }

    /**
     * The presenter hears unCheckUser first, then the id leaves the selection. Only that one row
     * is rebound, and its checkbox reads the new set.
     */
    public void unSelectContact(PossibleContact possibleContact, int position){
        mPresenter.unCheckUser(possibleContact,position);
        mSelectedUserIds.remove(possibleContact.possibleId);
        notifyItemChanged(position);
    }

    /**
     * Builds filtered copies of the friend and device lists that leave out any contact whose
     * possibleId is in the set, then swaps them in. Survivors keep their relative order, and the
     * pending list is left untouched.
     */
    private void removeSetFromList(HashSet possibleUserSet){
        List<PossibleContact> tempContacts = new ArrayList<>();
        List<PossibleContact> tempDeviceContacts = new ArrayList<>();

        for(int i = 0; i < mMappenUsers.size(); i++){
            if(!possibleUserSet.contains(mMappenUsers.get(i).possibleId)){
                tempContacts.add(mMappenUsers.get(i));
            }
        }
        mMappenUsers = tempContacts;

        for(int i = 0; i < mDeviceUsers.size(); i++){
            if(!possibleUserSet.contains(mDeviceUsers.get(i).possibleId)){
                tempDeviceContacts.add(mDeviceUsers.get(i));
            }
        }
        mDeviceUsers = tempDeviceContacts;
    }

    /**
     * Wraps the ids in a set, so each contact in removeSetFromList costs a hash lookup instead of
     * a scan of the array.
     */
    private void removeUsers(String[] pIds){
        HashSet<String> selectedPossibleUserSet = new HashSet<>();
        for(String possibleId: pIds){
            selectedPossibleUserSet.add(possibleId);
        }

        removeSetFromList(selectedPossibleUserSet);
    }

    /**
     * pIds and invitedIds both become selected and hideFrom becomes hidden, each skipped when
     * null. The sets are added to, not cleared, so earlier selections persist.
     */
    public void updateExisting(String[] pIds, String[] hideFrom, int friendsFriendsCanJoin, String[] invitedIds){
        if(pIds != null){
            for (String pid : pIds) {
                mSelectedUserIds.add(pid);
            }
        }

        if(invitedIds != null){
            for(String pid: invitedIds){
                mSelectedUserIds.add(pid);
            }
        }

        if(hideFrom != null){
            for (String pid : hideFrom) {
                mHideFromUserIds.add(pid);
            }
        }

        mIsFriendsFriendsCanJoin = friendsFriendsCanJoin == 0 ? true : false;
        // Must be set first, because the next call does nothing outside UPDATE mode.
        mMode = AddFriendsToEventFragment.Mode.UPDATE;

        // Runs before removeUsers so that device contacts whose id is in pIds are still in
        // mDeviceUsers when they are moved to pending. Removing first would drop them from every
        // section.
        updateDeviceUsersAndPendingUsers();

        // Contacts in pIds leave the friend and device lists, while those already copied to
        // mPendingUsers stay there. A friend whose id is only in invitedIds stays in the friend
        // section and is shown ticked.
        if(pIds != null)
        removeUsers(pIds);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AddFriendsToEventViewHolder returnViewHolder;
        switch (viewType){
            case TYPE_FRIEND:
                returnViewHolder = new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_friends_to_event_item,parent,false));
                break;

            case TYPE_TITLE:
                returnViewHolder = new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_friends_to_event_title,parent,false));
                break;

            case TYPE_PENDING:
                returnViewHolder = new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_friends_pending_item,parent,false));
                break;

            default:
                returnViewHolder = new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_friends_to_event_title,parent,false));
                break;
        }
        return returnViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder inputHolder, int position) {
        handleTitle((AddFriendsToEventViewHolder) inputHolder,position);
        handleFriendItem((AddFriendsToEventViewHolder) inputHolder,position);
    }

    @Override
    public int getItemCount() {
        int titleCount = 0;
        if(mMappenUsers.size() > 0){
            titleCount++;
        }

        if(mDeviceUsers.size() > 0){
            titleCount++;
        }

        if(mPendingUsers.size() > 0){
            titleCount++;
        }

        return mPendingUsers.size() + mMappenUsers.size() + mDeviceUsers.size() + titleCount;
    }

    @Override
    public int getItemViewType(int position) {
        switch(position){
            case BASE_INDEX:
                return TYPE_TITLE;
            default:
                if(mMode == AddFriendsToEventFragment.Mode.CREATE) {
                    return isFriendItemPosition(position) ? TYPE_FRIEND : TYPE_TITLE;
                } else {
                    if (isPendingPosition(position)) {
                        return TYPE_PENDING;
                    } else {
                        return isFriendItemPosition(position) ? TYPE_FRIEND : TYPE_TITLE;
                    }
                }
        }
    }

    /**
     * Expects both id sets to already hold the event's ids. A hidden device contact is removed
     * outright, which takes priority over selection, and a selected one is copied into
     * mPendingUsers. The copies are removed from the device list with one removeAll after the
     * loop, so the index walk is not disturbed. Hidden friends are removed too, but selected
     * friends stay in their section.
     */
    private void updateDeviceUsersAndPendingUsers(){
        if(mMode == AddFriendsToEventFragment.Mode.UPDATE){
            for(int i = 0; i < mDeviceUsers.size(); i++){
                if(mHideFromUserIds.contains(mDeviceUsers.get(i).possibleId)){
                    mDeviceUsers.remove(i);
                    // Steps back after a removal so the element that slid into slot i is checked
                    // too; otherwise the second of two adjacent hidden contacts would be skipped.
                    i--;
                } else if (mSelectedUserIds.contains(mDeviceUsers.get(i).possibleId)){
                    mPendingUsers.add(mDeviceUsers.get(i));
                }
            }
            mDeviceUsers.removeAll(mPendingUsers);

            for(int j = 0; j < mMappenUsers.size(); j++){
                if(mHideFromUserIds.contains(mMappenUsers.get(j).possibleId)){
                    mMappenUsers.remove(j);
                    // Same step back as above, so adjacent hidden friends are all removed.
                    j--;
                }
            }

            Log.d("addFriendTest", "mPendingUsers.size:" + mPendingUsers.size()
                    + "//mDeviceUsers.size:" +  mDeviceUsers.size()
                    + "//mppenusersize:" +  mMappenUsers.size());

        }
    }

    /**
     * Chooses heading text only from the position and the three list sizes. It runs for contact
     * rows too, where its only effect is blanking the title view that handleFriendItem then fills.
     */
    private void handleTitle(AddFriendsToEventViewHolder viewHolder, int position){
        if(viewHolder.mFriendTitle!= null){
            viewHolder.mFriendTitle.setText("");
        }

        boolean hasMappenUsers = (mMappenUsers.size() > 0) ? true: false;
        boolean hasPendingUsers = (mPendingUsers.size() > 0) ? true: false;

        // The first heading names whichever section comes first: pending, else friends, else
        // device.
        if(position == BASE_INDEX) {
            Log.d("handleTitle","position:" + position);
            Log.d("handleTitle","FriendTitle:" + viewHolder.mFriendTitle);

            if (viewHolder.mFriendTitle != null) {
                if (mPendingUsers.size() > 0) {
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.pending));
                } else if (mMappenUsers.size() > 0) {
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.friends_on_mappen));
                } else if (mDeviceUsers.size() > 0) {
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.invite_friends_divider));
                }
            }
        }

        // With P pending and M friends, the friends heading sits at P+1 and the device heading at
        // P+M+2; without pending, the device heading sits at M+1. Example with P=2 and M=3:
        // friends heading at 3, device heading at 7. A device heading is written only when device
        // contacts exist.
        if(hasMappenUsers){
            if(hasPendingUsers){
                if(position == (BASE_INDEX + mPendingUsers.size() + 1)){
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.friends_on_mappen));
                }

                if(position == (BASE_INDEX + mPendingUsers.size() + mMappenUsers.size() + 2)
                        && mDeviceUsers.size() > 0){
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.invite_friends_divider));
                }
            } else {
                if(position == (BASE_INDEX + mMappenUsers.size() + 1) &&
                        mDeviceUsers.size() > 0){
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.invite_friends_divider));
                }
            }
        } else {
            // With pending rows but no friends, the device heading directly follows the pending
            // rows, at P+1.
            if(hasPendingUsers){
                if(position == (BASE_INDEX + mPendingUsers.size() + 1) &&
                        mDeviceUsers.size() > 0){
                    viewHolder.mFriendTitle.setText(mContext.getString(R.string.invite_friends_divider));
                }
            }
        }
    }

    /**
     * getContact is reached only after a position test passes, because && short-circuits. In
     * CREATE mode that order matters: on the device heading at M+1, getContact would compute index
     * -1.
     */
    private void handleFriendItem(final AddFriendsToEventViewHolder viewHolder, final int position){
        Log.d("handleFriendItem",position + " isFriendItemPosition:" + isFriendItemPosition(position));
        if(isFriendItemPosition(position) && getContact(position) != null){
            final PossibleContact possibleContact = getContact(position);

            if(viewHolder.mFriendTitle != null && !TextUtils.isEmpty(possibleContact.name)){
                viewHolder.mFriendTitle.setText(possibleContact.name);
            }

            // Source is written first, then replaced by @username for a Jott user who has a
            // username, or by the phone for anyone else with a phone. Example: a non-Jott contact
            // with both a source and a phone ends up showing the phone.
            if(viewHolder.mFriendSubTitle!=null){
                if(!TextUtils.isEmpty(possibleContact.source)){
                    viewHolder.mFriendSubTitle.setText(possibleContact.source);
                }

                if(possibleContact.isJottUser()){
                    if(!TextUtils.isEmpty(possibleContact.username)){
                    viewHolder.mFriendSubTitle.setText("@"+possibleContact.username);
                    }
                } else if(!TextUtils.isEmpty(possibleContact.phone)) {
                    viewHolder.mFriendSubTitle.setText(possibleContact.phone);
                }
            }

            if(viewHolder.mFriendImg!=null){
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext
                        ,possibleContact.getUserProfileSmall(),ContactsUtil.getInitials(possibleContact.name)
                        ,viewHolder.mFriendImg);
            }

            // The listener is replaced on every bind, so it acts on the contact and position bound
            // now. Ticking adds the id to the selection, removes it from the hide-from set and
            // tells the presenter; unticking only removes it from the selection before telling the
            // presenter.
            if(viewHolder.mCheckBox!=null){
                viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            mSelectedUserIds.add(possibleContact.possibleId);
                            mHideFromUserIds.remove(possibleContact.possibleId);
                            mPresenter.checkUser(possibleContact,position);
                        } else {
                            mSelectedUserIds.remove(possibleContact.possibleId);
                            mPresenter.unCheckUser(possibleContact,position);
                        }
                    }
                });

                // The checkbox mirrors mSelectedUserIds, so a recycled box shows this contact's
                // state rather than the previous row's.
                if(mSelectedUserIds.contains(possibleContact.possibleId)){
                    viewHolder.mCheckBox.setChecked(true);
                } else {
                    viewHolder.mCheckBox.setChecked(false);
                }
            }
        } else if(isPendingPosition(position) && getContact(position) != null) {
            final PossibleContact possibleContact = getContact(position);

            if(viewHolder.mFriendImg!=null){
                ManagerFactory.getSharedContext().getImageLoaderManager()
                        .loadInitialAndImage(mContext, possibleContact.getUserProfileSmall()
                                ,ContactsUtil.getInitials(possibleContact.name)
                                ,viewHolder.mFriendImg);
            }

            if(viewHolder.mFriendTitle != null && !TextUtils.isEmpty(possibleContact.name)){
                viewHolder.mFriendTitle.setText(possibleContact.name);
            }

            if(viewHolder.mFriendSubTitle!=null){

                if(!TextUtils.isEmpty(possibleContact.source)){
                    viewHolder.mFriendSubTitle.setText(possibleContact.source);
                }

                if(possibleContact.isJottUser()){
                    if(!TextUtils.isEmpty(possibleContact.username)){
                        viewHolder.mFriendSubTitle.setText("@"+possibleContact.username);
                    }
                } else if(!TextUtils.isEmpty(possibleContact.phone)) {
                    viewHolder.mFriendSubTitle.setText(possibleContact.phone);
                }
            }


            // Restored on every bind to the remind label, enabled state and the colours the holder
            // captured at creation, since showRemindedButton alters these same views.
            if(viewHolder.mRemindButton!=null){
                viewHolder.mRemindButton.setText(mContext.getString(R.string.remind));
                viewHolder.mRemindButton.setEnabled(true);
                viewHolder.mRemindButton.setTextColor(viewHolder.mRemindTextColors);

                viewHolder.mRemindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Updates only this holder's views. Recycling or a later rebind restores
                        // the remind text, enabled state and colour, and shows cancel again.
                        showRemindedButton(viewHolder);
                        mPresenter.remindClicked(possibleContact);
                    }
                });
            }

            if(viewHolder.mCancelButton!=null){
                // Made visible on each bind because showRemindedButton hides it.
                viewHolder.mCancelButton.setVisibility(View.VISIBLE);
                viewHolder.mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves the contact back to the device section, clears its stored
                        // invitation status and refreshes all rows. The presenter then receives
                        // the position captured when this row was bound.
                        updateAdapter(possibleContact);
                        mSelectedUserIds.remove(possibleContact.possibleId);
                        mPresenter.unCheckUser(possibleContact,position);
                    }
                });
            }
        }
    }

    /**
     * Marks a pending row as reminded: disabled, grey text, the reminded label and no cancel
     * button. It changes only this holder's views and records nothing in the adapter's lists or
     * sets.
     */
    private void showRemindedButton(AddFriendsToEventViewHolder viewHolder){
        viewHolder.mRemindButton.setEnabled(false);
        viewHolder.mRemindButton.setText(mContext.getString(R.string.reminded));
        viewHolder.mRemindButton.setTextColor(ContextCompat.getColor(mContext,R.color.disable_grey));
        viewHolder.mCancelButton.setVisibility(View.GONE);
    }

    /**
     * Undoes a pending invite. The contact leaves mPendingUsers and is appended to the end of the
     * device section, and its id leaves the selection. Its invitationStatus is set to the NONE
     * ordinal and saved through the possible-contact manager. A full refresh is needed because
     * every later position shifts, and the pending heading disappears with the last pending
     * contact.
     */
    private void updateAdapter(PossibleContact possibleContact){
        mPendingUsers.remove(possibleContact);
        mDeviceUsers.add(possibleContact);
        mSelectedUserIds.remove(possibleContact.possibleId);
        possibleContact.invitationStatus = PossibleContact.SuggestionAction.NONE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
        notifyDataSetChanged();
    }

    /**
     * Maps a position to a contact via index = position - 1, skipping one title slot for each
     * earlier non-empty section. In UPDATE mode it returns null for headings and positions past
     * the end.
     */
    private PossibleContact getContact(int position){
        PossibleContact possibleContact= null;
        Log.d("getContact", "postion:" + position);
        Log.d("getContact", "Mappen user:" + mMappenUsers.size());
        Log.d("getContact", "Deivce user:" + mDeviceUsers.size());
        Log.d("getContact", "Pending user:" + mPendingUsers.size());
        // Friends occupy indexes 0..M-1, then one title, then device contacts; with no friends,
        // device contacts start at index 0. Example with M=3: position 5 gives index 4, and 4 - 3
        // - 1 gives device[0]. This branch never returns null, so callers must test the position
        // first.
        if(mMode == AddFriendsToEventFragment.Mode.CREATE){
            int index = position - BASE_INDEX -1;
            if(index >= mMappenUsers.size()) {
                if (mMappenUsers.size() != 0) {
                    index = index - mMappenUsers.size() - 1;
                }
                Log.d("getContact", "Device index:" + index);
                possibleContact = mDeviceUsers.get(index);
            } else {
                Log.d("getContact", "Mappen index:" + index);
                possibleContact =  mMappenUsers.get(index);
            }
        } else {
            boolean hasPendingUsers = (mPendingUsers.size() > 0) ? true: false;
            boolean hasMappenUsers = (mMappenUsers.size() > 0) ? true: false;
            boolean hasDeviceUsers = (mDeviceUsers.size() > 0) ? true: false;

            int index = position - BASE_INDEX -1;

            // Example with P=2, M=3, D=4: position 2 gives index 1, pending[1]; position 4 gives
            // index 3, friends[0]; position 8 gives index 7, device[0]. Positions 3 and 7 give
            // indexes 2 and 6, which match no range, so the result is null.
            if(hasPendingUsers) {
                //pending; friends; device
                if(index < mPendingUsers.size()){
                    possibleContact =  mPendingUsers.get(index);
                } else {
                    if(hasMappenUsers){
                        if(index > mPendingUsers.size() && index < (mPendingUsers.size() + mMappenUsers.size() + 1)){
                            possibleContact = mMappenUsers.get(index - mPendingUsers.size() - 1);
                        } else if (index > (mPendingUsers.size() + mMappenUsers.size() + 1) && hasDeviceUsers){
                            if(index < (mPendingUsers.size() + mMappenUsers.size() + 2 + mDeviceUsers.size())){
                                possibleContact = mDeviceUsers.get(index - (mPendingUsers.size() + mMappenUsers.size() + 2));
                            }
                        }
                    } else {
                        //pending; device
                        if(hasDeviceUsers){
                            if(index > mPendingUsers.size() && index < (mPendingUsers.size() + 1 + mDeviceUsers.size())){
                                possibleContact = mDeviceUsers.get(index - (mPendingUsers.size() + 1));
                            }
                        }
                    }
                }
            } else {
                //!pending; //friends; device
                if(hasMappenUsers){
                    if(index < mMappenUsers.size()){
                        possibleContact = mMappenUsers.get(index);
                    } else if(hasDeviceUsers){
                        if(index > mMappenUsers.size() && index < (mMappenUsers.size() + 1 + mDeviceUsers.size())){
                            possibleContact = mDeviceUsers.get(index - (mMappenUsers.size() + 1));
                        }
                    }
                } else {
                    //!pending; !friends; device
                    if(hasDeviceUsers){
                        if(index < mDeviceUsers.size()){
                            possibleContact = mDeviceUsers.get(index);
                        }
                    }
                }
            }
        }

        return possibleContact;
    }

    /**
     * True for positions 1..P. It is always false while mPendingUsers is empty, which holds
     * throughout CREATE mode.
     */
    private boolean isPendingPosition(int position){
        return (mPendingUsers.size() > 0 && position > BASE_INDEX && position <= (BASE_INDEX + mPendingUsers.size())) ? true : false;
    }

    /**
     * Separates friend and device contact rows from heading and pending rows, using the same
     * layout as getContact.
     */
    private boolean isFriendItemPosition(int position){
        if(mMode == AddFriendsToEventFragment.Mode.CREATE){
            //Mappen; MContacts
            if(mMappenUsers.size() > 0){
                // Friends at 1..M and device contacts at M+2..M+D+1, with M+1 the device heading.
                // Example with M=3 and D=4: positions 1-3 and 5-8 are true, and 4 is false.
                if((position > BASE_INDEX && position <= (BASE_INDEX + mMappenUsers.size())) ||
                        (position > BASE_INDEX + mMappenUsers.size() + 1
                                && position <= (BASE_INDEX + mDeviceUsers.size() + mMappenUsers.size() + 1))
                        ) {
                    return true;
                } else {
                    return false;
                }
            } else {
                //MContacts
                return (position > BASE_INDEX && position <= (BASE_INDEX + mDeviceUsers.size())) ? true : false;
            }
        } else {
            //pending; Mappen; MContacts
            if (mMappenUsers.size() > 0) {
                // Friends at P+2..P+M+1 and device contacts at P+M+3..P+M+D+2; 0, P+1 and P+M+2
                // are headings, and 1..P are pending rows.
                if (mPendingUsers.size() > 0) {
                    if ((position > (BASE_INDEX + mPendingUsers.size() + 1)
                            && (position < (BASE_INDEX + mMappenUsers.size() + mPendingUsers.size() + 2)))
                            ||
                            (position > (BASE_INDEX + mMappenUsers.size() + 2 + mPendingUsers.size())
                                    && (position < (BASE_INDEX + mDeviceUsers.size() + mMappenUsers.size() + 3 + mPendingUsers.size())))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if ((position >= BASE_INDEX + 1
                            && (position < (BASE_INDEX + mMappenUsers.size() + 1)))
                            ||
                            (position >= (BASE_INDEX + mMappenUsers.size() + 2)
                                    && (position < (BASE_INDEX + mDeviceUsers.size() + mMappenUsers.size() + 2)))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // Without friends, device rows follow the heading at P+1, or start at 1 when there
                // is no pending section.
                if (mPendingUsers.size() > 0) {
                    return (position > BASE_INDEX + mPendingUsers.size() + 1 && position < (BASE_INDEX + mDeviceUsers.size() + mPendingUsers.size() + 2)) ? true : false;
                } else {
                    return (position >= BASE_INDEX + 1 && position < (BASE_INDEX + mDeviceUsers.size() + 1)) ? true : false;
                }
            }
        }
    }

    /**
     * Filters without reordering. Device candidates keep their input order and are those with
     * invitationReceived of 0 that are not Jott users. The friend section comes from the user
     * manager, not from the given list, so an empty input leaves only friends.
     */
    private void sortPossibleContacts(List<PossibleContact> possibleContacts){
        for(PossibleContact pc: possibleContacts){
            if(pc.invitationReceived == 0 && !pc.isJottUser()){
                mDeviceUsers.add(pc);
            }
        }

        List<User> friends =  ManagerFactory.getSharedContext().getUserManager().getFriends();
        for(User friend: friends){
            mMappenUsers.add(friend.toPossibleContact());
        }
    }

    /**
     * Copies the selection into a String array whose order follows HashSet iteration. An empty
     * selection gives an empty array.
     */
    public String[] getSelectedUser(){
        Object[] ids = mSelectedUserIds.toArray();
        String[] target = Arrays.copyOf(ids,ids.length,String[].class);

        return target;
    }

    /**
     * Pending contacts with a non-empty id come first, then selected ids longer than 10 characters
     * but not exactly 12. Example: lengths 11 and 13 are kept, 10 and 12 are not. Nothing removes
     * duplicates, so a still-selected pending id that passes the length test appears twice.
     */
    public String[] getInvitedUsers(){
        List<String> invitedIds = new ArrayList<>();
        for(int i = 0; i < mPendingUsers.size(); i++){
            if(!TextUtils.isEmpty(mPendingUsers.get(i).possibleId)){
                invitedIds.add(mPendingUsers.get(i).possibleId);
            }
        }
        for(String id: mSelectedUserIds){
            if(id.length() != 12 && id.length() > 10){
                invitedIds.add(id);
            }
        }
        String[] ids = Arrays.copyOf(invitedIds.toArray(), invitedIds.size(), String[].class);
        return ids;
    }

    /**
     * Copies the hide-from set, with the same unordered, possibly empty result as getSelectedUser.
     */
    public String[] getIgnoreUsers(){
        Object[] ids = mHideFromUserIds.toArray();
        String[] target = Arrays.copyOf(ids,ids.length,String[].class);

        return target;
    }

    public boolean isFriendsOfFriendsCanJoin(){
        return mIsFriendsFriendsCanJoin;
    }

    /**
     * An inner class, so its listeners can reach the adapter's presenter. Every view type shares
     * it, and findViewById returns null for ids absent from the inflated layout, so any field may
     * be null.
     */
    public class AddFriendsToEventViewHolder extends RecyclerView.ViewHolder{
        private InitialCircularImageView mFriendImg;
        private JLTextView mFriendTitle;
        private JLTextView mFriendSubTitle;
        private JLTextView mHidefrom;
        private Switch mFriendsFriendsJoin;
        private CheckBox mCheckBox;
        private ConstraintLayout container;

        private LinearLayout mHideFromContainer;

        private JLButton mRemindButton;
        private ImageView mCancelButton;
        private ColorStateList mRemindTextColors;

        public AddFriendsToEventViewHolder(View itemView) {
            super(itemView);

            mFriendImg = (InitialCircularImageView) itemView.findViewById(R.id.addFriendsToEventImg);
            mFriendTitle = (JLTextView) itemView.findViewById(R.id.addFriendsToEventTitle);
            mFriendSubTitle = (JLTextView) itemView.findViewById(R.id.addFriendsToEventSubTitle);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.addFriendsToEventCheckbox);
            container = (ConstraintLayout) itemView.findViewById(R.id.addFriendsToEventContainer);
            mHidefrom = (JLTextView) itemView.findViewById(R.id.hide_plan_from_people);
            mHideFromContainer =  (LinearLayout) itemView.findViewById(R.id.hide_plan_from_container);
            mFriendsFriendsJoin =  (Switch) itemView.findViewById(R.id.friends_friends_join_switch);
            // Wired once at creation rather than per bind, since the click needs nothing from the
            // bound position.
            if(mHideFromContainer!= null){
                mHideFromContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.hidePlanFromClicked();
                    }
                });

            }
            mRemindButton = (JLButton) itemView.findViewById(R.id.right_button);
            mCancelButton = (ImageView) itemView.findViewById(R.id.cancel_button);
            // Keeps the layout's own text colours from before any bind, so a reused pending row
            // can get them back after showRemindedButton turns the text grey. It is null where the
            // layout has no such button.
            mRemindTextColors = mRemindButton != null ? mRemindButton.getTextColors() : null;
        }
    }
}
