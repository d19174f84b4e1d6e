/*
 * Renders a fixed four-row list of saved places (home, school, work, gym), reading each address
 * from the shared data manager every time a row binds. onBindViewHolder hands each holder to
 * handleItem, which sets the row icon by position and then calls setItem when the address is
 * non-empty or nonSetItem when it is empty. Both paths send taps to the presenter's
 * editItemClicked with the row position, so the position doubles as the place index the presenter
 * receives. Addresses are not held in the adapter, so a rebind shows whatever the data manager
 * returns at that moment.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.fragments.presenters.FavoritePlacesFragmentPresenter;

/**
 * Recycler view adapter for Favorites Places list.
 */
public class FavoritePlacesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //******************************member vars****************************************************
    private Context mContext;
    /**
     * Receives the edit taps from both row states; the adapter has no other callback.
     */
    private FavoritePlacesFragmentPresenter mPresenter;
    //*****************************end of member vars**********************************************

    //****************************constructor******************************************************
    public FavoritePlacesRecyclerViewAdapter(Context mContext,FavoritePlacesFragmentPresenter presenter) {
        this.mContext = mContext;
        this.mPresenter=presenter;
    }
    //**************************end of constructor*************************************************

    //***************************start of overrides************************************************

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params of the row resolve.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_favorite_places,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds an ItemHolder and there is a
        // single view type.
        handleItem((ItemHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        // Fixed at four, one row per case 0 to 3 in the switches below; a higher count would bind
        // rows that match no case and get no icon or text.
        return 4;
    }

    //****************************end of overrides*************************************************

    //***************************start of local methods********************************************
    private void handleItem(ItemHolder holder,int position){
        // Position mapping used here, in setItem, in nonSetItem and in the presenter callback: 0
        // home, 1 school, 2 work, 3 gym.
        switch (position){
            case 0:{
                holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_favorite_places_home));
                // TextUtils.isEmpty treats null and "" alike, so a place that was never stored
                // shows the prompt row.
                if(TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getHomeAddress())) {
                    nonSetItem(holder,position);
                }else {
                    setItem(holder,position);
                }
                break;
            }
            case 1:{
                holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_favorite_places_school));
                if(TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getSchoolAddress())) {
                    nonSetItem(holder,position);
                }else {
                    setItem(holder,position);
                }
                break;
            }
            case 2:{
                holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_favorite_places_work));
                if(TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getWorkAddress())) {
                    nonSetItem(holder,position);
                }else {
                    setItem(holder,position);
                }
                break;
            }
            case 3:{
                holder.leftImage.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_favorite_places_gym));
                if(TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getGymAddress())) {
                    nonSetItem(holder,position);
                }else {
                    setItem(holder,position);
                }
                break;
            }
        }
    }

    /**
     * position is final because the anonymous click listener captures it.
     */
    private void setItem(ItemHolder holder,final int position){
        switch (position){
            case 0:{
                holder.title.setText(mContext.getString(R.string.home));
                holder.body.setText(ManagerFactory.getSharedContext().getDataManager().getHomeAddress());
                break;
            }

            case 1:{
                holder.title.setText(mContext.getString(R.string.school));
                holder.body.setText(ManagerFactory.getSharedContext().getDataManager().getSchoolAddress());
                break;
            }

            case 2:{
                holder.title.setText(mContext.getString(R.string.work));
                holder.body.setText(ManagerFactory.getSharedContext().getDataManager().getWorkAddress());
                break;
            }

            case 3:{
                holder.title.setText(mContext.getString(R.string.gym));
                holder.body.setText(ManagerFactory.getSharedContext().getDataManager().getGymAddress());
                break;
            }
        }

        // Visibility and colour are set on every bind because a recycled holder may last have
        // shown a prompt row with body and edit icon hidden.
        holder.body.setVisibility(View.VISIBLE);
        holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));

        holder.rightImage.setVisibility(View.VISIBLE);
        // For a stored place the edit icon is the tap target; tapping it on the work row calls
        // editItemClicked(2).
        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.editItemClicked(position);
            }
        });
    }

    /**
     * Prompt row for a place with no stored address: only a "set ..." title, which itself opens
     * editing.
     */
    private void nonSetItem(ItemHolder holder,final int position){
        switch (position){
            case 0:{
                holder.title.setText(mContext.getString(R.string.set_home));
                break;
            }

            case 1:{
                holder.title.setText(mContext.getString(R.string.set_school));
                break;
            }

            case 2:{
                holder.title.setText(mContext.getString(R.string.set_work));
                break;
            }

            case 3:{
                holder.title.setText(mContext.getString(R.string.set_gym));
                break;
            }
        }

        // Body and edit icon are hidden, and the title is coloured bubble_gum to mark it as the
        // action.
        holder.body.setVisibility(View.GONE);
        holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.bubble_gum));

        holder.rightImage.setVisibility(View.GONE);
        // With no gym address, tapping the title calls editItemClicked(3), the same call the edit
        // icon makes once an address exists.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.editItemClicked(position);
            }
        });
    }
    //***************************end of local methods**********************************************

    //****************************start of viewHolder**********************************************
    public class ItemHolder extends RecyclerView.ViewHolder{
        protected JLTextView title;
        protected JLTextView body;
        protected ImageView leftImage;
        protected ImageView rightImage;

        /**
         * Views are looked up once per holder and reused across binds; leftImage is the place icon
         * and rightImage the edit icon.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            title=(JLTextView)itemView.findViewById(R.id.title);
            body=(JLTextView)itemView.findViewById(R.id.body);
            leftImage=(ImageView)itemView.findViewById(R.id.img_icon);
            rightImage=(ImageView)itemView.findViewById(R.id.img_edit);
        }
    }
    //***************************end of viewHolder*************************************************
}
