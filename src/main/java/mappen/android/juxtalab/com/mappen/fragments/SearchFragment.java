/*
 * Searches contacts as the user types and shows the matches in a list whose behavior depends on a
 * mode read from the arguments. onAttach builds the presenter when the host implements
 * FragmentInteractionListener. onActivityCreated builds the adapter and then asks the presenter to
 * load data for that mode, and each text change runs a new search. Results come back through the
 * view contract methods, which forward them to the adapter. Selected user ids can arrive before
 * the adapter exists; they are held in mSelectedUsers and handed over when initView runs.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.SearchFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.SearchFragmentPresenter;

public class SearchFragment extends JLFragment implements TextWatcher, SearchFragmentContract.View {

    private RecyclerView mRecyclerView;
    private SearchFragmentPresenter mPresenter;
    private SearchAdapter mAdapter;
    private SearchAdapter.Mode mMode;
    /**
     * User ids received before the adapter was built; applied once, in initView.
     */
    private String[] mSelectedUsers;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mMode = (SearchAdapter.Mode) getArguments().get("mode");
        }

        initView();
        // Must follow initView, because the results methods write straight to mAdapter.
        mPresenter.initData(mMode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mPresenter = new SearchFragmentPresenter(activity, this, (FragmentInteractionListener) activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friends, container, false);
    }


    private void initView() {
        Log.d("SearchFragment", "initView");

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.addFriendsRecyclerView);
        mAdapter = new SearchAdapter(getActivity(),new ArrayList<PossibleContact>(), mPresenter,mMode);
        // Applies ids queued by addUsersFromFragment; the value is null when none were queued.
        mAdapter.addUsersFromSearch(mSelectedUsers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing the field, searches with the full current string.
        // Nothing runs until the presenter exists.
        if (mPresenter != null) {
            mPresenter.searchContacts(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void updateSearchResult(List<PossibleContact> result) {
        mAdapter.showResult(result);
    }

    @Override
    public void updateNoSearchResult() {
        mAdapter.showNoResult();
    }

    @Override
    public void updateStatus(PossibleContact possibleContact) {
        if (mAdapter != null) {
            mAdapter.updateSentStatus(possibleContact);
        }
    }

    public SearchAdapter.Mode getSearchMode() {
        return mMode;
    }

    /**
     * Reads the selection from the adapter, so initView must have run.
     */
    public String[] getSearchSelectedUsers() {
        return mAdapter.getSelectedUser();
    }

    /**
     * Goes to the adapter when it exists. Otherwise the ids are stored until initView, and a later
     * call replaces any ids stored earlier.
     */
    public void addUsersFromFragment(String[] usersId) {
        Log.d("SearchFragment","addUsersFromFragment");
        if (mAdapter != null) {
            Log.d("SearchFragment","addUsersFromFragment To Adapter");
            mAdapter.addUsersFromSearch(usersId);
        } else {
            mSelectedUsers = usersId;
        }

    }
}
