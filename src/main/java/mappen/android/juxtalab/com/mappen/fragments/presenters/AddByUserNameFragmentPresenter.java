/*
 * Searches for one user by username over the network and tells the view which of three outcomes to
 * show: no match, the signed-in user's own account, or another user. Adding a found user is not
 * done here. The click is passed up as a Bundle through the FragmentInteractionListener for the
 * host activity to act on. The presenter keeps no search state between calls.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddByUserNameContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.request.UsernameSearchRequest;
import mappen.android.juxtalab.com.mappen.models.response.UsernameSearchResponse;

public class AddByUserNameFragmentPresenter implements AddByUserNameContract.Presenter {

    private Context mContext;
    private AddByUserNameContract.View mView;
    private FragmentInteractionListener mListener;

    @Override
    public void imageClicked() {

    }

    public AddByUserNameFragmentPresenter(AddByUserNameContract.View view, FragmentInteractionListener listener, Context context) {
        mContext = context;
        mListener = listener;
        mView = view;
    }

    @Override
    public void searchClicked(String text) {
        UsernameSearchRequest request = new UsernameSearchRequest();
        request.username = text;

        // The raw response string is mapped to UsernameSearchResponse by
        // MappenContextWrapper.readValue inside parseResponse. onResponse then sees the typed
        // object.
        ManagerFactory.getSharedContext().getNetworkApiManager()
                .searchByUsername(null, request, new JLResponseManagerListener<UsernameSearchResponse>() {
            @Override
            public void onResponse(UsernameSearchResponse data) {
                // A null response, or one without a user, counts as no result.
                if (data == null || data.user == null) {
                    mView.showNoResultView();
                } else {
                    // The self check needs a non-null userId. A match on the signed-in user's id
                    // goes to showSelfView rather than showResultView, so that user is never
                    // offered as a result.
                    if (data.user.userId != null && data.user.userId.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
                        mView.showSelfView();
                    } else {
                        mView.showResultView(data.user);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public UsernameSearchResponse parseResponse(String responseString) {
                Log.d("testHe", "UsernameSearchResponse :" + responseString);
                return MappenContextWrapper.readValue(responseString, UsernameSearchResponse.class);
            }
        });
    }

    @Override
    public void addClicked(User user) {
        // Without a listener the click is dropped. Holder 7 and action code 28 tell the host what
        // happened, and the user travels as a Serializable under "user".
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 7);
            bundle.putInt("action_code", 28);

            bundle.putSerializable("user", user);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
