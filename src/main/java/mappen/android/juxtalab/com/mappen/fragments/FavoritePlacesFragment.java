/*
 * Shows the list of favourite places in a vertical RecyclerView backed by a
 * FavoritePlacesRecyclerViewAdapter that is given the presenter. The presenter is created in
 * onAttach, which runs before onActivityCreated builds the list, so it exists by the time initView
 * needs it. The four show callbacks do nothing, and refresh rebuilds the list from scratch.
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

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.fragments.adapters.FavoritePlacesRecyclerViewAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.FavoritePlacesFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.FavoritePlacesFragmentPresenter;

public class FavoritePlacesFragment extends JLFragment implements FavoritePlacesFragmentContract.View {

    private RecyclerView mRecyclerView;
    private FavoritePlacesRecyclerViewAdapter mAdapter;
    private FragmentInteractionListener mListener;
    private FavoritePlacesFragmentPresenter mPresenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host does not implement FragmentInteractionListener, mPresenter stays null and
        // the adapter receives null.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new FavoritePlacesFragmentPresenter(this,
                    mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_places, container, false);
    }

    /**
     * Needs the inflated view, so it can only run after onCreateView. Each call creates a new
     * layout manager and adapter.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.favorite_places_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new FavoritePlacesRecyclerViewAdapter(getActivity(), mPresenter);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showHome(String address) {

    }

    @Override
    public void showSchool(String address) {

    }

    @Override
    public void showWork(String address) {

    }

    @Override
    public void showGym(String address) {

    }

    /**
     * Replaces the adapter with a new instance through initView, so it must not be called before
     * the view exists.
     */
    public void refresh() {
        initView();
    }
}
