/*
 * Shows a list of comments in a RecyclerView, one row per Comment in the list given to the
 * constructor. onCreateViewHolder inflates a comment row and onBindViewHolder passes it to
 * handleItem, which fills the name, message, relative time and avatar according to the comment's
 * type code. The list is held by reference, so addComment and removeMessage edit the caller's list
 * too and then rebind every row with notifyDataSetChanged.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity used both to inflate rows and to resolve the colors and strings shown in them.
     */
    private Activity mContext;
    /**
     * The same list object the caller passed in; it is read on every bind and edited in place, so
     * any change made to it elsewhere must be followed by a notify call on this adapter.
     */
    private List<Comment> mData;

    public CommentsAdapter(Activity context, List<Comment> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.comments_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ItemHolder.
        handleItem((ItemHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((ItemHolder) holder).container.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Removes only the first comment whose commentGUID equals msgId; comments with a null or empty
     * GUID never match. With GUIDs [a, "", a], removing a deletes index 0 only. If nothing
     * matches, the list is untouched and no refresh is sent.
     */
    public void removeMessage(String msgId) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if(!TextUtils.isEmpty(mData.get(i).commentGUID) && mData.get(i).commentGUID.equals(msgId)) {
                index = i;
                break;
            }
        }
        if(index >= 0) {
            mData.remove(index);
            // Every row after the removed index shifts up by one, so all rows are rebound.
            notifyDataSetChanged();
        }
    }

    private void handleItem(ItemHolder itemHolder, int position) {
        Comment comment = mData.get(position);
        Log.d("CommentsAdapter", position+" comment:"+comment);
        // non-user comments get a different name color
        if (comment.type != 0) {
            // Only type 0 gets the black name; every other code, type 5 included, uses the system
            // color.
            itemHolder.userName.setTextColor(mContext.getResources().getColor(R.color.system_color));
        } else {
            itemHolder.userName.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }

        // The name text is set on every bind, so a recycled row never keeps the old name. Type 5
        // shows the comment's message in the name slot instead of the sender.
        if (itemHolder.userName != null) {
            if (comment.type == 5) {
                itemHolder.userName.setText(comment.message);
            } else {
                itemHolder.userName.setText(comment.senderUserName);
            }
        }

        // Visibility and text are set on every bind, so a recycled row never keeps an earlier
        // message or a GONE state left by a type 5 comment.
        if (itemHolder.message != null) {
            if (comment.type == 5) {
                itemHolder.message.setVisibility(View.GONE);
            } else {
                itemHolder.message.setVisibility(View.VISIBLE);
                itemHolder.message.setText(comment.message);
            }
        }

        if (itemHolder.timeline != null) {
            itemHolder.timeline.setText(getTimeAgo(comment.timeStamp));
        }

        // Types 0 and 5 load the sender's profile picture, with the sender's initials from
        // ContactsUtil as the fallback. Types 1 to 4 show a fixed icon for plan name, time,
        // location or happening, and other codes set no image here.
        if (itemHolder.profileImg != null) {
            if (comment.type == 0) {
                Log.d("CommentsAdapter", "load image:"+comment.type);
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(
                                mContext,
                                comment.senderUserProfile,
                                ContactsUtil.getInitials(comment.senderUserName),
                                itemHolder.profileImg);
            } else {
                Log.d("CommentsAdapter", "set image:"+comment.type);
                switch (comment.type) {
                    case 1:
                        itemHolder.profileImg.setImageResource(R.drawable.icon_comments_plan_name);
                        break;
                    case 2:
                        itemHolder.profileImg.setImageResource(R.drawable.icon_comments_time);
                        break;
                    case 3:
                        itemHolder.profileImg.setImageResource(R.drawable.icon_comments_location);
                        break;
                    case 4:
                        itemHolder.profileImg.setImageResource(R.drawable.icon_comments_happening);
                        break;
                    case 5:
                        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(
                                mContext,
                                comment.senderUserProfile,
                                ContactsUtil.getInitials(comment.senderUserName),
                                itemHolder.profileImg);
                        break;
                }
            }
        }

        // The listener returns false, so the long press is reported as not consumed;
        // onViewRecycled removes this listener again.
        itemHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * The time is taken as seconds, because the current GMT time is divided by 1000 first. Every
     * unit rounds down, so 90000 seconds shows "1" day and 7199 seconds shows "1" hour. A gap of
     * 60 seconds or less, including a future time giving a negative gap, shows "just now".
     */
    private String getTimeAgo(double time) {
        StringBuilder timeText = new StringBuilder();
        Log.d("CommentsAdapter", "current time:"+TimeUtil.getCurrentGMTTime()+" created:"+time);
        // A comment stamped 100 seconds before now gives a gap of 100, which reaches the minutes
        // branch and shows 1 with the singular minute text.
        double timeDiff = (TimeUtil.getCurrentGMTTime() / 1000L) - time;
        // The singular string is shown while the gap is under two whole units, such as
        // 86400 to 172799 seconds.
        if (timeDiff >= 86400.0) {
            timeText.append((int) Math.floor(timeDiff / 86400.0)).append(" ");
            if ((int) Math.floor(timeDiff / 86400.0) > 1) {
                timeText.append(mContext.getString(R.string.days_ago));
            } else {
                timeText.append(mContext.getString(R.string.comment_day_ago));
            }
        } else if (timeDiff >= 3600.0) {
            // 10800 seconds gives floor(3.0) = 3, so the plural hours text follows the number.
            timeText.append((int) Math.floor(timeDiff / 3600.0)).append(" ");
            if ((int) Math.floor(timeDiff / 3600.0) > 1) {
                timeText.append(mContext.getString(R.string.hours_ago));
            } else {
                timeText.append(mContext.getString(R.string.comment_hour_ago));
            }
        } else if (timeDiff > 60.0) {
            timeText.append((int) Math.floor(timeDiff / 60.0)).append(" ");
            if ((int) Math.floor(timeDiff / 60.0) > 1) {
                timeText.append(mContext.getString(R.string.mins_ago));
            } else {
                timeText.append(mContext.getString(R.string.comment_min_ago));
            }
        } else {
            timeText.append(mContext.getString(R.string.comment_just_now));
        }
        return timeText.toString();
    }

    @Override
    public int getItemCount() {
        Log.d("CommentAdapter", " size:"+mData.size());
        return mData.size();
    }

    /**
     * Appends to the end of the shared list, so the new comment becomes the last row; nothing
     * checks whether it is already present.
     */
    public void addComment(Comment comment) {
        mData.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Simple view holder
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        protected ConstraintLayout container;
        protected JLTextView userName;
        protected InitialCircularImageView profileImg;
        protected JLTextView message;
        protected JLTextView timeline;

        /**
         * Looks up the five row views once, when the row is inflated, so binding does not search
         * the layout again.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.comment_item_container);
            userName = (JLTextView) itemView.findViewById(R.id.comments_user_name);
            profileImg = (InitialCircularImageView) itemView.findViewById(R.id.comments_profile_img);
            message = (JLTextView) itemView.findViewById(R.id.comments_msg);
            timeline = (JLTextView) itemView.findViewById(R.id.comments_timestamp);
        }
    }
}
