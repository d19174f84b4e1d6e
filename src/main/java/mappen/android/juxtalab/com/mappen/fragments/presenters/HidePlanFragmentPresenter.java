/*
 * Maps checkbox changes on the hide plan screen straight onto view calls, with no navigation or
 * network work.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;

import mappen.android.juxtalab.com.mappen.fragments.contrats.HidePlanFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class HidePlanFragmentPresenter implements HidePlanFragmentContract.Presenter {

    private Context mContext;
    private HidePlanFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    public HidePlanFragmentPresenter(Context context, HidePlanFragmentContract.View view, FragmentInteractionListener listener) {
        mContext = context;
        mView = view;
        mListener = listener;
    }

    /**
     * A checked friends box checks every user in the view and an unchecked one clears them all;
     * userCheck does the same for the one user id it is given.
     */
    @Override
    public void friendsCheck(boolean checked) {
        if (checked) {
            mView.checkAllUsers();
        } else {
            mView.unCheckAllUsers();
        }
    }

    @Override
    public void userCheck(boolean checked, String userId) {
        if (checked) {
            mView.checkUser(userId);
        } else {
            mView.unCheckUser(userId);
        }
    }
}
