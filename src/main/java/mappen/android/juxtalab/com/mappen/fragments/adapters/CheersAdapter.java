/*
 * Shows a fixed array of users in a RecyclerView. Each row gets a circular image, which the shared
 * image loader fills from the large profile picture and the initials, and the user's name.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class CheersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private User[] mData;
    private Context mContext;

    public CheersAdapter(Context context, User[] data) {
        mData = data;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_cheers, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        handleItems((ItemHolder) holder, position);
    }

    private void handleItems(ItemHolder holder, int position) {
        // There is no bounds check here, because RecyclerView binds only positions below
        // getItemCount, which is the array length.
        if (holder.img != null) {
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext, mData[position].getUserProfileLarge(),
                    mData[position].getInitials(), holder.img);
        }

        if (holder.text != null) {
            holder.text.setText(mData[position].name);
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so handleItems never runs and the null array is never
        // indexed.
        return mData != null ? mData.length : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected InitialCircularImageView img;
        protected JLTextView text;

        public ItemHolder(View itemView) {
            super(itemView);

            img = (InitialCircularImageView) itemView.findViewById(R.id.img);
            text = (JLTextView) itemView.findViewById(R.id.text);
        }
    }
}
