/*
 * Hands the ids of users added and removed on the friend swiper screen to the fragment interaction
 * listener under holder code 102. Both methods build the same Bundle and differ only in action
 * code, 20 for exitAndSave and 30 for checkOutMap. The listener can tell the two requests apart
 * only by that code.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import mappen.android.juxtalab.com.mappen.fragments.contrats.FriendSwiperFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class FriendSwiperFragmentPresenter implements FriendSwiperFragmentContract.Presenter {

    private Context mContext;
    private FragmentInteractionListener mListener;
    private FriendSwiperFragmentContract.View mView;

    public FriendSwiperFragmentPresenter(FriendSwiperFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        mContext = context;
        mListener = listener;
        mView = view;
    }

    /**
     * The arrays go in as given under "added_users" and "removed_users", and nothing is sent when
     * the listener is null.
     */
    @Override
    public void exitAndSave(String[] addedUsers, String[] removedUsers) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("added_users", addedUsers);
            bundle.putStringArray("removed_users", removedUsers);
            bundle.putInt("fragment_holder", 102);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void checkOutMap(String[] addedUsers, String[] removedUsers) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("added_users", addedUsers);
            bundle.putStringArray("removed_users", removedUsers);
            bundle.putInt("fragment_holder", 102);
            bundle.putInt("action_code", 30);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
