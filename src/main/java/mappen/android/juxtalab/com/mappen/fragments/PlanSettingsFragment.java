/*
 * Shows a plan's settings in a vertical list and offers a context menu to cancel the plan. The
 * host activity must implement FragmentInteractionListener: onAttach then builds the presenter,
 * onActivityCreated feeds it the event id, user ids, blocked ids and friends-only setting from the
 * arguments, and initViews binds an adapter that shares the same presenter. The host later pushes
 * changes through updateUsers and updateBlockedUsers, which refresh the adapter's counts and the
 * presenter's id lists. It reads the result back with getUpdateData.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.base.JLFragment;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.adapters.PlanSettingsAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.PlanSettingsFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.PlanSettingsFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;

public class PlanSettingsFragment extends JLFragment implements PlanSettingsFragmentContract.View {

    private PlanSettingsFragmentPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private PlanSettingsAdapter mAdapter;
    private FragmentInteractionListener mListener;
    /**
     * Owner id from the arguments; updateUsers appends it as the last entry of every user list it
     * builds.
     */
    private String mOwnerUserId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created only for a listener host, and every later method that uses
        // mPresenter relies on this.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new PlanSettingsFragmentPresenter(activity, this, mListener);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_settings, container, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        MenuInflater inflater = getActivity().getMenuInflater();
        menu.setHeaderTitle(getActivity().getString(R.string.cancel_plan_title));
        inflater.inflate(R.menu.cancel_menu, menu);
        // Titles are restyled after inflation, so cancel_menu must supply at least the two items
        // handleContextMenu touches.
        handleContextMenu(menu);

    }

    /**
     * Colors item 0 (cancel) red and item 1 (no) black by wrapping each title in a span that
     * covers its whole length.
     */
    private void handleContextMenu(Menu menu) {
        if (menu.getItem(0) != null) {
            SpannableString cancel = new SpannableString(getString(R.string.menu_cancel));
            cancel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.menu_red)), 0, cancel.length(), 0);
            menu.getItem(0).setTitle(cancel);
        }

        if (menu.getItem(1) != null) {
            SpannableString no = new SpannableString(getString(R.string.menu_no));
            no.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.text_black)), 0, no.length(), 0);
            menu.getItem(1).setTitle(no);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the presenter gets no ids or privacy value, and mOwnerUserId stays
        // null.
        if (getArguments() != null) {
            mPresenter.setEventId(getArguments().getString("event_id"));
            mPresenter.setUserIDs((String[]) getArguments().getSerializable("user_ids"));
            mPresenter.setBlockedIDs((String[]) getArguments().getSerializable("blocked_ids"));
            mPresenter.setFriendsOnly(getArguments().getInt("friends_only"));
            mOwnerUserId = getArguments().getString("owner_user_id");

        }


        // getView is non-null only after onCreateView, so the list is bound here rather than in
        // onAttach.
        initViews();

    }

    private void initViews() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mAdapter = new PlanSettingsAdapter(getActivity(),mPresenter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Registering the list is what lets showContextMenu open the cancel menu on it.
        registerForContextMenu(mRecyclerView);

    }

    /**
     * The adapter's hidden count is the number of blocked ids. The adapter is skipped if views are
     * not built yet, but the presenter is always updated.
     */
    public void updateBlockedUsers(String[] userIDs) {
       if (mAdapter != null) {
           mAdapter.updateHiddenCount(userIDs.length);
       }
       mPresenter.generateBlockedUsersIDs(userIDs);
    }

    public EventUpdateData getUpdateData() {
        return mPresenter.getUpdateData();
    }

    /**
     * Blocked users are applied first. Then a list one longer than userIds is built with the owner
     * last, so {a, b} with owner o gives {a, b, o}. The privacy value goes to both presenter and
     * adapter.
     */
    public void updateUsers(String[] blockedUserIds, String[] userIds, int privacySetting) {
        updateBlockedUsers(blockedUserIds);
        String[] allUsersIds = new String[1 + userIds.length];
        for (int i = 0; i < userIds.length;i++) {
            allUsersIds[i] = userIds[i];
        }

        allUsersIds[userIds.length] = mOwnerUserId;

        mPresenter.generateUserIds(allUsersIds);
        mPresenter.setFriendsOnly(privacySetting);
        if (mAdapter != null) {
            mAdapter.updateFriendsOnly(privacySetting);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                // Only the cancel item acts; any other item, such as no, just falls through to the
                // default handling.
                mPresenter.cancelPlan();
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void showContextMenu() {
        // Opens the context menu registered on the list in initViews.
        mRecyclerView.showContextMenu();
    }
}
