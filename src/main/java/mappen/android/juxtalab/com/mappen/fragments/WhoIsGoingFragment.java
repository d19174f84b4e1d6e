/*
 * Shows the users going to one event in a list, and offers a long-press menu to remove a user or
 * to remove and hide them, passing both actions to a presenter. The presenter is created in
 * onAttach only when the host activity implements FragmentInteractionListener, and the argument
 * and view setup below both rely on it. onActivityCreated copies the arguments into the presenter
 * and into fields, then initView builds the adapter and the optional sponsor line. Later changes
 * arrive either as matching UpdateUsers bus events, which refresh the adapter's users, or through
 * the three-argument updateUsers, which rebuilds the presenter's id lists and replaces the
 * adapter. The presenter reports removals back through removeItem.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.adapters.WhoIsGoingAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.WhoIsGoingFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.WhoIsGoingFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.UpdateUsers;
import mappen.android.juxtalab.com.mappen.views.ContextMenuRecyclerView;

public class WhoIsGoingFragment extends JottEventSubscriberFragment implements WhoIsGoingFragmentContract.View {

    private WhoIsGoingFragmentPresenter mPresenter;
    private ContextMenuRecyclerView mRecyclerView;
    private WhoIsGoingAdapter mAdapter;
    private FragmentInteractionListener mListener;
    private JLTextView mSponsorCount;
    private String mEventId;
    private User[] mUsers;
    private boolean mShowAddMorePeople;
    private String mOwnerUserId;
    private EventDetailFragment.UsageMode mMode;

    public WhoIsGoingFragment() {
        // Required empty public constructor
    }

    /**
     * The activity plays two roles: it is kept as mListener, and it is passed to the presenter as
     * its interaction listener alongside this fragment as the view.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new WhoIsGoingFragmentPresenter(this, (FragmentInteractionListener) activity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional; without them, each field keeps its default (false, or null for
        // mUsers, mEventId, mMode and mOwnerUserId), and initView still runs with those values.
        if(getArguments() != null) {
            mShowAddMorePeople = getArguments().getBoolean("show_add_more_friends");
            mPresenter.setFriendsOnly(getArguments().getInt("friends_only"));
            mPresenter.setBlockedIDs((String[]) getArguments().getSerializable("blocked_ids"));
            mPresenter.setUserIDs((String[]) getArguments().getSerializable("user_ids"));
            // The event id goes to two places: the presenter gets it, and mEventId keeps it for
            // the sponsor lookup and for filtering bus events in onEvent.
            mPresenter.setEventId(getArguments().getString("event_id"));
            mOwnerUserId = getArguments().getString("owner_user_id");
            mUsers = (User[]) getArguments().getSerializable("users");
            mEventId = getArguments().getString("event_id");
            mMode = (EventDetailFragment.UsageMode) getArguments().getSerializable("mode");
        }
        // initView calls getView(), which is already set by this point because onCreateView has
        // returned the inflated layout.
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_who_is_going, container, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("New Arch", "onCreateContextMenu");
        // With no menu info, no menu is inflated; otherwise the row's user must exist and the
        // fragment must still be attached, because getActivity() supplies the inflater.
        if(menuInfo != null) {
            ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = ( ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
            // The menu info position is the adapter index of the long-pressed row.
            int item_clicked_int = info.position;
            Log.d("test", "item clicked position:"+item_clicked_int);
            final User rowData = mAdapter.getItem(item_clicked_int);
            // create the context menu
            if(isAdded() && rowData != null) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.remove_hide_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // While attached, this returns true for any menu item id, even one outside the switch;
        // when detached it returns false so other handlers still get the selection.
        boolean status = false;
        if(isAdded()) {
            status = true;
            ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
            User user = mAdapter.getItem(info.position);
            switch (item.getItemId()) {
                case R.id.action_remove:
                    // The adapter position goes to the presenter along with the user, so it can
                    // hand the same position back through removeItem.
                    mPresenter.removeUser(user, info.position);
                    break;
                case R.id.action_remove_and_hide:
                    mPresenter.removeAndHideFromUser(user, info.position);

                    break;
            }
        }
        return status;
    }

    private void initView() {
        mSponsorCount = (JLTextView) getView().findViewById(R.id.sponsored_number);
        // The blocked-suggested map is keyed by event id and gives an event plan id. The sponsor
        // line becomes visible only when that plan exists and isSponsored is 1, and it is filled
        // with sponsoredBy and the interested count. Otherwise its visibility is left as the
        // layout sets it.
        HashMap<String,String> map = ManagerFactory.getSharedContext().getDataManager().getBlockedSuggestedList();
        if(map.keySet().contains(mEventId)) {
            EventEntity entity = ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(map.get(mEventId));
            if(entity != null && entity.isSponsored == 1) {
                mSponsorCount.setVisibility(View.VISIBLE);
                mSponsorCount.setText(String.format(getString(R.string.sponsored_count), entity.sponsoredBy, String.valueOf(entity.interested)));
            }
        }

        // The adapter is built from the presenter's user ids, and the User objects from the
        // arguments are pushed into it only after it is attached to the list.
        mAdapter = new WhoIsGoingAdapter(getActivity(), mPresenter.getUserIds(), mShowAddMorePeople, mPresenter, mMode, mOwnerUserId);
        mRecyclerView = (ContextMenuRecyclerView) getView().findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.updateUsers(mUsers);
        registerForContextMenu(mRecyclerView);
    }

    /**
     * Before initView has built the adapter, mAdapter is null and these users are dropped.
     */
    public void updateUsers(User[] users) {
        if(mAdapter != null) {
            mAdapter.updateUsers(users);
        }
    }

    /**
     * Example: userIds {"u1","u2"} with owner "o" gives the presenter {"u1","u2","o"}, while the
     * new adapter gets the original {"u1","u2"}. Unlike initView, no User array is pushed into the
     * new adapter. mAdapter's replacement needs mRecyclerView, so this runs only after initView.
     */
    public void updateUsers(String[] blockedUserIds, String[] userIds,int hidden) {
        updateBlockedUsers(blockedUserIds);
        String[] ids = new String[userIds.length+1];
        for(int i = 0;i < userIds.length;i++) {
            ids[i] = userIds[i];
        }
        ids[userIds.length] = mOwnerUserId;
        mPresenter.generateUserIds(ids);
        mPresenter.setFriendsOnly(hidden);
        mAdapter = new WhoIsGoingAdapter(getActivity(), userIds, mShowAddMorePeople, mPresenter, mMode, mOwnerUserId);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void updateBlockedUsers(String[] blockedUserIDs) {
        mPresenter.generateBlockedUsersIDs(blockedUserIDs);
    }

    /**
     * Only UpdateUsers events whose eventId matches this fragment's event change the list.
     */
    @Override
    protected void onEvent( Object obj) {
        if(obj instanceof UpdateUsers && mEventId.equals(((UpdateUsers)obj).eventId)) {
            updateUsers(((UpdateUsers)obj).users);
        }
    }

    /**
     * The presenter calls this after a removal; a null adapter means the view is not built yet.
     */
    @Override
    public void removeItem(String userId, int adapterPosition) {
        if(mAdapter != null)
            mAdapter.removeItem(userId, adapterPosition);
    }

    public EventUpdateData getEventUpdateData() {
        return mPresenter.getEventUpdateData();
    }
}
