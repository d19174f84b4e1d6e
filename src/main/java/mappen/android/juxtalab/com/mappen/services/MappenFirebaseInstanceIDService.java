/*
 * Keeps the server's push token current. On a Firebase token refresh, or when updateFCM is called,
 * it reads the instance token and posts it in a notification settings request. The post is made
 * only while a current user id is stored, so a token refreshed with no user signed in is not sent
 * by that call. Replies are parsed into a status response and logged, and errors are dropped.
 */
package mappen.android.juxtalab.com.mappen.services;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.models.request.NotificationSettingsRequest;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;

public class MappenFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Firebase's getToken returns null if no token has been generated yet, and that value is
        // passed on unchanged.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(this.getClass().getName(), "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    public static void sendRegistrationToServer(String token) {
        // The request is skipped when the current user id is empty or null, since
        // TextUtils.isEmpty treats both the same.
        if(!TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId())) {
            // Badge, sound and alert keep their "1" defaults; only the token is set.
            NotificationSettingsRequest request = new NotificationSettingsRequest();
            request.pushToken = token;
            ManagerFactory.getSharedContext().getNetworkApiManager().updateNotificationSettings(request, new JLResponseManagerListener<SimpleStatusResponse>() {
                @Override
                public void onResponse(SimpleStatusResponse data) {
                    Log.d("newNetworkCall", "updateNotificationSettings Response:"+data.status);
                }

                // A failed post is not retried here, so the server keeps whatever token it had
                // until another send succeeds.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //Do nothing
                }

                @Override
                public SimpleStatusResponse parseResponse(String data) {
                    // Turns the raw body into the status reply that is handed to onResponse.
                    return MappenContextWrapper.readValue(data, SimpleStatusResponse.class);
                }
            });
        }
    }

    /**
     * Lets other code resend the token Firebase currently holds without waiting for a refresh,
     * subject to the same user id check.
     */
    public static void updateFCM() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }
}
