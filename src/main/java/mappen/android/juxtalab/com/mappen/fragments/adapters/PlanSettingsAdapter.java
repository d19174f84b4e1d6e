/*
 * Builds a fixed four-row plan-settings list in the constructor from string resources and
 * presenter values: hide plan with a blocked-user count, a friends-of-friends switch, add more
 * people, and cancel plan. Rows are identified by comparing their title with string resources,
 * both to colour the cancel row red and, in the click handler, to pick the presenter method to
 * call. The switch row reports toggles through friendsOfFriendsJoinChecked and
 * friendsOfFriendsJoinUnChecked, while the other rows report through container clicks.
 * updateHiddenCount and updateFriendsOnly rewrite rows 0 and 1 in place and refresh only that row,
 * so they depend on the order generateData uses.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.presenters.PlanSettingsFragmentPresenter;

/**
 * Generic recyclerAdapter  for plan settings.
 */
public class PlanSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //***********************************member vars**********************************************
    private List<Data>mData;
    private Context mContext;
    /**
     * Must already answer getBlockedUserCount and isFriendsOnly when passed in, since generateData
     * calls them from the constructor.
     */
    private PlanSettingsFragmentPresenter mPresenter;
    //**********************************end of member vars****************************************

    //**********************************constructor**********************************************
    public PlanSettingsAdapter(Context mContext,PlanSettingsFragmentPresenter presenter) {
        this.mContext = mContext;
        this.mPresenter=presenter;
        // Data is built here so mData is filled before the RecyclerView first asks for
        // getItemCount.
        generateData();
    }
    //*******************************end of constructor*****************************************


    //****************************start of overrides********************************************

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_view_plan_setting,parent,false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds ItemHolder.
        handleItems((ItemHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //****************************end of overrides********************************************

    //***************************start of local methods**************************************
    private void handleItems(final ItemHolder holder, int position){

        // final so the click listener can read this row's title when tapped.
        final Data data= mData.get(position);
        if(holder.itemView!=null){
            // A drawableId of 0 means no icon, and the image is then left as it was.
            if(data.drawableId !=0){
                holder.img.setImageResource(data.drawableId);
            }
        }

        if(holder.title!=null){
            holder.title.setText(data.title);
            // The cancel row is found by its text and drawn red; every other row is reset to black
            // because holders are reused between rows.
            if(data.title.equals(mContext.getString(R.string.cancel_plan))){
                holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.red));
            }else {
                holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.event_black_color));
            }
        }

        if(holder.body!=null){
            // A null or empty body hides the view; of the generated rows only the
            // friends-of-friends row has a body.
            if(!TextUtils.isEmpty(data.body)) {
                holder.body.setVisibility(View.VISIBLE);
                holder.body.setText(data.body);
            }
            else
            {
                holder.body.setVisibility(View.GONE);
            }
        }

        if(holder.rightText!=null){
            // Only the hide-plan row has right text, the blocked count followed by the people
            // string, shown in place of the switch.
            if(!TextUtils.isEmpty(data.rightText)){
                holder.switcher.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightText.setText(data.rightText);
            }
        }

        if(holder.switcher!=null){
            // The switch row hides the right text so the two never share the slot.
            if(data.showSwitch) {
                holder.rightText.setVisibility(View.GONE);
                holder.switcher.setVisibility(View.VISIBLE);

                Log.d("switcherTest","position:"+position+"//!data.hidden:"+!data.hidden);
                Log.d("testFriendsOnly","isOnly:"+ data.hidden);
                // The switch is on when hidden is false; after updateFriendsOnly(1) sets hidden
                // true, the switch binds off.
                holder.switcher.setChecked(data.hidden?false:true);
                // Toggles go straight to the presenter; data.hidden changes only through
                // updateFriendsOnly.
                holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            mPresenter.friendsOfFriendsJoinChecked();
                        }else{
                            mPresenter.friendsOfFriendsJoinUnChecked();
                        }
                    }
                });
            }
            else
            {
                holder.switcher.setVisibility(View.GONE);
            }
        }

        if(holder.container!=null){
            // Dispatches by title: hide plan, add more people and cancel plan each call their
            // presenter method, while the friends row does nothing here because its switch handles
            // input.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.title.equals(mContext.getString(R.string.hide_plan_form))) {
                        Log.d("clickTest","container.setOnClickListen");
                        mPresenter.hidePlanClicked();
                    } else if (data.title.equals(mContext.getString(R.string.friends_of_friends_can_join))){
                        // handled by the switch listener
                    }else if(data.title.equals(mContext.getString(R.string.add_more_people))){
                        mPresenter.addMorePeopleClicked();
                    }
                    else if(data.title.equals(mContext.getString(R.string.cancel_plan))){
                        Log.d("eventCancel","cancel plan clicked:");
                        mPresenter.cancelPlanClicked();
                    }
                }
            });
        }
    }
    //**************************end of local methods****************************************

    //**************************start of viewHolder******************************************
    public class ItemHolder extends RecyclerView.ViewHolder{
        protected JLTextView title;
        protected JLTextView body;
        protected JLTextView rightText;
        protected SwitchCompat switcher;
        protected ImageView img;
        protected ConstraintLayout container;

        public ItemHolder(View itemView) {
            super(itemView);
            title=(JLTextView)itemView.findViewById(R.id.title);
            body=(JLTextView)itemView.findViewById(R.id.body);
            rightText=(JLTextView)itemView.findViewById(R.id.rightText);
            switcher=(SwitchCompat)itemView.findViewById(R.id.switcher);
            img=(ImageView)itemView.findViewById(R.id.leftImage);
            container=(ConstraintLayout)itemView.findViewById(R.id.container);
        }
    }
    //**************************end of viewHolder******************************************

    //*************************start of data object******************************************
    public class Data{
        /**
         * Plain holder for one row; showSwitch picks the switch over rightText, and hidden feeds
         * the switch inverted.
         */
        public String title;
        public String body;
        public int drawableId=0;
        public String rightText;
        public boolean showSwitch;
        public boolean hidden;

        public Data(String title, String body, int drawableId, String rightText,boolean showSwitch,boolean hidden) {
            this.title = title;
            this.body = body;
            this.drawableId = drawableId;
            this.rightText = rightText;
            this.showSwitch=showSwitch;
            this.hidden=hidden;
        }
    }
    //*************************end of data object********************************************

    //*************************start of generate data***************************************
    private void generateData(){
        // Order matters: index 0 is the hide-plan row and index 1 the switch row, which the update
        // methods address by index.
        mData=new ArrayList<>();
        // Right text is the count, a space and the people string, so a blocked count of 2 starts
        // with "2 ".
        mData.add(new Data(mContext.getString(R.string.hide_plan_form),"",R.drawable.icon_plan_details_hide_plan,mPresenter.getBlockedUserCount()+" "+mContext.getString(R.string.people),false,mPresenter.isFriendsOnly()));
        Log.d("testFriendsOnly","mPresenter.isFriendsOnly():"+ mPresenter.isFriendsOnly());
        // The only row with showSwitch true and a non-empty body.
        mData.add(new Data(mContext.getString(R.string.friends_of_friends_can_join),mContext.getString(R.string.plan_is_only_visible_to_friends),R.drawable.icon_plan_details_friends,"",true,mPresenter.isFriendsOnly()));
        mData.add(new Data(mContext.getString(R.string.add_more_people),"",R.drawable.icon_add_more_people,"",false,mPresenter.isFriendsOnly()));
        mData.add(new Data(mContext.getString(R.string.cancel_plan),"",R.drawable.icon_plan_details_cancel,"",false,mPresenter.isFriendsOnly()));
    }
    //*************************end of generate data*****************************************

    //***********************start of data update*********************************************
    public void updateHiddenCount(int hiddenCount){
        // Skips the update when no rows exist, otherwise rewrites row 0's count and redraws just
        // that row.
        if(mData!=null&&mData.size()>0){
            mData.get(0).rightText=hiddenCount+" "+mContext.getString(R.string.people);
            notifyItemChanged(0);
        }
    }
    //***********************end of data update***********************************************

    public void updateFriendsOnly(int friendsOnly){
        // 1 means friends only and sets hidden true, so the switch binds off; any other value
        // clears it. Relies on generateData having built row 1.
        mData.get(1).hidden=friendsOnly==1;
        notifyItemChanged(1);
    }

}
