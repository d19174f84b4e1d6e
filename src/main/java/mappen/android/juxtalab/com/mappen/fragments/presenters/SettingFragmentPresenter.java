/*
 * Handles the account actions on the settings screen, sending logout and deactivation requests
 * through the shared network manager. Both requests report success to the
 * FragmentInteractionListener with holder 10 and action code 214, so the receiver handles either
 * outcome the same way. Logout forwards on any parsed response. Deactivation forwards only when
 * the returned status matches the adios string resource.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.SettingFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;

public class SettingFragmentPresenter implements SettingFragmentContract.Presenter {
    private SettingFragmentContract.View mView;
    private FragmentInteractionListener mListener;
    private Context mContext;

    public SettingFragmentPresenter(SettingFragmentContract.View view, FragmentInteractionListener listener, Context context){
        mView = view;
        mListener = listener;
        mContext = context;
    }

    @Override
    public void linkInstagramClicked() {
        //TODO impliment this
    }

    @Override
    public void feedbackClicked() {
        //TODO impliment this
    }

    @Override
    public void logoutClicked() {
        ManagerFactory.getSharedContext().getNetworkApiManager().logout(new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                // Success is taken from a parsed response arriving at all; its status field is not
                // checked.
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_holder", 10);
                    bundle.putInt("action_code", 214);
                    mListener.onFragmentInteraction(bundle);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String response) {
                // Converts the raw body into a SimpleStatusResponse through MappenContextWrapper
                // before onResponse runs.
                return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
            }
        });
    }

    @Override
    public void deactivateAccountClicked() {
        ManagerFactory.getSharedContext().getNetworkApiManager().deactivateAccount(null, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                // The status is compared with the text of R.string.adios read from the context;
                // any other status sends nothing to the listener.
                if (mListener != null && data.status.equals(mContext.getString(R.string.adios))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_holder", 10);
                    bundle.putInt("action_code", 214);
                    mListener.onFragmentInteraction(bundle);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String response) {
                // Same parsing as for logout, so both handlers read the status field from a
                // SimpleStatusResponse.
                return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
            }
        });
    }

}
