/*
 * Builds and sends this app's HTTP requests, mostly JSON POSTs to paths under
 * APIKeys.API.BASE_URL, and reports each result through a JLResponseManagerListener. Every public
 * request method first checks JLNetworkStack.isConnected() and, when offline, calls returnError so
 * the listener gets a synthetic VolleyError instead of a network call. When online, a method fills
 * a JSONObject with its own fields, either by hand or from a request model through gson. It then
 * usually passes the object through getDefaultInput, which adds the shared identity fields.
 * Finally it hands the body to mNetwork with a JSON Content-Type header, using the Dialog overload
 * when a dialog is given. The mNetwork field exists only after onAndroidContextChange has run at
 * least once, so that call must come before any request.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import com.pelvonix.android.jottmessenger.constants.APIKeys;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.JLNetworkStack;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.MiscUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.application.MappenApplication;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.request.FeedbackRequest;
import mappen.android.juxtalab.com.mappen.models.request.LoginRequest;
import mappen.android.juxtalab.com.mappen.models.request.NotificationSettingsRequest;
import mappen.android.juxtalab.com.mappen.models.request.SyncContactsRequest;
import mappen.android.juxtalab.com.mappen.models.request.UserCreateRequest;
import mappen.android.juxtalab.com.mappen.models.request.UserUpdateRequest;
import mappen.android.juxtalab.com.mappen.models.request.UsernameSearchRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link NetworkApiManager}
 */
public class NetworkManagerImpl extends MappenContextWrapper implements NetworkApiManager {


    /**
     * Volley-based stack that every request goes through; it is null until onAndroidContextChange
     * creates it and is replaced each time the Android context changes.
     */
    private JLNetworkStack mNetwork;

    /**
     * Does not create mNetwork; requests work only after the first onAndroidContextChange call.
     */
    public NetworkManagerImpl(MappenContext context) {
        super(context);

    }

    /**
     * Rebuilds the network stack against the new Android context after the superclass has handled
     * the change, so later requests use the current context.
     */
    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mNetwork = new JLNetworkStack(getAndroidContext());
    }

    /**
     * Reports an offline or invalid-argument case by handing the listener a VolleyError wrapping a
     * NetworkResponse with status 4210. The body is the localized network-error message as bytes,
     * headers are null, notModified is false and the network time is 0. If the listener is null,
     * nothing happens at all, and that includes leaving the dialog open.
     */
    private void returnError(Dialog dialog, JLResponseManagerListener listener) {
        if (listener != null) {
            NetworkResponse response = new NetworkResponse(4210, MappenApplication.getAppContext().getString(R.string.msg_network_error).getBytes(), null, false, 0);
            // Dismisses the dialog before notifying the listener, so the error callback never runs
            // with the progress dialog still showing.
            if(dialog != null){
                dialog.dismiss();
            }
            VolleyError error = new VolleyError(response);
            listener.onErrorResponse(error);
        }
    }

    /**
     * Adds the shared identity fields to postData in place and returns that same object, so any
     * caller that ignores the return value still sees them. It reads the current user id and token
     * from the shared context's data manager rather than from this instance, which is why it can
     * be static. It writes userId, deviceId, token and v, overwriting earlier values under those
     * keys. A caller that wants its own userId or token must put it after this call.
     */
    public static JSONObject getDefaultInput(JSONObject postData) {
        try {
            String deviceId;
            String token;
            JSONObject defaultData = postData;

            deviceId = MiscUtil.getDeviceId();
            // The fallback token is the device id, so for a user with no stored token, token and
            // deviceId carry the same value.
            token = MiscUtil.getDeviceId();

            // An empty or null current user id is sent as the string "0"; logout relies on this
            // same "0" value to mean no signed-in user.
            defaultData.put("userId", TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId()) ? "0" : ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
            defaultData.put("deviceId", deviceId);
            // A stored user token takes priority; only when it is empty does the device id go out
            // as the token.
            defaultData.put("token", TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken()) ? token : ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken());
            defaultData.put("v", MiscUtil.getAndroidAppVersionName());

            return defaultData;
        } catch (JSONException e) {
            return postData;
        }
    }


    /**
     * Serializes the settings model through gson into the body, adds the defaults and posts it
     * without a dialog, with the flag false.
     */
    @Override
    public void updateNotificationSettings(NotificationSettingsRequest notificationSettingsRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/updateNotificationSettings";
            JSONObject postData = new JSONObject();
            try {
                // If the gson output cannot be parsed, postData stays the empty object created
                // above, so only the default fields are sent.
                postData = new JSONObject(gson.toJson(notificationSettingsRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " updateNotificationSettings");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");

            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
        }
    }


    /**
     * Posts the serialized UserCreateRequest plus defaults to user/create with the flag true,
     * showing the dialog only when one is given.
     */
    @Override
    public void userCreate(Dialog dialog, UserCreateRequest userCreateRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/create";
            JSONObject postData = new JSONObject();
            try {
                postData = new JSONObject(gson.toJson(userCreateRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Sends pin and key for validation, always with the country code "US", plus the default
     * identity fields.
     */
    @Override
    public void validatePin(Dialog dialog, String pin, String key, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/validatePin";
            JSONObject d = new JSONObject();
            try {
                d.put("pin", pin);
                d.put("key", key);
                d.put("countryCode", "US");
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject postData = getDefaultInput(d);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Sends the formatted phone number with a fixed "US" country code and the defaults to
     * user/phoneCheck, with the flag false.
     */
    @Override
    public void phoneCheck(Dialog dialog, String formattedPhoneNumber, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            String urlStr = APIKeys.API.BASE_URL + "user/phoneCheck";
            final JSONObject postData = new JSONObject();
            try {
                postData.put("phone", formattedPhoneNumber);
                postData.put("countryCode", "US");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getDefaultInput returns the same object it was given, so d and postData refer to one
            // JSONObject here.
            JSONObject d = getDefaultInput(postData);
            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, d, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, d, map, false, listener);
            }
        }
    }

    /**
     * Shares a placemark, serialized through gson under the key "placemark", along with the
     * device's battery and network state and the defaults. The body is posted to location/share
     * without a dialog.
     */
    @Override
    public void locationShare(PlaceMark placeMark, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            String urlStr = APIKeys.API.BASE_URL + "location/share";
            JSONObject d = new JSONObject();
            try {
                d.put("placemark", new JSONObject(gson.toJson(placeMark)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is ignored here because getBatteryWifiStatus writes into d itself.
            getBatteryWifiStatus(d);
            JSONObject postData = getDefaultInput(d);
            Log.d("newNetworkCall", urlStr);

            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
        }
    }

    /**
     * Sends a cheer for the user with the given id at a placemark, adding battery and Wi-Fi status
     * and the defaults before posting to location/cheer.
     */
    @Override
    public void locationCheer(String id, PlaceMark placeMark, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            String urlStr = APIKeys.API.BASE_URL + "location/cheer";
            JSONObject d = new JSONObject();
            try {
                d.put("placemark", new JSONObject(gson.toJson(placeMark)));
                d.put("forUserId", id);
                // The setting key joins the latitude, longitude and user id as strings; for
                // example lat 1.5, lon 2.0 and id "7" give "1.52.07". Whatever that lookup
                // returns, push is written as 1.
                if(TextUtils.isEmpty(getDataManager().getSetting(Double.toString(placeMark.lat) + Double.toString(placeMark.lon) + id))){
                    d.put("push", 1);
                }else{
                    d.put("push", 1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject p = getBatteryWifiStatus(d);
            JSONObject postData = getDefaultInput(p);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
        }
    }
    /**
     * Withdraws a cheer identified by cheerId for the given user, including battery and Wi-Fi
     * status, by posting to location/uncheer.
     */
    @Override
    public void locationUnCheer(String id, String cheerId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            String urlStr = APIKeys.API.BASE_URL + "location/uncheer";
            JSONObject d = new JSONObject();
            try {
                d.put("cheerId", cheerId);
                d.put("forUserId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject p = getBatteryWifiStatus(d);
            JSONObject postData = getDefaultInput(p);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
        }
    }
    /**
     * Asks the server for the given user's location by posting only forUserId and the defaults,
     * with no battery or Wi-Fi fields.
     */
    @Override
    public void locationRequest(String userId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            String urlStr = APIKeys.API.BASE_URL + "location/request";
            JSONObject p = new JSONObject();
            try {
                p.put("forUserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject postData = getDefaultInput(p);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
        }
    }

    /**
     * Writes battery and connectivity details into d and returns that same object. The method
     * reads the last sticky ACTION_BATTERY_CHANGED intent, since registerReceiver with a null
     * receiver returns it without registering anything. It needs an active network, which every
     * caller has already checked through isConnected.
     */
    private JSONObject getBatteryWifiStatus(JSONObject d) {
        JSONObject p = d;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getAndroidContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Battery level as a fraction of the scale; for example, level 45 on a scale of 100 gives
        // 0.45, not 45.
        float batteryPct = level / (float) scale;

        ConnectivityManager cm = (ConnectivityManager) getAndroidContext().getSystemService(getAndroidContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // wifiOn is true only when the active network's type is Wi-Fi; mobile data or any other
        // type gives false.
        boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        try {
            // batteryState is written only for the charging and full statuses; discharging or
            // unknown states leave the key absent rather than sending a value.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                p.put("batteryState", "charging");
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                p.put("batteryState", "full");
            }
            p.put("batteryLevel", batteryPct);
            p.put("wifiOn", isWiFi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Fetches country information with a GET to a fixed external URL, sending no default fields
     * and no headers.
     */
    @Override
    public void getCountryCode(JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            final String urlStr = "http://ip-api.com/json";
            // Cancels any pending request tagged with this URL before issuing a new one, so an
            // older lookup cannot answer after a newer one.
            cancelCall(urlStr);
            JSONObject postData = new JSONObject();
            mNetwork.getJson(urlStr, postData, listener, null);
        }
    }

    /**
     * Checks whether a username is available. Any in-flight check for the same URL is cancelled
     * first, so fast typing leaves only the latest request pending.
     */
    @Override
    public void userNameCheck(Dialog dialog, String username, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/usernameCheck";
            cancelCall(urlStr);
            JSONObject postData = new JSONObject();
            // Defaults are added before the username here; the order does not matter because the
            // keys do not overlap.
            postData = getDefaultInput(postData);
            try {
                postData.put("username", username);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");

            Log.d("newNetworkCall", urlStr);
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Posts the request's own JSON data, with the defaults added to that object, to user/update
     * with the flag true. The dialog overload is used only when a dialog is present.
     */
    @Override
    public void userUpdate(Dialog dialog, UserUpdateRequest userUpdateRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/update";
            JSONObject postData = new JSONObject();
            // The JSONObject created on the line above is replaced by the object returned from
            // getData with the defaults added.
            postData = getDefaultInput(userUpdateRequest.getData());
            Log.d("newNetworkCall", urlStr + " userUpdate");

            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Sends a contact request for userId to user/addContact. An empty or null userId is reported
     * to the listener through the same network-error path as being offline, and no request is
     * made.
     */
    @Override
    public void addContact(Dialog dialog, String userId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || TextUtils.isEmpty(userId)) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/addContact";
            JSONObject postData = new JSONObject();
            try {
                postData.put("contactUserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " ignoreSuggestion");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");

            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }
    /**
     * Ignores the contact request from userId by posting contactUserId and the defaults. An empty
     * userId fails through returnError without any network call.
     */
    @Override
    public void ignoreRequest(Dialog dialog, String userId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || TextUtils.isEmpty(userId)) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/ignoreContactRequest";
            JSONObject postData = new JSONObject();
            try {
                postData.put("contactUserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " ignoreSuggestion");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");

            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }
    /**
     * Reports that userId was invited by posting contactUserId and the defaults to user/invited.
     * An empty userId fails locally through returnError.
     */
    @Override
    public void invited(Dialog dialog, String userId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || TextUtils.isEmpty(userId)) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/invited";
            JSONObject postData = new JSONObject();
            try {
                postData.put("contactUserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " ignoreSuggestion");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");

            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Removes userId from contacts, with no dialog and the flag true. An empty userId goes to
     * returnError with a null dialog.
     */
    @Override
    public void removeContact(String userId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || TextUtils.isEmpty(userId)) {
            returnError(null, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/removeContact";
            JSONObject postData = new JSONObject();
            try {
                postData.put("contactUserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " ignoreSuggestion");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
        }
    }

    /**
     * Requests suggested contacts; sortMe is set to 1 only for the friends swiper, and otherwise
     * the key is absent.
     */
    @Override
    public void possibleContacts(Dialog dialog, boolean isFriendsSwiper, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/possibleContacts";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            if (isFriendsSwiper) {
                try {
                    postData.put("sortMe", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Posts the serialized LoginRequest plus the defaults to user/login with the flag true. Before
     * login the defaults usually carry userId "0" and the device id as token.
     */
    @Override
    public void login(LoginRequest loginRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/login";
            JSONObject postData = new JSONObject();
            try {

                postData = new JSONObject(gson.toJson(loginRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
        }
    }

    /**
     * Uploads the device's contacts from the SyncContactsRequest along with the defaults. It
     * always uses the dialog-taking overload, passing the dialog through as given.
     */
    @Override
    public void addDeviceContacts(Dialog dialog, SyncContactsRequest syncContactsRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/addDeviceContacts";
            JSONObject postData = new JSONObject();
            try {
                postData = new JSONObject(gson.toJson(syncContactsRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " addDeviceContacts");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
        }
    }



    /**
     * Sends user feedback serialized from FeedbackRequest plus the defaults to user/feedback with
     * the flag true.
     */
    @Override
    public void shareFeedback(Dialog dialog, FeedbackRequest feedbackRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/feedback";
            JSONObject postData = new JSONObject();
            try {
                postData = new JSONObject(gson.toJson(feedbackRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            Log.d("newNetworkCall", urlStr);
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Deactivates the current account; the body holds only the default identity fields, which tell
     * the server which user.
     */
    @Override
    public void deactivateAccount(Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/deactivate";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Sends the given access token, plus the defaults, to user/igAuth with the flag false.
     */
    @Override
    public void igAuth(Dialog dialog, String accessToken, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/igAuth";
            JSONObject postData = new JSONObject();
            try {
                postData.put("accessToken", accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr);
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog == null) {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Variant of addDeviceContacts for an explicit user: the given userId and token are put after
     * getDefaultInput so they overwrite the default values, and countryCode is fixed to "US".
     */
    @Override
    public void addDeviceContacts(Dialog dialog, String userId, String token, SyncContactsRequest syncContactsRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/addDeviceContacts";
            JSONObject postData = new JSONObject();
            // All steps share one try block, so if the gson output fails to parse, the empty
            // object is sent with no default, userId, token or countryCode fields.
            try {
                postData = new JSONObject(gson.toJson(syncContactsRequest));
                postData = getDefaultInput(postData);
                postData.put("userId", userId);
                postData.put("token", token);
                postData.put("countryCode", "US");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("newNetworkCall", urlStr + " addDeviceContacts");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
        }
    }


    /**
     * Looks up users from the serialized UsernameSearchRequest plus the defaults. It always goes
     * through the dialog overload with the flag true.
     */
    @Override
    public void searchByUsername(Dialog dialog, UsernameSearchRequest usernameSearchRequest, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/byUsername";
            JSONObject postData = new JSONObject();
            try {
                postData = new JSONObject(gson.toJson(usernameSearchRequest));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " ignoreSuggestion");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
        }
    }

    /**
     * Logs out the current user. When no user is signed in, meaning the stored id equals "0", the
     * listener gets the network error and no request is sent.
     */
    @Override
    public void logout(JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || getDataManager().getCurrentUserId().equals("0")) {
            returnError(null, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/logout";
            JSONObject postData = new JSONObject();

            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " logout");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
        }
    }

    /**
     * Fetches a contact's data by contactId. eventId is included only when non-empty, and an empty
     * userId fails locally through returnError.
     */
    @Override
    public void getUserData(Dialog dialog, String userId, String eventId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected() || TextUtils.isEmpty(userId)) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/contact";
            JSONObject postData = new JSONObject();
            try {
                postData.put("contactId", userId);
                if(!TextUtils.isEmpty(eventId)){
                    postData.put("eventId", eventId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);

            Log.d("newNetworkCall", urlStr + " get User contact");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Turns on ghost mode for the given number of seconds. The value is sent as a string from
     * Double.toString, so 3600 becomes "3600.0".
     */
    @Override
    public void locationGhost(Dialog dialog, double interval, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "location/ghostMode";
            JSONObject postData = new JSONObject();
            try {
                postData.put("vanishSeconds", Double.toString(interval));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);
            Log.d("newNetworkCall", urlStr + " locationGhost");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }


    /**
     * Reports an app resume to location/onResume together with whether any location provider is
     * enabled on the device.
     */
    @Override
    public void locationOnResume(Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "location/onResume";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                // gps is 1 when the allowed-providers setting is a non-empty list and 0 when it is
                // empty or null.
                String locationProviders = Settings.Secure.getString(getAndroidContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (TextUtils.isEmpty(locationProviders)) {
                    postData.put("gps", 0);
                } else {
                    postData.put("gps", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " locationOnResume");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Creates an event from the given fields. userIds and hideFromUsersIds must be non-null
     * because Arrays.asList is called on both without a check. A time of -1 means no start time,
     * and placeMark and parentEventId are optional.
     */
    @Override
    public void eventCreate(Dialog dialog, String[] userIds, String[] hideFromUsersIds, boolean hidden, String name, PlaceMark placeMark, long time, String parentEventId, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/create";
            JSONObject postData = new JSONObject();
            try {
                postData.put("name", name);
                if (placeMark != null) {
                    postData.put("placemark", new JSONObject(gson.toJson(placeMark)));
                }
                postData.put("hidden", hidden ? 1 : 0);
                postData.put("userIds", new JSONArray(Arrays.asList(userIds)));
                postData.put("ignoreUserIds", new JSONArray(Arrays.asList(hideFromUsersIds)));
                if (time != -1) {
                    postData.put("startTime", time);
                }
                if(!TextUtils.isEmpty(parentEventId)){
                    postData.put("eventParentId", parentEventId);
                }
                // tz is the zone's raw offset in whole hours, which leaves out daylight saving.
                // Integer division truncates toward zero: +5:30 is 19,800,000 ms, which gives 5,
                // and -3:30 gives -3.
                Calendar cal = Calendar.getInstance();
                TimeZone tz = cal.getTimeZone();
                int offset = tz.getRawOffset();
                int offsetHours = offset / (1000 * 60 * 60);
                postData.put("tz", offsetHours);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Defaults are added after the event fields; none of the event keys collide with
            // userId, deviceId, token or v.
            postData = getDefaultInput(postData);
            Log.d("newNetworkCall", urlStr + " event/create");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Sends accept and ignore decisions as two JSON arrays, add and ignore. Both arrays must be
     * non-null, though either may be empty.
     */
    @Override
    public void addContacts(Dialog dialog, String[] yes, String[] no, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "user/addContacts";
            JSONObject postData = new JSONObject();
            try {
                postData.put("add", new JSONArray(Arrays.asList(yes)));
                postData.put("ignore", new JSONArray(Arrays.asList(no)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData = getDefaultInput(postData);
            Log.d("newNetworkCall", urlStr + " add/contacts");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Lists events for the current user; the body is only the default identity fields.
     */
    @Override
    public void eventEvents(Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/events";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            Log.d("newNetworkCall", urlStr + " event/events");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Fetches one event's details; sendComments is set to 1 only when comments are wanted and is
     * omitted otherwise.
     */
    @Override
    public void eventDetails(String eventId, boolean getComments, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/details";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                if(getComments){
                    postData.put("sendComments",1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/details");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, false, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, false, listener);
            }
        }
    }

    /**
     * Adds the current user to the event through event/AddMe, with the flag true.
     */
    @Override
    public void eventJoin(String eventId, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/AddMe";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/AddMe");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Removes the current user from the event through event/removeMe.
     */
    @Override
    public void eventUnJoin(String eventId, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/removeMe";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/removeMe");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Cancels the event by posting its id and the defaults to event/cancel.
     */
    @Override
    public void eventCancel(String eventId, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/cancel";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/cancel");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Changes who can see or belongs to an event. hidden is always sent as 1 or 0, while each
     * user-id list is included only when it is non-null and has at least one entry, so a null or
     * empty array leaves that key out.
     */
    @Override
    public void eventUpdateUsers(String eventId, Dialog dialog, boolean hidden, String[] blockUserIds, String[] unBlockUserIds, String[] addUserIds, String[] removeUserIds, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/updateUsers";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                postData.put("hidden", hidden ? 1 : 0);
                if (blockUserIds != null && blockUserIds.length > 0) {
                    postData.put("blockUserIds", new JSONArray(Arrays.asList(blockUserIds)));
                }
                if (unBlockUserIds != null && unBlockUserIds.length > 0) {
                    postData.put("unblockUserIds", new JSONArray(Arrays.asList(unBlockUserIds)));
                }
                if (addUserIds != null && addUserIds.length > 0) {
                    postData.put("toAddUserIds", new JSONArray(Arrays.asList(addUserIds)));
                }
                if (removeUserIds != null && removeUserIds.length > 0) {
                    postData.put("toRemoveUserIds", new JSONArray(Arrays.asList(removeUserIds)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/updateUsers");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Asks the distance service at ETA_URL for a walking estimate through a GET. Origin and
     * destination go into the query as "lat,lng" pairs built by string concatenation of doubles.
     * No default fields are sent, and the dialog is used only on the offline path.
     */
    @Override
    public void etaWalking(Dialog dialog, Location currentLocation, Location toGetEta, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.ETA_URL + "?units=imperial"
                    + "&key=YOUR_GOOGLE_API_KEY" + "&origins=" + currentLocation.getLatitude()
                    + "," + currentLocation.getLongitude() + "&destinations=" + toGetEta.getLatitude() + "," + toGetEta.getLongitude() + "&mode=walking";
            JSONObject postData = new JSONObject();
            // The request URL carries the API key, so it is not logged
            Log.d("newNetworkCall", "distancematrix walking");
            mNetwork.getJson(urlStr, postData, listener, null);
        }
    }

    /**
     * Same request as etaWalking but without a mode parameter, so the service's default travel
     * mode applies.
     */
    @Override
    public void etaDriving(Dialog dialog, Location currentLocation, Location toGetEta, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.ETA_URL + "?units=imperial"
                    + "&key=YOUR_GOOGLE_API_KEY" + "&origins=" + currentLocation.getLatitude()
                    + "," + currentLocation.getLongitude() + "&destinations=" + toGetEta.getLatitude() + "," + toGetEta.getLongitude();
            JSONObject postData = new JSONObject();
            // The request URL carries the API key, so it is not logged
            Log.d("newNetworkCall", "distancematrix driving");
            mNetwork.getJson(urlStr, postData, listener, null);
        }
    }

    /**
     * Removes a comment, identified by its guid within the event, by posting to
     * event/unsendComment.
     */
    @Override
    public void removeComment(Dialog dialog, String eventId, String commentGuid, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/unsendComment";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                postData.put("guid", commentGuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/unsendComment");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Renames an event. It shares the event/update path with eventUpdateAddress and
     * eventUpdateTime, each of which sends only its own field next to eventId.
     */
    @Override
    public void eventUpdateName(String eventId, String name, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/update";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                postData.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/update");
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Toggles a cheer on an event: true posts to event/cheer and false to event/uncheer, each with
     * the same body of eventId plus the defaults.
     */
    @Override
    public void eventCheer(String eventId, boolean cheer, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + (cheer ? "event/cheer" : "event/uncheer");
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Updates an event's location; with a null placeMark only eventId and the defaults are sent to
     * event/update.
     */
    @Override
    public void eventUpdateAddress(String eventId, PlaceMark placeMark, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/update";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                if (placeMark != null) {
                    postData.put("placemark", new JSONObject(gson.toJson(placeMark)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/update");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }
    /**
     * Updates an event's start time, sending timeStamp unchanged as startTime.
     */
    @Override
    public void eventUpdateTime(String eventId, long timeStamp, Dialog dialog, JLResponseManagerListener listener) {
        if (!JLNetworkStack.isConnected()) {
            returnError(dialog, listener);
        } else {
            final String urlStr = APIKeys.API.BASE_URL + "event/update";
            JSONObject postData = new JSONObject();
            postData = getDefaultInput(postData);
            try {
                postData.put("eventId", eventId);
                postData.put("startTime", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("newNetworkCall", urlStr + " event/update");
            HashMap<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
            if (dialog != null) {
                mNetwork.sendPOSTWithJsonInput(dialog, urlStr, postData, map, true, listener);
            } else {
                mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, true, listener);
            }
        }
    }

    /**
     * Resends an already built request exactly as given. It does not add default fields again and
     * shows no dialog, so postData should already contain them.
     */
    @Override
    public void retry(String urlStr, JSONObject postData, HashMap<String, String> map, JLResponseManagerListener listener, boolean shouldBlock) {
        if (!JLNetworkStack.isConnected()) {
            returnError(null, listener);
        } else {
            mNetwork.sendPOSTWithJsonInput(urlStr, postData, map, shouldBlock, listener);
        }
    }

    /**
     * Cancels pending requests in mNetwork that are keyed by this URL; used before the
     * country-code and username-check calls.
     */
    private void cancelCall(String urlStr) {
        mNetwork.cancelRequest(urlStr);
    }


}
