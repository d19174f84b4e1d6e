package mappen.android.juxtalab.com.mappen.util;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.ContactsResult;
import mappen.android.juxtalab.com.mappen.models.DeviceContact;
import mappen.android.juxtalab.com.mappen.models.Suggestion;
import mappen.android.juxtalab.com.mappen.models.request.SyncContactsRequest;
import mappen.android.juxtalab.com.mappen.models.response.SuggestionsResponse;

/**
 * Reads device contacts off the main thread, then uploads them from onPostExecute on the main
 * thread and stores returned suggestions as users.
 */
public class GetContacts extends AsyncTask<Void, Void, Void> {
    private ArrayList<DeviceContact> contacts;
    private Dialog mProgressDialog;
    private String mUserId;
    private String mKh;
    private ContactsResult result;

    /**
     * With no user id and key, the upload takes the call that omits them.
     */
    public GetContacts(Dialog progressDialog){
        mProgressDialog = progressDialog;
        mUserId = null;
        mKh = null;
    }

    public GetContacts(String userId, String kh){
        mProgressDialog = null;
        mUserId = userId;
        mKh = kh;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a background thread; the result field is read later in onPostExecute, which
        // AsyncTask runs after this returns.
        result = ContactsUtil.getContacts(ManagerFactory.getSharedContext().getAndroidContext());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        syncContacts(result);
    }

    private void syncContacts(final ContactsResult result) {
        final SyncContactsRequest syncContactsRequest = new SyncContactsRequest();
        // A value of 1 asks the server to include suggestions in the response.
        syncContactsRequest.returnSuggestions = 1;
        syncContactsRequest.deviceContacts = result.contacts;
        // Both values must be non-empty to use the call that carries them; either one empty falls
        // back to the anonymous call.
        if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mKh)) {
            ManagerFactory.getSharedContext().getNetworkApiManager().addDeviceContacts(mProgressDialog, mUserId, mKh, syncContactsRequest, new JLResponseManagerListener<SuggestionsResponse>() {
                @Override
                public void onResponse(SuggestionsResponse success) {
                    // Only this branch tolerates a null response; the else branch dereferences it
                    // directly.
                    if (success != null) {
                        Log.d("newNetworkCall", "addDeviceContacts Response:" + success.toString());
                        updateSyncContacts(success);
                    }
                    // Contacts read while running in the background skip the log; otherwise only a
                    // log line is written.
                    if (!result.runningBackground) {
                        Log.d("newNetworkCall", "post SyncContactEvent:");
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public SuggestionsResponse parseResponse(String jsonResponse) {
                    return MappenContextWrapper.readValue(jsonResponse, SuggestionsResponse.class);
                }
            });
        } else {
            ManagerFactory.getSharedContext().getNetworkApiManager().addDeviceContacts(mProgressDialog, syncContactsRequest, new JLResponseManagerListener<SuggestionsResponse>() {
                @Override
                public void onResponse(SuggestionsResponse success) {
                    Log.d("newNetworkCall", "addDeviceContacts Response:" + success.toString());
                    updateSyncContacts(success);
                    if (!result.runningBackground) {
                        Log.d("newNetworkCall", "post SyncContactEvent:");
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public SuggestionsResponse parseResponse(String jsonResponse) {
                    return MappenContextWrapper.readValue(jsonResponse, SuggestionsResponse.class);
                }
            });
        }

    }


    /**
     * Suggestions are converted one to one into User rows and inserted together; an empty list
     * inserts nothing.
     */
    private void updateSyncContacts(SuggestionsResponse success) {
        if(success.suggestions.size() > 0) {
            User users[] = new User[success.suggestions.size()];
            int i = 0;
            for(Suggestion suggestion : success.suggestions) {
                users[i] = new User(suggestion);
                i++;
            }
            ManagerFactory.getSharedContext().getUserManager().insertUsers(users);
        }
    }
}
