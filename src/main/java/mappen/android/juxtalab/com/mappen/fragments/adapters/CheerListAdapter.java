/*
 * Shows cheer locations in a RecyclerView, each row with a circular image built from profile and
 * initials, a name and the entity's cheer text. A tap passes the entry's sender id to the
 * presenter and disables the row. updateData replaces the list and rebinds every row.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.fragments.presenters.CheerListFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class CheerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CheerLocationEntity> mData = new ArrayList<>();
    private Context mContext;
    private CheerListFragmentPresenter mPresenter;

    public CheerListAdapter(Context context, ArrayList<CheerLocationEntity> data, CheerListFragmentPresenter presenter) {
        mContext = context;
        // The caller's list is kept, not copied, so later edits to it by the caller appear after
        // the next notify.
        mData = data;
        mPresenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ItemHolder(inflater.inflate(R.layout.view_item_cheer_list, parent, false));
    }

    /**
     * Replaces the list reference; notifyDataSetChanged then rebinds every row against the new
     * sizes.
     */
    public void updateData(ArrayList<CheerLocationEntity> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        handleItem((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void handleItem(ItemHolder holder, int position) {
        // A position outside the list leaves the holder as it was.
        if (position < mData.size() && position >= 0) {
            final CheerLocationEntity entity = mData.get(position);
            if (holder.img != null) {
                // Profile and initials are passed together to the shared image loader, which fills
                // the circular view.
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext,
                        entity.profile, entity.initials, holder.img);
            }
            if (holder.title != null) {
                holder.title.setText(entity.name);
            }
            if (holder.body != null) {
                holder.body.setText(entity.getCheerText());
            }

            if (holder.container != null) {
                holder.container.setEnabled(true);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // senderId comes from the entity captured at bind time, so the tap reports
                        // the entry that row showed.
                        mPresenter.cheerClicked(entity.senderId);
                        // Disables the row after the first tap so the same cheer is not sent
                        // twice. Binding re-enables it, so a recycled holder is usable for
                        // whatever entry it shows next.
                        holder.container.setEnabled(false);
                    }
                });
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected InitialCircularImageView img;
        protected JLTextView title;
        protected JLTextView body;
        protected ConstraintLayout container;

        /**
         * Views are looked up by id and may be null; handleItem checks each one before use.
         */
        public ItemHolder(View itemView) {
            super(itemView);

            img = (InitialCircularImageView) itemView.findViewById(R.id.img);
            title = (JLTextView) itemView.findViewById(R.id.title);
            body = (JLTextView) itemView.findViewById(R.id.body);
            container = (ConstraintLayout) itemView.findViewById(R.id.container);
        }
    }
}
