/*
 * Lets the user tick friends from a list, with one header checkbox that ticks or clears all of
 * them, and keeps the ticked ids in mCheckedUser. The set is seeded from saved state if present,
 * otherwise from the "selected_ids" argument. The adapter is built from the user manager's friends
 * and given the presenter, while checkUser and unCheckUser keep the set and the header box in
 * step. onResume pushes the set into the adapter, and getSelectedUsers and onSaveInstanceState
 * read it back out.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import java.util.Arrays;
import java.util.HashSet;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.fragments.adapters.HidePlanAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.HidePlanFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.HidePlanFragmentPresenter;

public class HidePlanFragment extends JLFragment implements HidePlanFragmentContract.View {
    /**
     * A set, so duplicate ids from arguments or search collapse into one.
     */
    private HashSet<String> mCheckedUser = new HashSet<>();
    private CheckBox mFriendsCheckBox;
    private RecyclerView mRecyclerView;
    private HidePlanAdapter mAdapter;
    private FragmentInteractionListener mListener;
    private HidePlanFragmentPresenter mPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new HidePlanFragmentPresenter(activity, this, mListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hide_plan, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the user's edits are kept
        // rather than the initial selection.
        if (savedInstanceState != null && savedInstanceState.getStringArray("checked_user_ids") != null) {
            mCheckedUser.clear();
            mCheckedUser.addAll(Arrays.asList(savedInstanceState.getStringArray("checked_user_ids")));
        } else if (getArguments() != null) {
            String[] hiddenUser = (String[]) getArguments().getSerializable("selected_ids");
            if (hiddenUser != null) {
                for (int i = 0; i < hiddenUser.length; i++) {
                    mCheckedUser.add(hiddenUser[i]);
                }
            }
        }
        initView();
    }

    private void initView() {
        mFriendsCheckBox = (CheckBox) getView().findViewById(R.id.checkbox);
        mFriendsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click is reported, so isChecked() gives the
                // new state.
                if (!mFriendsCheckBox.isChecked()) {
                    unCheckAllUsers();
                } else {
                    checkAllUsers();
                }
            }
        });

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.hide_plan_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new HidePlanAdapter(getActivity(), ManagerFactory.getSharedContext().getUserManager().getFriends(), mPresenter);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Clears the set and refills it with the adapter's ids, so the set matches the adapter's list
     * exactly.
     */
    @Override
    public void checkAllUsers() {
        mCheckedUser.clear();
        mFriendsCheckBox.setChecked(true);
        mAdapter.checkAllUsers();
        mCheckedUser.addAll(mAdapter.getAllUserId());
    }

    @Override
    public void unCheckAllUsers() {
        mCheckedUser.clear();
        mFriendsCheckBox.setChecked(false);
        mAdapter.unCheckAllUsers();
    }

    @Override
    public void checkUser(String userId) {
        mCheckedUser.add(userId);
        // Only sizes are compared. With 5 friends and 4 ticked, ticking the fifth makes 5 == 5 and
        // ticks the header.
        if (mCheckedUser.size() == mAdapter.getAllUserId().size()) {
            mFriendsCheckBox.setChecked(true);
        }
    }

    @Override
    public void unCheckUser(String userId) {
        mCheckedUser.remove(userId);
        // Any untick that leaves the counts unequal clears the header box.
        if (mCheckedUser.size() != mAdapter.getAllUserId().size()) {
            mFriendsCheckBox.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is already set here, because onActivityCreated calls initView before onResume
        // runs.
        mAdapter.updateUserCheck(mCheckedUser);
        mFriendsCheckBox.setChecked(mCheckedUser.size() == mAdapter.getAllUserId().size());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onActivityCreated reads first.
        outState.putStringArray("checked_user_ids", getSelectedUsers());
    }

    public String[] getSelectedUsers() {
        // Arrays.copyOf with String[].class turns the set's Object[] into a String[]. The order
        // follows HashSet iteration.
        String[] result = Arrays.copyOf(mCheckedUser.toArray(), mCheckedUser.size(), String[].class);
        return result;
    }

    /**
     * Merges ids picked through search into the current selection. The header box is then set from
     * a size comparison alone.
     */
    public void addUsersFromSearch(String[] userIds) {
        for (String user : userIds) {
            mCheckedUser.add(user);
        }
        mAdapter.updateUserCheck(mCheckedUser);
        mFriendsCheckBox.setChecked(mCheckedUser.size() == mAdapter.getAllUserId().size() ? true : false);
    }

}
