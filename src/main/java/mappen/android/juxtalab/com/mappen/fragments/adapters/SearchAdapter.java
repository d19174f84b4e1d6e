/*
 * Backs a RecyclerView of contacts for search screens, binding each PossibleContact from mUsers to
 * a row whose layout depends on the Mode given at construction. Event and plan modes use a
 * checkbox row, and the chosen contacts' possibleIds accumulate in mSelectedUserIds for callers to
 * read with getSelectedUser or seed with addUsersFromSearch. In ADD_FRIENDS mode the row instead
 * carries an action label (add, invite, accept, sent, invited, accepted) plus an ignore icon. Taps
 * on the label and icon go to SearchFragmentPresenter. The list can be replaced with showResult or
 * showNoResult, and its elements are changed in place by updateInviteStatus and updateSentStatus.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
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

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.presenters.SearchFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * Row layout is fixed per adapter by mMode, so every holder is the same class and only the
 * inflated layout differs.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static enum Mode {ADD_FRIENDS_TO_EVENT, HIDE_FRIENDS_FROM_EVENT, ADD_FRIENDS, CREATE_PLAN};
    private List<PossibleContact> mUsers = new ArrayList<>();
    private Context mContext;
    /**
     * Selection is keyed by possibleId rather than position, so it survives showResult replacing
     * the list and rows being recycled.
     */
    private Set<String> mSelectedUserIds = new HashSet<>();
    private SearchFragmentPresenter mPresenter;
    private Mode mMode;

    /**
     * The given list is kept by reference, not copied, so later in-place status updates change the
     * caller's PossibleContact objects too.
     */
    public SearchAdapter(Context context, List<PossibleContact> users, SearchFragmentPresenter presenter, Mode mode) {
        mContext = context;
        mUsers = users;
        mPresenter = presenter;
        mMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four Mode values are covered by these branches, so the null return below is reached
        // only when the adapter was built with a null mode.
        if(mMode == Mode.ADD_FRIENDS_TO_EVENT || mMode == Mode.HIDE_FRIENDS_FROM_EVENT || mMode == Mode.CREATE_PLAN) {
            return new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_friends_to_event_item, parent, false));
        } else if(mMode == Mode.ADD_FRIENDS) {
            return new AddFriendsToEventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_friends, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both binders run on every holder; views whose ids are missing from the inflated layout
        // are null, and each binder skips null views, so only the views present in that layout are
        // touched.
        handleFriendItem((AddFriendsToEventViewHolder) holder, position);
        handleAddFriendItem((AddFriendsToEventViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Returns the size of whatever list is current, which is zero after showNoResult.
        return mUsers.size();
    }

    public void showNoResult() {
        // A new empty list is assigned instead of clearing the current one, so the list a caller
        // passed in earlier is left intact.
        mUsers = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void showResult(List<PossibleContact> users) {
        Log.d("SearchAdaptor", "showResult");
        mUsers = users;
        notifyDataSetChanged();
    }

    private void handleFriendItem(final AddFriendsToEventViewHolder holder, int position) {
        final PossibleContact possibleContact = mUsers.get(position);
        // Empty names are skipped, so a recycled row can keep the previous contact's title in that
        // case.
        if(holder.mFriendTitle != null && !TextUtils.isEmpty(possibleContact.name)) {
            holder.mFriendTitle.setText(possibleContact.name);
        }
        if(holder.mFriendSubTitle != null) {
            // The subtitle is set in order of precedence: source first, then overwritten by
            // "@username" for app users or by phone for others. A non-app contact with source
            // "Phone" and phone "555" ends up showing "555".
            if(!TextUtils.isEmpty(possibleContact.source)) {
                holder.mFriendSubTitle.setText(possibleContact.source);
            }
            if(possibleContact.isJottUser()) {
                if(!TextUtils.isEmpty(possibleContact.username)) {
                    holder.mFriendSubTitle.setText("@" + possibleContact.username);
                }
            } else {
                if(!TextUtils.isEmpty(possibleContact.phone)) {
                    holder.mFriendSubTitle.setText(possibleContact.phone);
                }
            }
        }
        if(holder.mFriendImg != null) {
            // The small profile image is loaded with the contact's initials passed along,
            // presumably for the image loader to fall back on when no image is available.
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext, possibleContact.getUserProfileSmall(), ContactsUtil.getInitials(possibleContact.name), holder.mFriendImg);
        }
        if(holder.mCheckBox != null) {
            // The listener is replaced before setChecked below, so the programmatic check change
            // updates this contact's id only. The old listener, still attached to a recycled row,
            // would otherwise add or remove the previous contact's id.
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        mSelectedUserIds.add(possibleContact.possibleId);
                    } else {
                        mSelectedUserIds.remove(possibleContact.possibleId);
                    }
                }
            });
            // The checked state is set from the selection on every bind, so a recycled row shows
            // only this contact's state.
            holder.mCheckBox.setChecked(mSelectedUserIds.contains(possibleContact.possibleId));
        }
    }

    /**
     * Binds the ADD_FRIENDS row. Incoming invitations (invitationReceived == 1) get accept and
     * ignore controls. Other app users get add or sent. Everyone else gets invite, invited, or is
     * hidden when the suggestion was ignored.
     */
    private void handleAddFriendItem(final AddFriendsToEventViewHolder holder, int position) {
        final PossibleContact possibleContact = mUsers.get(position);
        if(holder.mAddFriendTitle != null && !TextUtils.isEmpty(possibleContact.name)) {
            holder.mAddFriendTitle.setText(possibleContact.name);
        }
        if(holder.mAddFriendImg != null) {
            Log.d("testLoad", "possibleContact.name:" + possibleContact.name +
                    "//position:" + position + "//ContactsUtil.getInitials(possibleContact.name):" + ContactsUtil.getInitials(possibleContact.name) +
                    "//profile:" + possibleContact.getProfileImageUrl());
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext, possibleContact.getUserProfileSmall(), ContactsUtil.getInitials(possibleContact.name), holder.mAddFriendImg);
        }
        //this is an invite
        if(possibleContact.invitationReceived == 1) {
            if(holder.mAddFriendSubTitle != null && !TextUtils.isEmpty(possibleContact.source)) {
                holder.mAddFriendInviteText.setVisibility(View.VISIBLE);
                holder.mAddFriendSubTitle.setText(possibleContact.source);
            }
            // An incoming invitation whose status already equals INVITE is shown as a disabled
            // "accepted" label with the ignore icon and divider hidden.
            if (possibleContact.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal()) {
                if(holder.mAddFriendDivider != null) holder.mAddFriendDivider.setVisibility(View.GONE);
                if(holder.mAddFriendCancelImg != null) holder.mAddFriendCancelImg.setVisibility(View.GONE);
                if(holder.mAddFriendInviteText != null) {
                    holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext, R.color.invited_gray));
                    holder.mAddFriendInviteText.setText(mContext.getString(R.string.accepted));
                    // A disabled view does not deliver clicks, so any accept or invite listener
                    // left from a recycled row stays inert.
                    holder.mAddFriendInviteText.setEnabled(false);
                }
            }
            else {
                // A pending incoming invitation shows both actions: the ignore icon calls
                // ignoreClicked and the label calls acceptClicked, each with this row's contact.
                if(holder.mAddFriendDivider != null) holder.mAddFriendDivider.setVisibility(View.VISIBLE);
                if(holder.mAddFriendCancelImg != null) {
                    holder.mAddFriendCancelImg.setVisibility(View.VISIBLE);
                    holder.mAddFriendCancelImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.ignoreClicked(possibleContact);
                        }
                    });
                }
                if(holder.mAddFriendInviteText != null) {
                    holder.mAddFriendInviteText.setEnabled(true);
                    holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext, R.color.bubble_gum));
                    holder.mAddFriendInviteText.setText(mContext.getString(R.string.accept));
                    holder.mAddFriendInviteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.acceptClicked(possibleContact);
                        }
                    });
                }
            }
        } else {
            // Non-invitation rows never show the ignore icon or divider, which also resets them on
            // a row recycled from an invitation.
            if(holder.mAddFriendDivider != null) holder.mAddFriendDivider.setVisibility(View.GONE);
            if(holder.mAddFriendCancelImg != null) holder.mAddFriendCancelImg.setVisibility(View.GONE);
            if(holder.mAddFriendSubTitle != null) {
                // The subtitle prefers "@username" for app users; for others it uses phone,
                // falling back to email when phone is empty.
                if(possibleContact.isJottUser()) {
                    if(!TextUtils.isEmpty(possibleContact.username)) {
                        holder.mAddFriendInviteText.setVisibility(View.VISIBLE);
                        holder.mAddFriendSubTitle.setText("@" + possibleContact.username);
                    }
                } else {
                    if(!TextUtils.isEmpty(possibleContact.phone)) {
                        holder.mAddFriendInviteText.setVisibility(View.VISIBLE);
                        holder.mAddFriendSubTitle.setText(possibleContact.phone);
                    } else if(!TextUtils.isEmpty(possibleContact.email)) {
                        holder.mAddFriendInviteText.setVisibility(View.VISIBLE);
                        holder.mAddFriendSubTitle.setText(possibleContact.email);
                    }
                }
            }
            if(holder.mAddFriendInviteText != null) {
                holder.mAddFriendInviteText.setVisibility(View.VISIBLE);
                if(possibleContact.isJottUser()) {
                    // An app user counts as already requested when either the status is INVITE or
                    // invitationSent is 1, and then gets a disabled "sent" label instead of "add".
                    if(possibleContact.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal() || possibleContact.invitationSent == 1) {
                        holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext,R.color.invited_gray));
                        holder.mAddFriendInviteText.setText(mContext.getString(R.string.sent));
                        holder.mAddFriendInviteText.setEnabled(false);
                    } else {
                        holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext,R.color.bubble_gum));
                        holder.mAddFriendInviteText.setText(mContext.getString(R.string.add));
                        holder.mAddFriendInviteText.setEnabled(true);
                        holder.mAddFriendInviteText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPresenter.addClicked(possibleContact);
                            }
                        });
                    }
                } else if(possibleContact == null || possibleContact.invitationStatus == PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                    // ignored contacts show no invite button
                    holder.mAddFriendInviteText.setVisibility(View.GONE);
                } else if(possibleContact != null && possibleContact.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal()) {
                    holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext,R.color.invited_gray));
                    holder.mAddFriendInviteText.setText(mContext.getString(R.string.invited));
                    holder.mAddFriendInviteText.setEnabled(false);
                } else {
                    // An active "invite" label for a non-app contact whose status is neither
                    // IGNORE nor INVITE.
                    holder.mAddFriendInviteText.setTextColor(ContextCompat.getColor(mContext,R.color.bubble_gum));
                    holder.mAddFriendInviteText.setEnabled(true);
                    holder.mAddFriendInviteText.setText(mContext.getString(R.string.invite));
                    holder.mAddFriendInviteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The local status is flipped to INVITE before the presenter is told,
                            // so the row rebinds at once as a disabled "invited" label without
                            // waiting for a new result list.
                            updateInviteStatus(possibleContact);
                            mPresenter.inviteClicked(possibleContact);
                        }
                    });
                }
            }
        }
    }

    /**
     * Scans the whole list and marks every element with a matching possibleId as INVITE, calling
     * notifyDataSetChanged once per match. Two entries sharing an id would both change and trigger
     * two full rebinds.
     */
    private void updateInviteStatus(PossibleContact possibleContact) {
        for(int i = 0; i < mUsers.size(); i++) {
            if(possibleContact.possibleId.equals(mUsers.get(i).possibleId)) {
                mUsers.get(i).invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same scan as updateInviteStatus but writes invitationSent, so a later bind takes the "sent"
     * branch for app users.
     */
    public void updateSentStatus(PossibleContact possibleContact) {
        for(int i = 0; i < mUsers.size(); i++) {
            if(possibleContact.possibleId.equals(mUsers.get(i).possibleId)) {
                mUsers.get(i).invitationSent = PossibleContact.SuggestionAction.INVITE.ordinal();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the views of both row layouts; findViewById returns null for ids a layout lacks, which
     * is how the binders tell which layout they are filling.
     */
    public class AddFriendsToEventViewHolder extends RecyclerView.ViewHolder {

        private InitialCircularImageView mFriendImg;
        private JLTextView mFriendTitle;
        private JLTextView mFriendSubTitle;
        private CheckBox mCheckBox;
        private ConstraintLayout container;

        private InitialCircularImageView mAddFriendImg;
        private JLTextView mAddFriendTitle;
        private JLTextView mAddFriendSubTitle;
        private JLTextView mAddFriendInviteText;
        private ImageView mAddFriendCancelImg;
        private View mAddFriendDivider;

        public AddFriendsToEventViewHolder(View itemView) {
            super(itemView);
            mFriendImg = itemView.findViewById(R.id.addFriendsToEventImg);
            mFriendTitle = itemView.findViewById(R.id.addFriendsToEventTitle);
            mFriendSubTitle = itemView.findViewById(R.id.addFriendsToEventSubTitle);
            mCheckBox = itemView.findViewById(R.id.addFriendsToEventCheckbox);
            container = itemView.findViewById(R.id.addFriendsToEventContainer);

            mAddFriendImg = itemView.findViewById(R.id.addFriendsImg);
            mAddFriendTitle = itemView.findViewById(R.id.addFriendsTitle);
            mAddFriendSubTitle = itemView.findViewById(R.id.addFriendsSubTitle);
            mAddFriendInviteText = itemView.findViewById(R.id.addFriendsInvite);
            mAddFriendCancelImg = itemView.findViewById(R.id.addFriendsX);
            mAddFriendDivider = itemView.findViewById(R.id.addFriendsVerticalSign);
        }
    }

    public String[] getSelectedUser() {
        // Converts the Object[] from the set into a String[] of the same length. Element order
        // follows HashSet iteration, not list order.
        String[] result = Arrays.copyOf(mSelectedUserIds.toArray(),
                mSelectedUserIds.size(), String[].class);
        return result;
    }

    public void addUsersFromSearch(String[] users) {
        // Replaces rather than merges the selection, then rebinds so each visible checkbox
        // reflects the new set.
        mSelectedUserIds.clear();
        for(String user: users) {
            mSelectedUserIds.add(user);
        }
        notifyDataSetChanged();
    }
}
