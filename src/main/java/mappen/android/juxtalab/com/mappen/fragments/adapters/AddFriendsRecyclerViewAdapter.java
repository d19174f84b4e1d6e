/*
 * Shows a scrolling list for adding friends: three fixed action rows and a first divider, then
 * contact rows grouped into incoming requests, contacts who are app users and other contacts, each
 * later group after its own divider; search mode shows only result rows, and no-result mode a
 * single placeholder. The constructor drops ignored contacts, counts the groups, sorts the list
 * into group order and picks a Mode. getItemCount, getItemViewType and the bind handlers all
 * derive row positions from that Mode and the two group counts, so these must change together.
 * Every row is bound by calling all five handlers in turn, and button taps are forwarded to the
 * presenter.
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
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddFriendsFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * Row positions in the list modes: 0 add by username, 1 share username, 2 friend suggestions, 3
 * first divider, then contacts. With R requests and J app users, requests sit at 4 to R+3, a
 * divider at R+4, app users at R+5 to R+J+4, a divider at R+J+5, and the other contacts after it.
 */
public class AddFriendsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * assignMode picks one of the last four from whether any incoming request and any app user
     * exist; SEARCH and NO_RESULT are set only by the public setters and drop the header rows.
     */
    public enum Mode {
        SEARCH,
        NO_RESULT,
        NO_INCOMING_REQUEST_NO_JOTT_USER,
        NO_INCOMING_REQUEST_WITH_JOTT_USER,
        WITH_INCOMING_REQUEST_NO_JOTT_USER,
        WITH_INCOMING_REQUEST_WITH_JOTT_USER
    }

    /**
     * View type ids. The values 0 and 1 also equal the positions of their header rows, which the
     * header handlers compare against; friend suggestions use 4 because 2 is already the divider
     * type.
     */
    private static final int TYPE_ADD_BY_USERNAME = 0;
    private static final int TYPE_SHARE_USERNAME = 1;
    private static final int TYPE_FRIEND_SUGGESTION = 4;
    private static final int TYPE_DIVIDER = 2;
    /**
     * Despite its name this type inflates the contact row layout, used by every contact row and by
     * the no-results placeholder.
     */
    private static final int TYPE_RECYCLER_VIEW = 3;

    /**
     * Position of the first divider; contacts start one row after it, so in the simplest mode
     * contact i sits at position i + 4.
     */
    private static final int USER_START_INDEX = 3;

    private Context mContext;
    /**
     * Holds the caller's list until sortPossibleContacts replaces it with a new one, so
     * filterOutData removes entries from the caller's list itself.
     */
    private ArrayList<PossibleContact> mData = new ArrayList<>();
    private AddFriendsFragmentPresenter mPresenter;
    private Mode mMode = Mode.NO_INCOMING_REQUEST_NO_JOTT_USER;
    /**
     * Sizes of the request and app-user groups; they fix the section divider positions and the
     * index offsets, so they must agree with mData's order.
     */
    private int mIncomingRequest = 0, mJottUserCount = 0;

    public AddFriendsRecyclerViewAdapter(Context context, ArrayList<PossibleContact> data, AddFriendsFragmentPresenter presenter) {
        mContext = context;
        mData = data;
        mPresenter = presenter;

        // Filtering runs before counting and sorting so that ignored contacts add no rows.
        filterOutData();
        assignMode(mData);
    }

    /**
     * Removes IGNORE contacts in place. After a removal the index steps back because later items
     * shift left; for example with [ignored, ignored, kept] both ignored entries are checked at
     * index 0.
     */
    private void filterOutData() {
        for (int i = 0; i < mData.size(); i ++) {
            if (mData.get(i).invitationStatus == PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                mData.remove(i);
                i --;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three header types share the text-row layout; any unknown type falls back to the
        // divider layout.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ADD_BY_USERNAME:
            case TYPE_SHARE_USERNAME:
            case TYPE_FRIEND_SUGGESTION:
                holder = new AddFriendsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_text, parent, false));
                break;
            case TYPE_DIVIDER:
                holder = new AddFriendsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_divider, parent, false));
                break;
            case TYPE_RECYCLER_VIEW:
                holder = new AddFriendsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_friends, parent, false));
                break;
            default:
                holder = new AddFriendsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_divider, parent, false));
        }
        return holder;
    }

    /**
     * Counts incoming, non-ignored requests and, among contacts without an incoming request, app
     * users; then sorts mData and picks the Mode from whether each count is non-zero. For example
     * two requests and no app users give WITH_INCOMING_REQUEST_NO_JOTT_USER with mIncomingRequest
     * 2. The argument is only counted, while sorting reads mData; both are the same list when
     * called from the constructor.
     */
    private void assignMode(ArrayList<PossibleContact> data) {
        mIncomingRequest = 0;
        mJottUserCount = 0;
        boolean hasIncomingRequest = false;
        boolean hasJottUser = false;
        for (PossibleContact pc : data) {
            if (pc.invitationReceived == 1) {
                if (pc.invitationStatus != PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                    hasIncomingRequest = true;
                    mIncomingRequest ++;
                }
            } else {
                // App users are counted only among contacts with no incoming request, so a request
                // from an app user falls only in the request group.
                if (pc.isJottUser()) {
                    hasJottUser = true;
                    mJottUserCount ++;
                }
            }
        }

        sortPossibleContacts(mData);

        // The four branches cover every combination of the two flags, so mMode is always set here.
        if (hasIncomingRequest && hasJottUser) {
            mMode = Mode.WITH_INCOMING_REQUEST_WITH_JOTT_USER;
        } else if (hasIncomingRequest && !hasJottUser) {
            mMode = Mode.WITH_INCOMING_REQUEST_NO_JOTT_USER;
        } else if (!hasIncomingRequest && hasJottUser) {
            mMode = Mode.NO_INCOMING_REQUEST_WITH_JOTT_USER;
        } else if (!hasIncomingRequest && !hasJottUser) {
            mMode = Mode.NO_INCOMING_REQUEST_NO_JOTT_USER;
        }

    }

    /**
     * Shows the results as given, without ignore filtering or sorting, and each position indexes
     * mData directly. The group counts keep their previous values.
     */
    public void setSearchNameResult(ArrayList<PossibleContact> searchResults) {
        mMode = Mode.SEARCH;
        mData = searchResults;
        notifyDataSetChanged();
    }

    /**
     * mData is kept, but getItemCount now returns 1 and that single row is bound by
     * showSearchNoResult.
     */
    public void setNoResult() {
        mMode = Mode.NO_RESULT;
        notifyDataSetChanged();
    }

    // incoming requests first, then jott users, then non-jott users
    private void sortPossibleContacts(ArrayList<PossibleContact> data) {
        // Three passes over the input keep each group in its input order. A contact whose
        // invitationReceived is neither 0 nor 1, or an incoming request marked IGNORE, matches no
        // pass and is left out.
        ArrayList<PossibleContact> sortedList = new ArrayList<>();
        for (PossibleContact pc : data) {
            if (pc.invitationReceived == 1) {
                if (pc.invitationStatus != PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                    sortedList.add(pc);
                }
            }
        }
        for (PossibleContact pc : data) {
            if (pc.invitationReceived == 0) {
                if (pc.isJottUser()) {
                    sortedList.add(pc);
                }
            }
        }
        for (PossibleContact pc : data) {
            if (pc.invitationReceived == 0) {
                if (!pc.isJottUser()) {
                    sortedList.add(pc);
                }
            }
        }
        // Assigning a new list rather than reordering in place leaves the caller's list in its
        // original order.
        mData = sortedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder creates only AddFriendsViewHolder instances.
        AddFriendsViewHolder holder = (AddFriendsViewHolder) holder1;

        // Every handler runs for every row; each checks the position and Mode itself, and views
        // missing from this row's layout are null and skipped.
        handleAddByUserName(holder, position);
        handleShareYourUserName(holder, position);
        handleFriendSuggestion(holder, position);
        handleDivider(holder, position);
        handleFriends(holder, position);
    }

    /**
     * Maps a position to an mData index by subtracting the header rows and each divider already
     * passed; a position equal to a section divider matches no branch. Example with both groups, R
     * = 1 and J = 2: position 4 is request index 0, position 5 a divider, positions 6 and 7 are
     * app users at index 1 and 2, position 8 a divider, and position 9 is index 3.
     */
    private void handleFriends(AddFriendsViewHolder holder, int position) {
        if (mMode == Mode.NO_INCOMING_REQUEST_NO_JOTT_USER) {
            if (position > USER_START_INDEX) {
                PossibleContact pc = mData.get(position - USER_START_INDEX - 1);
                handleInviteFriends(holder, pc);
            }

        } else if (mMode == Mode.WITH_INCOMING_REQUEST_NO_JOTT_USER) {
            if (position > USER_START_INDEX) {
                // With 2 requests, positions 4 and 5 read index 0 and 1, position 6 is the
                // divider, and position 7 reads index 2 after subtracting that divider as well.
                if (position < mIncomingRequest + USER_START_INDEX + 1) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 1);
                    handleRequestedFriends(holder, pc, position);
                } else if (position > mIncomingRequest + USER_START_INDEX + 1) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 2);
                    handleInviteFriends(holder, pc);
                }
            }

        } else if (mMode == Mode.SEARCH) {
            // Search mode has no header rows, so the position is the index.
            PossibleContact pc = mData.get(position);
            handleInviteFriends(holder, pc);

        } else if (mMode == Mode.NO_INCOMING_REQUEST_WITH_JOTT_USER) {
            if (position > USER_START_INDEX) {
                if (position < mJottUserCount + USER_START_INDEX + 1) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 1);
                    handleInviteFriends(holder, pc);
                } else if (position > mJottUserCount + USER_START_INDEX + 1) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 2);
                    handleInviteFriends(holder, pc);
                }
            }

        } else if (mMode == Mode.WITH_INCOMING_REQUEST_WITH_JOTT_USER){
            if (position > USER_START_INDEX) {
                if (position < mIncomingRequest + USER_START_INDEX + 1) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 1);
                    handleRequestedFriends(holder, pc, position);
                } else if (position > mIncomingRequest + USER_START_INDEX + 1 && position < mIncomingRequest + mJottUserCount + USER_START_INDEX + 2) {
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 2);
                    handleInviteFriends(holder, pc);
                } else if (position > mIncomingRequest + mJottUserCount + USER_START_INDEX + 2 ){
                    PossibleContact pc = mData.get(position - USER_START_INDEX - 3);
                    handleInviteFriends(holder, pc);
                }
            }

        } else {
            // Only NO_RESULT reaches this branch, and its single row becomes the placeholder.
            showSearchNoResult(holder);
        }
    }

    /**
     * Binds an incoming request row. A request whose status is INVITE is shown as accepted, with a
     * disabled button and the ignore control hidden; any other status offers both ignore and
     * accept.
     */
    private void handleRequestedFriends(AddFriendsViewHolder holder, final PossibleContact p, int position) {
        if (p.invitationReceived == 1) {
            if (p.invitationStatus != PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                if (holder.friendImg != null) {
                    ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext,
                            p.getUserProfileSmall(), ContactsUtil.getInitials(p.name), holder.friendImg);
                }
                if (holder.friendTitle != null) {
                    if (!TextUtils.isEmpty(p.name)) {
                        holder.friendTitle.setText(p.name);
                    }
                }
                if (holder.friendSubTitle != null) {
                    if (!TextUtils.isEmpty(p.source)) {
                        holder.friendInvite.setVisibility(View.VISIBLE);
                        holder.friendSubTitle.setText(p.source);
                    }
                }

                // The disabled button keeps whatever listener a recycled view gave it, but a
                // disabled view does not deliver taps.
                if (p.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal()) {
                    if (holder.friendVerticalDivider != null)
                        holder.friendVerticalDivider.setVisibility(View.GONE);
                    if (holder.friendX != null)
                        holder.friendX.setVisibility(View.GONE);
                    if (holder.friendInvite != null) {
                        holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.invited_gray));
                        holder.friendInvite.setText(mContext.getString(R.string.accepted));
                        holder.friendInvite.setEnabled(false);
                    }
                } else {
                    if (holder.friendVerticalDivider != null)
                        holder.friendVerticalDivider.setVisibility(View.VISIBLE);

                    if (holder.friendX != null) {
                        holder.friendX.setVisibility(View.VISIBLE);
                        // The position is read at click time, because rows shift after another row
                        // is removed.
                        holder.friendX.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int adapterPosition = holder.getAdapterPosition();
                                // NO_POSITION means the row is no longer bound to an adapter
                                // position, so the tap is dropped rather than removing the wrong
                                // row.
                                if (adapterPosition == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                mPresenter.ignoreClicked(p);
                                // Removing the contact and decrementing the request count keep the
                                // divider positions in getItemViewType and the offsets in
                                // handleFriends in step with the shorter list before the single
                                // removal is announced.
                                mData.remove(p);
                                mIncomingRequest --;
                                notifyItemRemoved(adapterPosition);
                            }
                        });
                    }
                    if (holder.friendInvite != null) {
                        holder.friendInvite.setEnabled(true);
                        holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.bubble_gum));
                        holder.friendInvite.setText(mContext.getString(R.string.accept));
                        holder.friendInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing local changes here; the row reads Accepted once the
                                // contact's status is INVITE and it is rebound.
                                mPresenter.acceptClicked(p);
                            }
                        });
                    }
                }
            }
        }
    }

    private void handleInviteFriends(AddFriendsViewHolder holder, final PossibleContact possibleContact) {
        if (holder.friendVerticalDivider != null)
            holder.friendVerticalDivider.setVisibility(View.GONE);
        if (holder.friendX != null)
            holder.friendX.setVisibility(View.GONE);
        if (holder.friendImg != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext,
                    possibleContact.getUserProfileSmall(), ContactsUtil.getInitials(possibleContact.name), holder.friendImg);
        }

        if (holder.friendTitle != null) {
            if (!TextUtils.isEmpty(possibleContact.name)) {
                holder.friendTitle.setText(possibleContact.name);
            }
        }
        if (holder.friendSubTitle != null) {
            holder.friendSubTitle.setVisibility(View.VISIBLE);
            if (possibleContact.isJottUser()) {
                if (!TextUtils.isEmpty(possibleContact.username)) {
                    holder.friendInvite.setVisibility(View.VISIBLE);
                    holder.friendSubTitle.setText("@" + possibleContact.username);
                }
            } else {
                if (!TextUtils.isEmpty(possibleContact.phone)) {
                    holder.friendInvite.setVisibility(View.VISIBLE);
                    holder.friendSubTitle.setText(possibleContact.phone);
                } else if (!TextUtils.isEmpty(possibleContact.email)) {
                    holder.friendInvite.setVisibility(View.VISIBLE);
                    holder.friendSubTitle.setText(possibleContact.email);
                }
            }
        }

        if (holder.friendInvite != null) {
            holder.friendInvite.setVisibility(View.VISIBLE);
            if (possibleContact.isJottUser()) {
                // An app user counts as already requested when the status is INVITE or
                // invitationSent is 1; the button is then disabled instead of getting a listener.
                if (possibleContact.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal() || possibleContact.invitationSent == 1) {
                    holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.invited_gray));
                    holder.friendInvite.setText(mContext.getString(R.string.sent));
                    holder.friendInvite.setEnabled(false);

                } else {
                    holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.bubble_gum));
                    holder.friendInvite.setText(mContext.getString(R.string.add));
                    holder.friendInvite.setEnabled(true);
                    holder.friendInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.addClicked(possibleContact);
                        }
                    });
                }
            } else {
                // Ignored non-app contacts get no button text or listener here, so the button is
                // hidden instead of keeping the recycled view's state.
                if (possibleContact != null && possibleContact.invitationStatus != PossibleContact.SuggestionAction.IGNORE.ordinal()) {
                    if (possibleContact.invitationStatus == PossibleContact.SuggestionAction.INVITE.ordinal()) {
                        holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.invited_gray));
                        holder.friendInvite.setText(mContext.getString(R.string.invited));
                        holder.friendInvite.setEnabled(false);
                    } else {
                        holder.friendInvite.setTextColor(ContextCompat.getColor(mContext, R.color.bubble_gum));
                        holder.friendInvite.setEnabled(true);
                        holder.friendInvite.setText(mContext.getString(R.string.invite));
                        holder.friendInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marking the contact INVITE locally first makes the row rebind as
                                // Invited at once, before the presenter acts.
                                updateInviteStatus(possibleContact);
                                mPresenter.inviteClicked(possibleContact);
                            }
                        });
                    }
                } else {
                    holder.friendInvite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides every contact-row control a recycled view might still show, leaving only the
     * no-results icon and title.
     */
    private void showSearchNoResult(AddFriendsViewHolder holder) {
        if (holder.friendVerticalDivider != null)
            holder.friendVerticalDivider.setVisibility(View.GONE);
        if (holder.friendX != null)
            holder.friendX.setVisibility(View.GONE);
        if (holder.friendImg != null)
            holder.friendImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_no_results));
        if (holder.friendTitle != null)
            holder.friendTitle.setText(mContext.getString(R.string.no_results_found));
        if (holder.friendSubTitle != null)
            holder.friendSubTitle.setVisibility(View.GONE);
        if (holder.friendInvite != null)
            holder.friendInvite.setVisibility(View.GONE);
    }

    /**
     * Matches by possibleId, so every entry with that id is marked INVITE, not just the tapped
     * object; the argument's possibleId must be non-null because equals is called on it. Each
     * match triggers a full rebind.
     */
    private void updateInviteStatus(PossibleContact possibleContact) {
        for (int i = 0; i < mData.size(); i ++) {
            if (possibleContact.possibleId.equals(mData.get(i).possibleId)) {
                mData.get(i).invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Public counterpart for app users: stores the INVITE ordinal in invitationSent for each entry
     * sharing the possibleId, then rebinds so handleInviteFriends re-evaluates the button.
     */
    public void updateSentStatus(PossibleContact possibleContact) {
        for (int i = 0; i < mData.size(); i ++) {
            if (possibleContact.possibleId.equals(mData.get(i).possibleId)) {
                mData.get(i).invitationSent = PossibleContact.SuggestionAction.INVITE.ordinal();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Header row at position 0, shown only in the list modes; a tap anywhere in the row container
     * goes to the presenter.
     */
    private void handleAddByUserName(AddFriendsViewHolder holder, int position) {
        if (mMode != Mode.SEARCH && mMode != Mode.NO_RESULT) {
            if (position == TYPE_ADD_BY_USERNAME) {
                if (holder.titleImg != null) {
                    holder.titleImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_profile_edit_name));
                }
                if (holder.titleText != null) {
                    holder.titleText.setText(mContext.getString(R.string.add_by_username));
                }
                if (holder.container != null) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.addByUserNameClicked();
                        }
                    });
                }
            }
        }
    }

    /**
     * Second header row, at position 1, bound the same way as the add-by-username row.
     */
    private void handleShareYourUserName(AddFriendsViewHolder holder, int position) {
        if (mMode != Mode.SEARCH && mMode != Mode.NO_RESULT) {
            if (position == TYPE_SHARE_USERNAME) {
                if (holder.titleImg != null) {
                    holder.titleImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_share));
                }
                if (holder.titleText != null) {
                    holder.titleText.setText(mContext.getString(R.string.share_your_username));
                }
                if (holder.container != null) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.shareYourUserNameClicked();
                        }
                    });
                }
            }
        }
    }

    /**
     * Third header row; its position 2 is written as a literal because the type constant for this
     * row is 4.
     */
    private void handleFriendSuggestion(AddFriendsViewHolder holder, int position) {
        if (mMode != Mode.SEARCH && mMode != Mode.NO_RESULT) {
            if (position == 2) {
                if (holder.titleImg != null) {
                    holder.titleImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_suggestions));
                }
                if (holder.titleText != null) {
                    holder.titleText.setText(mContext.getString(R.string.friend_suggestion));
                }
                if (holder.container != null) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.FriendSuggestionClicked();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the label of each divider row: the first divider names the top group, and a later
     * divider starts the next group. The invite label is set only when contacts follow it; with 2
     * app users and 5 contacts in total it goes on the divider at position 6.
     */
    private void handleDivider(AddFriendsViewHolder holder, int position) {
        if (holder.dividerText != null) {
            if (mMode == Mode.NO_INCOMING_REQUEST_NO_JOTT_USER) {
                if (position == USER_START_INDEX && mData.size() > 0) {
                    holder.dividerText.setText(mContext.getString(R.string.invite_friends_divider));
                }
            } else if (mMode == Mode.NO_INCOMING_REQUEST_WITH_JOTT_USER) {
                if (position == USER_START_INDEX) {
                    holder.dividerText.setText(mContext.getString(R.string.friends_on_mappen));
                } else if (position == mJottUserCount + USER_START_INDEX + 1 && mData.size() > mJottUserCount) {
                    holder.dividerText.setText(mContext.getString(R.string.invite_friends_divider));
                }
            } else if (mMode == Mode.WITH_INCOMING_REQUEST_NO_JOTT_USER) {
                if (position == USER_START_INDEX) {
                    holder.dividerText.setText(mContext.getString(R.string.friend_requests));
                } else if (position == mIncomingRequest + USER_START_INDEX + 1 && mData.size() > mIncomingRequest) {
                    holder.dividerText.setText(mContext.getString(R.string.invite_friends_divider));
                }
            } else if (mMode == Mode.WITH_INCOMING_REQUEST_WITH_JOTT_USER) {
                if (position == USER_START_INDEX) {
                    holder.dividerText.setText(mContext.getString(R.string.friend_requests));
                } else if (position == mIncomingRequest + USER_START_INDEX + 1) {
                    holder.dividerText.setText(mContext.getString(R.string.friends_on_mappen));
                } else if (position == mIncomingRequest + 1 + USER_START_INDEX + 1 + mJottUserCount && mData.size() > mIncomingRequest + mJottUserCount) {
                    holder.dividerText.setText(mContext.getString(R.string.invite_friends_divider));
                }
            }
        }
    }

    /**
     * Each list mode counts the three header rows plus one row per divider plus one per contact.
     * For example 2 requests and 3 other contacts give 5 + 3 + 2 = 10 rows: headers at 0 to 2,
     * dividers at 3 and 6, contacts at 4, 5 and 7 to 9.
     */
    @Override
    public int getItemCount() {
        if (mMode == Mode.NO_INCOMING_REQUEST_NO_JOTT_USER) {
            return mData.size() + USER_START_INDEX + 1;
        } else if (mMode == Mode.WITH_INCOMING_REQUEST_NO_JOTT_USER) {
            return mData.size() + USER_START_INDEX + 2;
        } else if (mMode == Mode.NO_INCOMING_REQUEST_WITH_JOTT_USER) {
            return mData.size() + USER_START_INDEX + 2;
        } else if (mMode == Mode.WITH_INCOMING_REQUEST_WITH_JOTT_USER) {
            return mData.size() + USER_START_INDEX + 3;
        } else if (mMode == Mode.SEARCH){
            return mData.size();
        } else {
            // NO_RESULT shows one placeholder row.
            return 1;
        }
    }

    /**
     * Section dividers are checked first because their positions depend on the group counts; the
     * remaining positions follow the fixed layout, where 0 to 2 are header rows, 3 is the first
     * divider and every later position is a contact row.
     */
    @Override
    public int getItemViewType(int position) {
        // section dividers between the groups of contacts
        switch (mMode) {
            case NO_INCOMING_REQUEST_WITH_JOTT_USER:
                if (position == mJottUserCount + USER_START_INDEX + 1) {
                    return TYPE_DIVIDER;
                }
                break;
            case WITH_INCOMING_REQUEST_NO_JOTT_USER:
                if (position == mIncomingRequest + USER_START_INDEX + 1) {
                    return TYPE_DIVIDER;
                }
                break;
            case WITH_INCOMING_REQUEST_WITH_JOTT_USER:
                if (position == mIncomingRequest + USER_START_INDEX + 1 || position == mIncomingRequest + mJottUserCount + USER_START_INDEX + 2) {
                    return TYPE_DIVIDER;
                }
                break;
            default:
                break;
        }
        if (mMode != Mode.SEARCH && mMode != Mode.NO_RESULT) {
            switch (position) {
                // The case labels use type constants as positions: TYPE_ADD_BY_USERNAME and
                // TYPE_SHARE_USERNAME equal 0 and 1, and TYPE_RECYCLER_VIEW equals 3, the first
                // divider's position.
                case TYPE_ADD_BY_USERNAME:
                    return TYPE_ADD_BY_USERNAME;
                case TYPE_SHARE_USERNAME:
                    return TYPE_SHARE_USERNAME;
                case 2:
                    return TYPE_FRIEND_SUGGESTION;
                case TYPE_RECYCLER_VIEW:
                    return TYPE_DIVIDER;
                default:
                    return TYPE_RECYCLER_VIEW;
            }
        } else {
            // Search results and the no-results placeholder all use the contact row layout.
            return TYPE_RECYCLER_VIEW;
        }

    }

    /**
     * One holder class serves all three layouts; findViewById returns null for ids the inflated
     * layout lacks, so only that layout's fields are set and the bind handlers test each for null.
     */
    public class AddFriendsViewHolder extends RecyclerView.ViewHolder{

        private ImageView titleImg;
        private JLTextView titleText;

        private JLTextView dividerText;

        private InitialCircularImageView friendImg;
        private JLTextView friendTitle;
        private JLTextView friendSubTitle;
        private JLTextView friendInvite;
        private View friendVerticalDivider;
        private ImageView friendX;

        private ConstraintLayout container;


        public AddFriendsViewHolder(View itemView) {
            super(itemView);

            //Title rows
            titleImg = itemView.findViewById(R.id.item_img);
            titleText = itemView.findViewById(R.id.item_text);

            //divider
            dividerText = itemView.findViewById(R.id.dividerTitle);

            //Friends row
            friendImg = itemView.findViewById(R.id.addFriendsImg);
            friendTitle = itemView.findViewById(R.id.addFriendsTitle);
            friendSubTitle = itemView.findViewById(R.id.addFriendsSubTitle);
            friendInvite = itemView.findViewById(R.id.addFriendsInvite);
            friendVerticalDivider = itemView.findViewById(R.id.addFriendsVerticalSign);
            friendX = itemView.findViewById(R.id.addFriendsX);

            container = itemView.findViewById(R.id.container);
        }
    }

}
