/*
 * Lists possible contacts to add as friends, fetched through the presenter, and filters them as
 * text changes. The presenter is created in onAttach and asked for contacts when the activity is
 * created; it answers with showFriends, which builds the layout manager and adapter. The
 * mShouldRefresh flag ties removeContent, reset and showFriends together: after removeContent
 * empties the list, showFriends leaves the adapter alone until reset turns the flag back on. Text
 * changes go straight to the possible-contact manager's search without passing through the
 * presenter.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AddFriendsRecyclerViewAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddFriendsFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddFriendsFragmentPresenter;

public class AddFriendsFragment extends JLFragment implements AddFriendsFragmentContract.View, TextWatcher{

    private AddFriendsFragmentPresenter mPresenter;
    private AddFriendsRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * True while incoming contact lists may rebuild the adapter. removeContent clears it and reset
     * sets it again.
     */
    private boolean mShouldRefresh = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof FragmentInteractionListener){
            mPresenter = new AddFriendsFragmentPresenter(activity, this, (FragmentInteractionListener) activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friends, container, false);
    }

    /**
     * Only looks up the list view; the layout manager and adapter wait until showFriends has data.
     */
    private void initView() {
        mRecyclerView = (RecyclerView)getView().findViewById(R.id.addFriendsRecyclerView);
        mPresenter.getPossibleContacts();
    }
    @Override
    public void showFriends(ArrayList<PossibleContact> possibleContacts) {
        // When the flag is false, the whole call is ignored, including the contacts it carries.
        if(mShouldRefresh){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);


            mAdapter = new AddFriendsRecyclerViewAdapter(getActivity(), possibleContacts, mPresenter);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void updateStatus(PossibleContact possibleContact) {
        if(mAdapter != null){
            mAdapter.updateSentStatus(possibleContact);
        }
    }

    /**
     * Empties the adapter by giving it an empty search result. With no adapter yet, neither the
     * list nor the flag changes.
     */
    public void removeContent(){
        if(mAdapter != null){
            mAdapter.setSearchNameResult(new ArrayList<>());
            mShouldRefresh = false;
        }
    }

    /**
     * Requests a fresh contact list and re-enables rebuilding in showFriends.
     */
    public void reset(){
        mPresenter.getPossibleContacts();
        mShouldRefresh = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With text present, the adapter gets the manager's matches for the whole current string,
        // for example "an" after typing a then n. Emptied text calls setNoResult instead.
        if(mAdapter != null){
            if(s.length() > 0){
                mAdapter.setSearchNameResult(ManagerFactory.getSharedContext().getPossibleContactManager().getSearchedPossibleContacts(s.toString()));
            }else{
                mAdapter.setNoResult();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Reloads only once an adapter exists, so a call before the first showFriends does nothing.
     */
    public void addUsersFromSearch(){
        if(mAdapter != null){
            reset();
        }
    }



}
