/*
 * Loads stored cheers on a background thread and fills each one's name, initials and small profile
 * picture from the sender's stored user. The list then goes to the view on the UI thread. The
 * cheer count is posted to the listener before the names are filled in. Clicking a cheer passes
 * the sender id to the listener. mContext must be an Activity because results are posted with
 * runOnUiThread.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.contrats.CheerListFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;

public class CheerListFragmentPresenter implements CheerListFragmentContract.Presenter {

    private Context mContext;
    private CheerListFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    public CheerListFragmentPresenter(Context context, CheerListFragmentContract.View view, FragmentInteractionListener listener) {
        mContext = context;
        mView = view;
        mListener = listener;
    }

    @Override
    public void init(final boolean update) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Copies into a new list, but the entities are the same objects and get their
                // display fields set in place below.
                final ArrayList<CheerLocationEntity> result = new ArrayList<>(ManagerFactory.getSharedContext().getCheerLocationManager().getCheers());
                updateToolbar(result.size());
                for (int i = 0; i < result.size(); i++) {
                    CheerLocationEntity entity = result.get(i);
                    User user = ManagerFactory.getSharedContext().getUserManager().getUser(entity.senderId, null);
                    // A cheer whose sender is not stored keeps the name, initials and profile it
                    // already had.
                    if (user != null) {
                        entity.name = user.name;
                        entity.initials = user.getInitials();
                        entity.profile = user.getUserProfileSmall();
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (update) {
                            mView.update(result);
                        } else {
                            mView.updateView(result);
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Posts to the UI thread because init calls this from its worker thread. The listener gets
     * holder 103, action code 238 and the count.
     */
    private void updateToolbar(final int count) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_holder", 103);
                    bundle.putInt("action_code", 238);
                    bundle.putInt("cheers_count", count);
                    mListener.onFragmentInteraction(bundle);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and sends the sender id under "sender_id" with action code 237.
     */
    @Override
    public void cheerClicked(String senderId) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 103);
            bundle.putInt("action_code", 237);
            bundle.putString("sender_id", senderId);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
