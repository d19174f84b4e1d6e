/*
 * Lists users with one checkbox each and keeps the checked users in mSelectedIds, a set of user
 * ids that lives in the adapter rather than in the rows, so checks survive view recycling. Binding
 * reads the set to restore each box, and the box listener updates the set and reports the change
 * to the presenter through userCheck. checkAllUsers, unCheckAllUsers and updateUserCheck edit the
 * set only for ids present in mData and then rebind every row with notifyDataSetChanged. Because
 * binding detaches the listener before calling setChecked, these bulk changes reach the rows
 * without calling the presenter.
 */
package mappen.android.juxtalab.com.mappen.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.presenters.HidePlanFragmentPresenter;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * Recycler view adapter for Hide plan list.
 */
public class HidePlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    //*******************************member vars***************************************************
    private List<User> mData;
    private Context mContext;
    private HidePlanFragmentPresenter mPresenter;
    /**
     * Keyed by userId rather than position, so a check follows its user whichever holder shows it;
     * repeated ids collapse into one entry.
     */
    private HashSet<String> mSelectedIds = new HashSet<>() ;
    //******************************end of member vars**********************************************

    //*********************************constructor***************************************************
    public HidePlanAdapter(Context context, List<User> mData,HidePlanFragmentPresenter presenter) {
        this.mContext = context;
        // The list is kept by reference; getItemCount and the bulk methods read its current
        // contents.
        this.mData = mData;
        this.mPresenter=presenter;
    }
    //******************************end of constructor**********************************************

    //***************************start of overrides************************************************

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_hide_plan,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        handleItems((ItemHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    //****************************end of overrides***********************************************

    //*****************************start of local methods***************************************
    private void handleItems(ItemHolder holder,int position){

        // Null entries are skipped entirely.
        final User user=mData.get(position);
        if(user!=null){

            // findViewById returns null when the layout lacks the id, so each view is checked
            // before use.
            if(holder.img!=null){
                ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(mContext,user.getUserProfileLarge(),user.getInitials(),holder.img);
            }

            if(holder.title!=null){
                holder.title.setText(user.name);
            }
            if(holder.checkBox!=null){
                // drop the listener of a recycled holder so it does not fire for its previous user
                holder.checkBox.setOnCheckedChangeListener(null);
                // This runs while no listener is attached, so restoring the saved state does not
                // call the presenter.
                holder.checkBox.setChecked(mSelectedIds.contains(user.userId));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A user tick first tells the presenter, then updates the set the next
                        // bind reads from.
                        if(isChecked){
                            mPresenter.userCheck(true,user.userId);
                            mSelectedIds.add(user.userId);
                        }else{
                            mPresenter.userCheck(false,user.userId);
                            mSelectedIds.remove(user.userId);
                        }
                    }
                });
            }
        }

    }

    /**
     * Adds the id of every listed user and rebinds; the presenter is not told about these checks.
     */
    public void checkAllUsers(){
        for(int i=0;i<mData.size();i++){
            mSelectedIds.add(mData.get(i).userId);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call with the ids in mData order, regardless of which are checked.
     */
    public ArrayList<String> getAllUserId(){
        ArrayList<String> users=new ArrayList<>();
        for(int i=0;i<mData.size();i++){
            users.add(mData.get(i).userId);
        }
        return users;
    }

    /**
     * Removes only ids present in mData; ids outside the list stay in the set.
     */
    public void unCheckAllUsers(){
        for(int i=0;i<mData.size();i++){
            mSelectedIds.remove(mData.get(i).userId);
        }
        notifyDataSetChanged();
    }

    /**
     * Makes selection match userIds for listed users only: with listed ids a, b, c and userIds {b,
     * x}, the set ends with b checked and a, c unchecked, and x is not added because it is not
     * listed.
     */
    public void updateUserCheck(HashSet<String> userIds){
        for(int i=0;i<mData.size();i++){
            if(userIds.contains(mData.get(i).userId)){
                mSelectedIds.add(mData.get(i).userId);
            }else{
                mSelectedIds.remove(mData.get(i).userId);
            }
        }
        notifyDataSetChanged();
    }
    //******************************end of local methods***************************************

    //******************************start of viewHolder***************************************
    public class ItemHolder extends RecyclerView.ViewHolder{
        protected InitialCircularImageView img;
        protected JLTextView title;
        protected CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            img=(InitialCircularImageView)itemView.findViewById(R.id.img);
            title=(JLTextView)itemView.findViewById(R.id.title);
            checkBox=(CheckBox)itemView.findViewById(R.id.checkbox);
        }
    }
    //*****************************end of viewHolder*****************************************
}
