/*
 * Shows a vertical list of the users passed in the fragment arguments and, above it, a sponsor
 * line for the event passed alongside them. Arguments are read in onActivityCreated and the views
 * are set up right after, so the layout inflated in onCreateView must already exist. The sponsor
 * line is shown only when the event's id is a key in the data manager's blocked suggested list and
 * the plan stored under that key's value is sponsored.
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

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.adapters.CheersAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.CheersFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.CheersFragmentPresenter;

public class CheersFragment extends JLFragment implements CheersFragmentContract.View {

    private FragmentInteractionListener mListener;
    private CheersFragmentPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private CheersAdapter mAdapter;
    private JLTextView mSponsorCount;

    private User[] mUsers;
    private EventEntity mEvent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            // The listener and presenter are set only when the hosting activity implements
            // FragmentInteractionListener; otherwise both stay null.
            mPresenter = new CheersFragmentPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cheers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, mUsers and mEvent stay null, so the adapter is built with null
            // users and the sponsor line is skipped.
            mUsers = (User[]) getArguments().getSerializable("users");
            mEvent = (EventEntity) getArguments().getSerializable("event");
        }

        initView();
    }

    private void initView() {
        mSponsorCount = (JLTextView) getView().findViewById(R.id.sponsored_number);

        //set the number of accept
        if (mEvent != null) {
            HashMap<String, String> suggestedPlanMap = ManagerFactory.getSharedContext().getDataManager().getBlockedSuggestedList();
            // The map goes from this event's id to the id of another plan; that other plan, not
            // mEvent, supplies the sponsor name and interested count.
            if (suggestedPlanMap.keySet().contains(mEvent.eventId)) {
                EventEntity oldEvent = ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(suggestedPlanMap.get(mEvent.eventId));
                if (oldEvent != null && oldEvent.isSponsored == 1) {
                    mSponsorCount.setVisibility(View.VISIBLE);
                    // The format string gets the sponsor name first and then the interested count
                    // as a string; if any check fails, the view keeps whatever visibility the
                    // layout gives it.
                    mSponsorCount.setText(String.format(getString(R.string.sponsored_count), oldEvent.sponsoredBy, String.valueOf(oldEvent.interested)));
                }
            }
        }

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells the RecyclerView that changes to the adapter's content do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new CheersAdapter(getActivity(), mUsers);
        mRecyclerView.setAdapter(mAdapter);

    }
}
