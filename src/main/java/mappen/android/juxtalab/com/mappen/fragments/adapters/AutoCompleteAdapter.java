/*
 * Lists place autocomplete predictions in a RecyclerView, one row per prediction, showing its
 * primary and secondary text. The integer mode is fixed at construction; it picks the left icon
 * and the text margins, and it is sent to the listener with every tap. In mode 4 a null
 * placeholder is put at index 0, and that row offers to use the typed search text instead of a
 * prediction. Tapping a prediction row sends its primary text, full text and place id in a Bundle
 * to the listener.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class AutoCompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private FragmentInteractionListener mListener;

    private List<AutocompletePrediction> mData = new ArrayList<>();
    /**
     * Read by setData, by binding and by both click handlers. Modes 0 to 3 choose a category icon;
     * mode 4 chooses the location icon and adds the extra first row.
     */
    private int mMode = -1;

    private String mSearchText;

    public AutoCompleteAdapter(Context context, Iterator<AutocompletePrediction> data,
                               FragmentInteractionListener listener, int mode) {
        mContext = context;
        // This must be stored before setData runs, because setData reads it to decide whether to
        // insert the placeholder; in the reverse order mode 4 would get no first row.
        mMode = mode;
        setData(data);
        mListener = listener;
    }

    /**
     * Read when the mode 4 first row binds and again when it is tapped, so it should be set before
     * that row binds; until then it is null.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_favorite_places, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        handleItems((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // In mode 4 this includes the null placeholder, so the count is one more than the number
        // of predictions.
        return mData.size();
    }

    private void handleItems(ItemHolder holder, int position) {
        // In mode 4, index 0 holds null. That row skips the prediction block and is filled only by
        // the mode 4 block at the end.
        final AutocompletePrediction autocompletePrediction = mData.get(position);
        if (autocompletePrediction != null) {
            if (holder.leftImage != null) {
                // Any mode other than 0 to 4 leaves the left image as it was.
                switch (mMode) {
                    case 0:
                        holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_places_home));
                        break;
                    case 1:
                        holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_places_school));
                        break;
                    case 2:
                        holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_places_work));
                        break;
                    case 3:
                        holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_places_gym));
                        break;
                    case 4:
                        holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_plan_location));
                        break;
                }
            }

            if (holder.title != null) {
                // A null style returns the text without highlighting the matched parts.
                holder.title.setText(autocompletePrediction.getPrimaryText(null));
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.title.getLayoutParams();
                // The left margin is 60dp in mode 4 and 72dp otherwise, converted to pixels for
                // the screen density; the top, right and bottom margins are set to zero.
                if (mMode == 4) {
                    params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
                } else {
                    params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
                }
                holder.title.setLayoutParams(params);
            }
            if (holder.body != null) {
                holder.body.setText(autocompletePrediction.getSecondaryText(null));
                holder.body.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.body.getLayoutParams();
                if (mMode == 4) {
                    params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
                } else {
                    params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
                }
                holder.body.setLayoutParams(params);
            }
            if (holder.rightImage != null) {
                holder.rightImage.setVisibility(View.GONE);
            }

            if (holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment_holder", 9);
                        bundle.putInt("action_code", 213);
                        // The prediction captured at bind time is read when the row is tapped.
                        // address, full_address and address_id carry its primary text, full text
                        // and place id, and action_code 213 differs from the 219 sent by the
                        // typed-text row.
                        bundle.putString("address", autocompletePrediction.getPrimaryText(null).toString());
                        bundle.putString("full_address", autocompletePrediction.getFullText(null).toString());
                        bundle.putString("address_id", autocompletePrediction.getPlaceId());
                        bundle.putInt("mode", mMode);
                        mListener.onFragmentInteraction(bundle);
                    }
                });
            }
        }

        // Sets the body to GONE. The prediction block above sets it back to visible when a holder
        // from this row is reused.
        if (mMode == 4 && position == 0) {

            if (holder.leftImage != null) {
                // The prediction block was skipped for this null row, so the add icon set here is
                // the only icon this row gets.
                holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_add_black));
            }

            if (holder.body != null) {
                holder.body.setVisibility(View.GONE);
            }
            if (holder.title != null) {
                // The use_item string is formatted with the typed text. The margin is always 60dp
                // because this row exists only in mode 4.
                holder.title.setText(mContext.getString(R.string.use_item, mSearchText));
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.title.getLayoutParams();
                params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics()), 0, 0, 0);
                holder.title.setLayoutParams(params);
            }
            if (holder.rightImage != null) {
                holder.rightImage.setVisibility(View.GONE);
            }

            if (holder.container != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment_holder", 9);
                        bundle.putInt("action_code", 219);
                        // Only the typed text is sent as address, with no full text or place id,
                        // and the action code differs from the one prediction rows send.
                        bundle.putString("address", mSearchText);
                        bundle.putInt("mode", mMode);
                        mListener.onFragmentInteraction(bundle);
                    }
                });
            }
        }
    }

    private void setData(Iterator<AutocompletePrediction> data) {
        // The old list is cleared first, and the iterator can be read only once. Each prediction
        // is logged field by field before it is added.
        mData.clear();
        while (data.hasNext()) {
            AutocompletePrediction prediction = data.next();
            Log.d("AutoComplete", "prediction" + prediction);
            Log.d("AutoComplete", "prediction id:" + prediction.getPlaceId());
            Log.d("AutoComplete", "prediction full address:" + prediction.getFullText(null));
            Log.d("AutoComplete", "prediction place type:" + prediction.getPlaceTypes());
            Log.d("AutoComplete", "prediction primary:" + prediction.getPrimaryText(null));
            Log.d("AutoComplete", "prediction secondary:" + prediction.getSecondaryText(null));
            mData.add(prediction);
        }

        if (mMode == 4) {
            mData.add(0, null);//placeholder for the "use entered text" row shown first in this mode
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        protected JLTextView title;
        protected JLTextView body;
        protected ImageView leftImage;
        protected ImageView rightImage;

        protected ConstraintLayout container;

        /**
         * Views are looked up by id and any of them may be null, which is why every bind step
         * checks before using them.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            title = (JLTextView) itemView.findViewById(R.id.title);
            body = (JLTextView) itemView.findViewById(R.id.body);
            leftImage = (ImageView) itemView.findViewById(R.id.img_icon);
            rightImage = (ImageView) itemView.findViewById(R.id.img_edit);
            container = (ConstraintLayout) itemView.findViewById(R.id.container);
        }
    }
}
