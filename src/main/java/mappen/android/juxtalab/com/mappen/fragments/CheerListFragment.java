/*
 * Shows a vertical list of cheer locations supplied by the presenter and reloads it when a cheer
 * location event arrives through the subscriber base class. The presenter is built in onAttach and
 * started in onActivityCreated. It answers either with updateView, which builds a fresh adapter,
 * or with update, which feeds new data into the existing one. Only onEvent asks for a reload,
 * calling init with true, while the first load passes false.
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

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.fragments.adapters.CheerListAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.CheerListFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.CheerListFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.CheerLocationEvent;

public class CheerListFragment extends JottEventSubscriberFragment implements CheerListFragmentContract.View{

    private RecyclerView mRecyclerView;
    private CheerListFragmentPresenter mPresenter;
    private CheerListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof FragmentInteractionListener){
            mPresenter = new CheerListFragmentPresenter(activity, this, (FragmentInteractionListener) activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cheer_list, container, false);
    }

    /**
     * Relies on onAttach having created the presenter, which happens only when the activity is a
     * FragmentInteractionListener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.init(false);
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // A fixed size lets the list skip re-measuring itself when its item contents change.
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Each call replaces both the adapter and the layout manager, so the list starts again from a
     * new layout manager.
     */
    @Override
    public void updateView(ArrayList<CheerLocationEntity> data) {
        mAdapter = new CheerListAdapter(getActivity(), data, mPresenter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Keeps the current adapter and hands it the new data. Before updateView has run, the call
     * does nothing.
     */
    @Override
    public void update(ArrayList<CheerLocationEntity> data) {
        if(mAdapter != null){
            mAdapter.updateData(data);
        }
    }

    @Override
    protected void onEvent(Object obj) {
        // Other event types are ignored.
        if(obj instanceof CheerLocationEvent){
            mPresenter.init(true);
        }
    }
}
