/*
 * Registers a new user from a typed name plus a phone and kh value that were set beforehand.
 * finishButtonClicked builds a UserCreateRequest and sends it. On success it stores the user, the
 * token and the login state, tells the listener with holder 4 and action 205, then fetches
 * possible contacts from the server and saves them on a background thread. Registration errors are
 * shown on the view; errors from the contact fetch are ignored.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterNameFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.request.UserCreateRequest;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.models.response.UserCreateResponse;

public class EnterNameFragmentPresenter implements EnterNameFragmentContract.Presenter {

    private Context mContext;
    private EnterNameFragmentContract.View mView;
    private FragmentInteractionListener mListener;

    /**
     * mPhone and mKh stay null until setPhone and setKh are called. generateUserCreateRequest
     * copies whatever they hold when finishButtonClicked runs.
     */
    private String mPhone;
    private String mKh ;
    public EnterNameFragmentPresenter(EnterNameFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        this.mView = view;
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * The name goes into the request unchecked.
     */
    @Override
    public void finishButtonClicked(String name) {
        final UserCreateRequest userCreateRequest = generateUserCreateRequest(name);
        ManagerFactory.getSharedContext().getNetworkApiManager().userCreate(null, userCreateRequest, new JLResponseManagerListener<UserCreateResponse>() {
            @Override
            public void onResponse(UserCreateResponse data) {
                // The user, token, login state and user record are all saved before the listener
                // receives action 205 and before the contact request is sent.
                ManagerFactory.getSharedContext().getDataManager().storeCurrentUser(data.user);
                ManagerFactory.getSharedContext().getDataManager().setCurrentUserToken(data.token.value);
                ManagerFactory.getSharedContext().getDataManager().login();
                ManagerFactory.getSharedContext().getUserManager().insertUser(data.user);
                finishCreateUser(data);
                updatePossibleContact();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("finishButtonClicked", "error:" + error);
                // When the error has no message text, error.toString() is shown instead, so the
                // notification never comes out blank.
                if (TextUtils.isEmpty(error.message)) {
                    mView.showNotificationMessage(error.toString(), false);
                } else {
                    mView.showNotificationMessage(error.message, false);
                }
            }

            @Override
            public UserCreateResponse parseResponse(String response) {
                Log.d("finishButtonClicked", "response received");
                return MappenContextWrapper.readValue(response, UserCreateResponse.class);
            }
        });
    }

    private void finishCreateUser(UserCreateResponse data) {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 4);
            bundle.putInt("action_code", 205);
            bundle.putSerializable("user_data", data);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void backClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 4);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    public void setKh(String kh) {
        this.mKh = kh;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    /**
     * Every field except phone, name and kh is sent as an empty string, apart from hasIg, which is
     * sent as "0".
     */
    private UserCreateRequest generateUserCreateRequest(String name) {
        UserCreateRequest userCreateRequest = new UserCreateRequest();
        userCreateRequest.phone = this.mPhone;
        userCreateRequest.birthday = "";
        userCreateRequest.name = name;
        userCreateRequest.password = "";
        userCreateRequest.accessToken = "";
        userCreateRequest.hasIg = "0";
        userCreateRequest.status = "";
        userCreateRequest.kh = this.mKh;
        return userCreateRequest;
    }

    private void updatePossibleContact() {
        // Failures here are dropped silently; by this point the user is already created and the
        // listener has already been told.
        ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, false, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(final GetPossibleContactsResponse data) {
                updateContacts(data);

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public GetPossibleContactsResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, GetPossibleContactsResponse.class);
            }
        });
    }


    /**
     * A null response or a null contact list ends here without starting a thread. Otherwise each
     * contact is inserted or updated in turn off the calling thread, so the network callback
     * returns at once.
     */
    private void updateContacts(final GetPossibleContactsResponse data) {
        if (data == null || data.contacts == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < data.contacts.size(); i++) {
                    ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(data.contacts.get(i));
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
