/*
 * Shows a search screen for finding one user by user name: a text field, a tinted search icon and
 * a vertical list whose adapter is switched between modes. The fragment holds no search logic.
 * Enter in the field or a tap on the icon hands the current text to the presenter, and outcomes
 * come back through the three show methods this class implements for the contract. The presenter
 * is built in onAttach, so it exists before onActivityCreated wires the views that call it.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AddByUserNameRecyclerViewAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddByUserNameContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.AddByUserNameFragmentPresenter;

public class AddByUserNameFragment extends JLFragment implements AddByUserNameContract.View{

    private JLEditText mEditText;
    private ImageView mSearchIcon;
    private RecyclerView mRecyclerView;
    private AddByUserNameFragmentPresenter mPresenter;
    private AddByUserNameRecyclerViewAdapter mAdapter;
    private FragmentInteractionListener mListener;

    /**
     * Views can only be looked up once the layout from onCreateView exists, so initView runs here.
     * A "user_name" argument then prefills the field without starting a search, because nothing
     * here listens for text changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if(getArguments()!= null){
            String userName = getArguments().getString("user_name");
            mEditText.setText(userName);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof FragmentInteractionListener){
            mListener = (FragmentInteractionListener)activity;
            mPresenter = new AddByUserNameFragmentPresenter(this, mListener, activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_by_username, container, false);
    }

    private void initView() {
        mSearchIcon = (ImageView) getView().findViewById(R.id.add_by_username_search_icon);
        // Tints the icon's drawable search gray; SRC_ATOP keeps the drawable's shape and replaces
        // only its colors.
        mSearchIcon.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.search_gray), PorterDuff.Mode.SRC_ATOP);
        mEditText = (JLEditText)getView().findViewById(R.id.add_by_username_search_editText);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mPresenter.searchClicked(mEditText.getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });
        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.searchClicked(mEditText.getText().toString());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView)getView().findViewById(R.id.add_by_username_recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter needs the signed-in user's record, which is fetched from the shared data
        // manager by the current user id.
        User user = ManagerFactory.getSharedContext().getDataManager().getUserById(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
        mAdapter = new AddByUserNameRecyclerViewAdapter(getActivity(), mPresenter, user);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows only a toast; the adapter keeps whatever mode it was in.
     */
    @Override
    public void showNoResultView() {
        Toast.makeText(getActivity(), "NO Result", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSelfView() {
        // Mode changes are skipped when initView has not yet created the adapter, but the toast
        // below is shown either way.
        if(mAdapter != null){
            mAdapter.setMode(AddByUserNameRecyclerViewAdapter.Mode.SELF);
        }
        Toast.makeText(getActivity(), getString(R.string.good_try), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showResultView(User user) {
        // The mode is set before the user is handed over. With no adapter yet, the call does
        // nothing.
        if(mAdapter != null){
            mAdapter.setMode(AddByUserNameRecyclerViewAdapter.Mode.WITH_RESULT);
            mAdapter.setUser(user);
        }
    }
}
