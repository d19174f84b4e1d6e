/*
 * Adapter that always shows one row, whose layout and content depend on Mode. SELF shows the
 * current user's user name and name from the data manager. WITH_RESULT shows the found user with
 * an add button that hands the user to the presenter. NO_RESULT uses the self layout but binds
 * nothing. setUser triggers a rebind, but setMode does not, so a mode change shows up at the next
 * bind, for example when setUser runs after setMode.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddByUserNameFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * Adapter showing a single item for the add-by-user-name search.
 * Three different modes decide which view is shown.
 */
public class AddByUserNameRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AddByUserNameFragmentPresenter mPresenter;
    private Context mContext;
    /**
     * The one user shown in WITH_RESULT mode; setUser replaces it.
     */
    private User mUser;
    /**
     * Starting in SELF means a new adapter shows the current user's row before any search result
     * is set.
     */
    private Mode mMode = Mode.SELF;

    public AddByUserNameRecyclerViewAdapter(Context ctx, AddByUserNameFragmentPresenter presenter, User user) {
        mContext = ctx;
        mPresenter = presenter;
        mUser = user;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type comes from getItemViewType: 0 inflates the friend row and 1 inflates the
        // self row; any other value falls back to the friend row.
        ItemHolder itemHolder;
        switch (i){
            case 0:
                itemHolder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_friends, parent, false));
                break;
            case 1:
                itemHolder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_self, parent, false));
                break;
            default:
                itemHolder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_friends, parent, false));
                break;
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int i) {
        final ItemHolder itemHolder = (ItemHolder) recyclerHolder;
        handleItem(itemHolder, i);
    }

    /**
     * The position is not used because there is only ever one row; NO_RESULT leaves the self
     * layout showing whatever its XML holds.
     */
    private void handleItem(final ItemHolder itemHolder, int position) {
        switch (mMode) {
            case SELF:
                handleSelf(itemHolder);
                break;
            case WITH_RESULT:
                handleResult(itemHolder);
                break;
            case NO_RESULT:
                break;
        }
    }

    private void handleSelf(final ItemHolder itemHolder) {
        // Each view can be null because ItemHolder looks up every id in whichever layout was
        // inflated, and ids missing from that layout give null.
        if(itemHolder.userName != null) {
            itemHolder.userName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName());
        }
        if(itemHolder.name != null) {
            itemHolder.name.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
        }
    }

    private void handleResult(final ItemHolder itemHolder) {
        // A search result row hides the cancel icon and the divider, which the shared friend
        // layout contains.
        if(itemHolder.cancelImage != null) {
            itemHolder.cancelImage.setVisibility(View.GONE);
        }
        if(itemHolder.horizontalDivider != null) {
            itemHolder.horizontalDivider.setVisibility(View.GONE);
        }

        if(itemHolder.profileAddText != null) {
            // An existing contact (isContact == 1) shows the grey "added" label with no click
            // listener; clearing the listener stops a recycled view from keeping an earlier add
            // action.
            if(mUser.isContact == 1) {
                itemHolder.profileAddText.setText(mContext.getString(R.string.added));
                itemHolder.profileAddText.setTextColor(ContextCompat.getColor(mContext, R.color.disable_grey));
                itemHolder.profileAddText.setOnClickListener(null);
            }else {

                itemHolder.profileAddText.setText(mContext.getString(R.string.add));
                itemHolder.profileAddText.setTextColor(ContextCompat.getColor(mContext, R.color.pink));
                // mark as added right away, then let the presenter add the user
                itemHolder.profileAddText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemHolder.profileAddText.setText(mContext.getString(R.string.added));
                        itemHolder.profileAddText.setTextColor(ContextCompat.getColor(mContext, R.color.disable_grey));
                        itemHolder.profileAddText.setOnClickListener(null);
                        mPresenter.addClicked(mUser);
                    }
                });
            }
        }

        if(mUser != null) {
            if(itemHolder.profileImg != null) {
                // The check is on getProfileImageUrl, but the image that loads is
                // getUserProfileMedium; without a URL, only the initials are loaded into the view.
                if(mUser.getProfileImageUrl() != null) {
                    ManagerFactory.getSharedContext().getImageLoaderManager()
                            .loadInitialAndImage(mContext, mUser.getUserProfileMedium(), mUser.getInitials(), itemHolder.profileImg);
                } else {
                    ManagerFactory.getSharedContext().getImageLoaderManager()
                            .loadInitialAndImage(mContext, null, mUser.getInitials(), itemHolder.profileImg);
                }
            }
            if(itemHolder.profileTitle != null) {
                itemHolder.profileTitle.setText(mUser.name);
            }
            if(itemHolder.profileSubTitle != null) {
                // The subtitle prefixes the user name with "@", so a userName of "user1" shows as
                // "@user1".
                itemHolder.profileSubTitle.setText("@" + mUser.userName);
            }
        }
    }

    public void setUser(User user) {
        mUser = user;
        // notifyDataSetChanged rebinds the single row using the current mode.
        notifyDataSetChanged();
    }


    public void setMode(Mode mode) {
        // No notify happens here; the new mode takes effect at the next bind.
        mMode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        // NO_RESULT and SELF both map to type 1 (the self layout), and WITH_RESULT keeps type 0
        // (the friend layout).
        int type = 0;
        switch (mMode) {
            case NO_RESULT:
            case SELF:
                type = 1;
                break;
            case WITH_RESULT:
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Every one of the three modes gives exactly one row; the initial 0 is never returned for
        // them.
        int count = 0;
        switch (mMode) {
            case SELF:
            case NO_RESULT:
            case WITH_RESULT:
                count = 1;
                break;
        }
        return count;
    }

    /**
     * Holds the views for both layouts; any lookup not present in the inflated layout stays null,
     * which is why the binding code checks each view.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        protected JLTextView dividerText;
        protected InitialCircularImageView profileImg;
        protected JLTextView profileSubTitle;
        protected JLTextView profileTitle;
        protected JLTextView profileAddText;
        protected View horizontalDivider;
        protected ImageView cancelImage;
        protected JLTextView userName;
        protected JLTextView name;


        public ItemHolder(final View itemView) {
            super(itemView);
            dividerText = (JLTextView) itemView.findViewById(R.id.dividerTitle);
            profileImg = (InitialCircularImageView) itemView.findViewById(R.id.addFriendsImg);
            profileSubTitle = (JLTextView) itemView.findViewById(R.id.addFriendsSubTitle);
            profileTitle = (JLTextView) itemView.findViewById(R.id.addFriendsTitle);
            profileAddText = (JLTextView) itemView.findViewById(R.id.addFriendsInvite);
            horizontalDivider = itemView.findViewById(R.id.addFriendsVerticalSign);
            cancelImage = (ImageView) itemView.findViewById(R.id.addFriendsX);
            userName = (JLTextView) itemView.findViewById(R.id.user_name);
            name = (JLTextView) itemView.findViewById(R.id.name);
        }

    }


    public enum Mode  {
        WITH_RESULT,NO_RESULT,SELF
    }


}
