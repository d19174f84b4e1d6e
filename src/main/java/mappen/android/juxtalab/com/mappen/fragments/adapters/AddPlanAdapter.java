/*
 * Feeds a RecyclerView one flat list built from three lists in a fixed order: local plans, then
 * popular plans under a divider row, then recent plans under a second divider. onBindViewHolder
 * first runs preset to clear any divider changes left on the recycled holder. It then calls all
 * three section handlers, and each acts only inside the position range it owns, so one of them
 * fills the row. Tapping a plan row sends a Bundle to the listener; local and remote rows differ
 * in how the icon is set and in the local_plan flag. The lists are held by reference, and only the
 * local one can be replaced after construction.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;

public class AddPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private FragmentInteractionListener mListener;

    /**
     * Their sizes set the position ranges. With 2 local, 3 popular and 2 recent there are 7 rows:
     * 0–1 are local, 2 is the popular divider, 3–4 are popular entries 1 and 2, 5 is the recent
     * divider and 6 is recent entry 1.
     */
    private ArrayList<AddPlanData> mLocalData = new ArrayList<>();
    private ArrayList<AddPlanData> mPopularData = new ArrayList<>();
    private ArrayList<AddPlanData> mRecentData = new ArrayList<>();

    private EventEntity mEvent;

    public AddPlanAdapter(Context context, ArrayList<AddPlanData> localData,
                          ArrayList<AddPlanData> popularData, ArrayList<AddPlanData> recentData, FragmentInteractionListener listener) {
        mContext = context;
        mListener = listener;
        mLocalData = localData;
        mPopularData = popularData;
        mRecentData = recentData;
    }

    public void setEventEntity(EventEntity eventEntity) {
        mEvent = eventEntity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout and viewType is ignored, so any holder can be rebound
        // as a divider, a local row or a remote row.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_add_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Has to run before the section handlers so that divider changes from an earlier bind are
        // cleared first; the handlers then set only what their own row needs.
        preset((ItemHolder) holder);
        handleLocalItem((ItemHolder) holder, position);
        handlePopularPlans((ItemHolder) holder, position);
        handleRecentPlans((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One row per list entry; each divider takes the slot of its section's entry 0 instead of
        // adding an extra row.
        return mLocalData.size() + mPopularData.size() + mRecentData.size();
    }

    public void updateLocalPlan(ArrayList<AddPlanData> data) {
        // notifyDataSetChanged rebinds every row, because the local size shifts the positions of
        // both later sections.
        mLocalData = data;
        notifyDataSetChanged();
    }

    private void handleLocalItem(ItemHolder holder, int position) {
        // Positions 0 to local size − 1 map directly onto local list indexes.
        if (position >= 0 && position < mLocalData.size()) {
            final AddPlanData data = mLocalData.get(position);
            if (holder.img != null) {
                holder.img.setVisibility(View.VISIBLE);
                // Local entries carry a drawable resource id rather than an image address, so the
                // icon is set directly without the image loader.
                holder.img.setImageDrawable(ContextCompat.getDrawable(mContext, data.drawableAddress));
            }
            if (holder.title != null) {
                holder.title.setVisibility(View.VISIBLE);
                // The size is in scaled pixels, the default unit of setTextSize.
                holder.title.setTextSize(15);
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                holder.title.setText(data.name);
            }

            if (holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // local_plan true tells the listener that the Serializable AddPlanData
                        // came from the local list; remote rows send the same keys with false. The
                        // entry is captured at bind time, so the tap sends the entry shown then.
                        bundle.putInt("fragment_holder", 12);
                        bundle.putInt("action_code", 218);
                        bundle.putSerializable("addPlan", data);
                        bundle.putBoolean("local_plan", true);
                        mListener.onFragmentInteraction(bundle);
                    }
                });
            }
        }
    }

    private void handlePopularPlans(ItemHolder holder, int position) {
        // Popular positions run from local size to local size + popular size − 1. The first of
        // these is the divider, so list entry i sits at position local size + i for i ≥ 1; for
        // example, with 2 local entries, position 3 shows index 1.
        if (mPopularData.size() > 0 && position >= mLocalData.size() && position < mLocalData.size() + mPopularData.size()) {
            if (position == mLocalData.size()) {
                setDividerText(holder, mContext.getString(R.string.popular_plans));
            } else {
                AddPlanData data = mPopularData.get(position - mLocalData.size());
                handleNormalItem(holder, data);
            }
        }
    }

    /**
     * The container is disabled and given a 36dp height. preset restores both before the next
     * bind, so a recycled divider holder is usable again as a data row.
     */
    private void setDividerText(ItemHolder holder, String dividerText) {
        if (holder.img != null) {
            holder.img.setVisibility(View.GONE);
        }

        if (holder.title != null) {
            holder.title.setVisibility(View.GONE);
        }

        if (holder.hint != null) {
            holder.hint.setVisibility(View.VISIBLE);
            holder.hint.setText(dividerText);
        }

        if (holder.container != null) {
            // A disabled view does not perform clicks, so a tap on the divider cannot fire a
            // listener set when this holder last showed a plan.
            holder.container.setEnabled(false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            // 36dp is converted to pixels for the screen density and truncated; at density 2.0
            // this gives 72 px.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, mContext.getResources().getDisplayMetrics());
            holder.container.setLayoutParams(layoutParams);
        }
    }

    private void handleRecentPlans(ItemHolder holder, int position) {
        // With no recent entries the whole block is skipped, so an empty section shows no divider.
        if (mRecentData.size() > 0) {
            if (position == mLocalData.size() + mPopularData.size()) {
                setDividerText(holder, mContext.getString(R.string.recent));
            }

            // Strictly after the divider position. The entry index is position − local − popular;
            // for example, with 2 local and 3 popular, position 6 gives index 1.
            if (position > mLocalData.size() + mPopularData.size() && position < mLocalData.size() + mPopularData.size() + mRecentData.size()) {
                AddPlanData data = mRecentData.get(position - mLocalData.size() - mPopularData.size());
                handleNormalItem(holder, data);
                // handleNormalItem has already passed data.img to the loader; entries with an
                // empty image field get the fallback location icon here.
                if (TextUtils.isEmpty(data.img)) {
                    holder.img.setImageResource(R.drawable.ic_plan_location);
                }
            }
        }
    }

    /**
     * Fills a popular or recent row. The icon is forced to a 24dp square and loaded from data.img
     * by the shared image loader, and a tap sends the same keys as a local row but with local_plan
     * false.
     */
    private void handleNormalItem(ItemHolder holder, final AddPlanData data) {
        if (holder.img != null) {
            holder.img.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.img.getLayoutParams();
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mContext.getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mContext.getResources().getDisplayMetrics());
            holder.img.setLayoutParams(params);

            ManagerFactory.getSharedContext().getImageLoaderManager().loadImage(mContext, data.img, holder.img);
        }

        if (holder.title != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTextSize(15);
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
            holder.title.setText(data.name);
        }

        if (holder.container != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_holder", 12);
                    bundle.putInt("action_code", 218);
                    bundle.putSerializable("addPlan", data);
                    bundle.putBoolean("local_plan", false);
                    mListener.onFragmentInteraction(bundle);
                }
            });
        }
    }

    /**
     * Undoes what setDividerText changed except the title, which each item handler makes visible
     * again itself.
     */
    private void preset(ItemHolder holder) {
        if (holder.hint != null) {
            holder.hint.setVisibility(View.GONE);
        }

        if (holder.img != null) {
            holder.img.setVisibility(View.VISIBLE);
        }

        if (holder.container != null) {
            holder.container.setEnabled(true);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            // defaultHeight comes from the inflated layout, so a holder that was a divider gets
            // its original height back instead of 36dp.
            layoutParams.height = holder.defaultHeight;
            holder.container.setLayoutParams(layoutParams);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected ImageView img;
        protected JLTextView title;
        protected ConstraintLayout container;
        protected JLTextView hint;
        protected int defaultHeight;

        public ItemHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img_icon);
            title = (JLTextView) itemView.findViewById(R.id.title);
            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            hint = (JLTextView) itemView.findViewById(R.id.hint);
            // The height is recorded at inflation so preset can undo the divider height; it stays
            // 0 if the container or its layout params are missing.
            if (container != null && container.getLayoutParams() != null) {
                defaultHeight = container.getLayoutParams().height;
            }
        }
    }
}
