/*
 * Presenter for the PIN-entry screen: it asks the server to resend a code, and checks an entered
 * PIN in one of two ways. When `user` is true the PIN is sent as a login password, and the reply's
 * user, token, users and events are stored locally. When `user` is false the phone/PIN pair goes
 * to the validate endpoint. Each outcome is reported to `mView` or handed on to `mListener` as a
 * `Bundle` with `fragment_holder` 2 and an `action_code`. `setPhone` must be called before a
 * successful validation for the forwarded `phone` value to be set.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.fragments.contrats.ValidatePinFragmentContact;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.AddPlanData;
import mappen.android.juxtalab.com.mappen.models.event.Event;
import mappen.android.juxtalab.com.mappen.models.request.LoginRequest;
import mappen.android.juxtalab.com.mappen.models.response.LoginResponse;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.models.response.ValidatePinResponse;
import mappen.android.juxtalab.com.mappen.util.GetContacts;

public class ValidatePinFragmentPresenter implements ValidatePinFragmentContact.Presenter {

    private ValidatePinFragmentContact.View mView;
    private FragmentInteractionListener mListener;
    private Context mContext;
    private String mPhone;

    public ValidatePinFragmentPresenter(ValidatePinFragmentContact.View view, FragmentInteractionListener listener, Context context) {
        mView = view;
        mListener = listener;
        mContext = context;
    }

    @Override
    public void resendClicked(String identifier) {
        // `phoneCheck` gets a null first argument and the identifier. Both outcomes re-enable the
        // resend button and differ only in the message text and the boolean flag (true on success,
        // false on error).
        ManagerFactory.getSharedContext().getNetworkApiManager().phoneCheck(null, identifier, new JLResponseManagerListener() {
            @Override
            public void onResponse(Object data) {
                mView.enableResendButton();
                mView.showNotificationMessage(mContext.getString(R.string.resend_message), true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mView.enableResendButton();
                mView.showNotificationMessage(mContext.getString(R.string.generic_error_msg), false);
            }

            @Override
            public Object parseResponse(String response) {
                // `onResponse` never reads the parsed `SimpleStatusResponse`, so any reply that
                // reaches it counts as a successful resend.
                return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
            }
        });
    }

    @Override
    public void backClicked() {
        // With no listener the back press does nothing; otherwise `action_code` 20 is sent under
        // holder 2.
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 2);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void validatePin(String code, final String phone, final boolean user) {
        // The `user` flag picks the request: true sends phone and code as login credentials with
        // the stored country code; false uses the `validatePin` endpoint.
        if (user) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.password = code;
            loginRequest.identifier = phone;
            loginRequest.countryCode = ManagerFactory.getSharedContext().getDataManager().getCountryCode();
            ManagerFactory.getSharedContext().getNetworkApiManager().login(loginRequest, new JLResponseManagerListener<LoginResponse>() {
                @Override
                public void onResponse(LoginResponse success) {
                    // A null parsed response skips all storage and navigation, and no message is
                    // shown to the user.
                    if (success != null) {
                        // The contacts task is started before anything is stored, using the
                        // reply's user id and token value.
                        new GetContacts(success.user.userId, success.token.value).execute();
                        //insert user data.
                        ManagerFactory.getSharedContext().getDataManager().storeCurrentUser(success.user);
                        ManagerFactory.getSharedContext().getDataManager().setCurrentUserToken(success.token.value);
                        // The current user and token are stored and the session is marked logged
                        // in before the user lists are inserted.
                        ManagerFactory.getSharedContext().getDataManager().login();
                        ManagerFactory.getSharedContext().getUserManager().insertUsers(success.users);
                        ManagerFactory.getSharedContext().getUserManager().insertUser(success.user);
                        // The array is sized to the event count, or 0 when `events` is null. For
                        // example, 3 events produce a 3-slot array filled at indices 0–2 and
                        // inserted in one call.
                        EventEntity[] temp = new EventEntity[success.events != null ? success.events.length : 0];
                        if (success.events != null && success.events.length > 0) {
                            int it = 0;
                            for (Event s : success.events) {
                                EventEntity event = s.toEventEntity();
                                // This runs before the batch insert below, so each event is
                                // checked against the plans already stored, not against this
                                // login's events.
                                updateEventUpdate(s.eventId);
                                temp[it] = event;
                                it++;
                            }
                            ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlanList(temp);
                        }
                        // Only this branch forwards the whole `LoginResponse` as `user_data`; the
                        // PIN branch passes null.
                        passValidation(success.user.userId, success.token.value, user, success);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // `handleErrorPIN` later rewrites `error.message` to a localized text and
                    // shows it again, after the PIN is cleared and the view restarted.
                    mView.showNotificationMessage(error.message, false);
                    mView.clearPin();
                    mView.startOver();
                    handleErrorPIN(error);
                    mView.hideKeyBoard();
                }

                @Override
                public LoginResponse parseResponse(String response) {
                    return MappenContextWrapper.readValue(response, LoginResponse.class);
                }
            });
        } else {
            // The PIN branch stores nothing locally; it only forwards the `kh` value and user id
            // returned by the server.
            ManagerFactory.getSharedContext().getNetworkApiManager().validatePin(null, code, phone, new
                    JLResponseManagerListener<ValidatePinResponse>() {
                        @Override
                        public void onResponse(ValidatePinResponse success) {
                            // The PIN field is cleared before navigation, and the contacts fetch
                            // starts after `passValidation` has notified the listener.
                            mView.clearPin();
                            Log.d("ValidatePin", "success:" + success.userId);
                            passValidation(success.kh, success.userId, user, null);
                            new GetContacts(success.userId, success.kh).execute();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mView.showNotificationMessage(error.message, false);
                            mView.clearPin();
                            mView.startOver();
                            handleErrorPIN(error);
                            mView.hideKeyBoard();
                        }

                        @Override
                        public ValidatePinResponse parseResponse(String response) {
                            return MappenContextWrapper.readValue(response, ValidatePinResponse.class);
                        }
                    });
        }
    }

    /**
     * An event-update entry is added only when no plan with this id is stored yet.
     */
    private void updateEventUpdate(String eventID) {
        if (ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(eventID) == null) {
            ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventID);
        }
    }

    /**
     * Does nothing without a listener. `phone` is `mPhone`, set only through `setPhone`;
     * `user_data` is serialized and may be null.
     */
    private void passValidation(String kh, String userID, boolean user, LoginResponse data) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 2);
            bundle.putInt("action_code", 22);
            bundle.putString("kh_code", kh);
            bundle.putString("user_id_code", userID);
            bundle.putString("phone", mPhone);
            bundle.putBoolean("user", user);
            bundle.putSerializable("user_data", data);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * A message containing the `not_match` text becomes `invalid_pin`; any other message becomes
     * the generic error. A null error or message leaves it unchanged and shows nothing.
     */
    private void handleErrorPIN(VolleyError error) {
        if (error != null && error.message != null) {
            if (error.message.contains(mContext.getString(R.string.not_match))) {
                error.message = mContext.getString(R.string.invalid_pin);
            } else {
                error.message = mContext.getString(R.string.generic_error_msg);
            }
            mView.showNotificationMessage(error.message, false);
        }

    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * Builds an adapter list: one header row (empty strings, `popular_plans` title, 0) only when
     * the array is non-empty, then one row per phrase. For example, 2 phrases give 3 entries, and
     * null gives an empty list.
     */
    private ArrayList<AddPlanData> generatePopularData(LoginResponse loginResponse) {

        ArrayList<AddPlanData> data = new ArrayList<>();

        if (loginResponse.phrases.popular != null) {
            if (loginResponse.phrases.popular.length > 0)
                //add header
                data.add(new AddPlanData("",
                        "",
                        mContext.getString(R.string.popular_plans),
                        0
                ));
            for (int i = 0; i < loginResponse.phrases.popular.length; i++) {
                data.add(new AddPlanData(loginResponse.phrases.popular[i]));
            }
        }

        return data;
    }

    /**
     * Same layout as the popular list, but over `recent` with the `recent` header. An empty array
     * adds neither a header nor any rows.
     */
    private ArrayList<AddPlanData> generateRecentData(LoginResponse loginResponse) {
        ArrayList<AddPlanData> data = new ArrayList<>();
        if (loginResponse.recent != null) {
            if (loginResponse.recent.length > 0)
                //add header
                data.add(new AddPlanData("",
                        "",
                        mContext.getString(R.string.recent),
                        0
                ));
            for (int i = 0; i < loginResponse.recent.length; i++) {
                data.add(new AddPlanData(loginResponse.recent[i]));
            }
        }
        return data;
    }

}
