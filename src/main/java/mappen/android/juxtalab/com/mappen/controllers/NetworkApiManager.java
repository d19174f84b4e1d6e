package mappen.android.juxtalab.com.mappen.controllers;

import android.app.Dialog;
import android.location.Location;

import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.request.FeedbackRequest;
import mappen.android.juxtalab.com.mappen.models.request.LoginRequest;
import mappen.android.juxtalab.com.mappen.models.request.NotificationSettingsRequest;
import mappen.android.juxtalab.com.mappen.models.request.SyncContactsRequest;
import mappen.android.juxtalab.com.mappen.models.request.UserCreateRequest;
import mappen.android.juxtalab.com.mappen.models.request.UserUpdateRequest;
import mappen.android.juxtalab.com.mappen.models.request.UsernameSearchRequest;

import org.json.JSONObject;

/**
 * Contract for every server call the app makes. Each method reports its outcome only through the
 * JLResponseManagerListener it is given; the Dialog argument, where present, is tied to the
 * request rather than returning a result.
 */
public interface NetworkApiManager extends MappenContext {
    void phoneCheck(Dialog listener, String phoneNumber, JLResponseManagerListener networkResponseLiseteners);

    void validatePin(Dialog listener, String phoneNumber, String pin,
                     JLResponseManagerListener networkResponseLiseteners);

    void userCreate(Dialog listener, UserCreateRequest userCreateRequest,
                    JLResponseManagerListener networkResponseLiseteners);

    /**
     * Re-sends a request by relative URL with its JSON body and query map, so a failed call can be
     * replayed without rebuilding its typed request; useZipForRequest selects whether the body is
     * sent compressed.
     */
    void retry(final String relativeUrl, final JSONObject body, final HashMap<String, String> queryParam,
               final JLResponseManagerListener networkResponseListener, final boolean useZipForRequest);

    void logout(JLResponseManagerListener networkResponseListener);

    void login(LoginRequest loginRequest, JLResponseManagerListener networkResponseListener);

    void userNameCheck(Dialog listener, String userName, JLResponseManagerListener networkResponseListener);

    /**
     * userIds and googleIds are passed as separate arrays, so one event can invite both app users
     * and contacts known only by a Google id; time is a long value passed through as given.
     */
    void eventCreate(Dialog listener, String[] userIds, String[] googleIds, boolean isGroup,
                     String text, PlaceMark placeMark, long time, String owner,
                     JLResponseManagerListener networkResponseListener);

    void eventEvents(Dialog listener, JLResponseManagerListener networkResponseListener);

    void eventDetails(String eventId, boolean firstShare, Dialog listener,
                      JLResponseManagerListener networkResponseListener);

    /**
     * isAdd selects adding or removing users, while addedIds and removedIds carry the actual
     * change set alongside the usernames and ids.
     */
    void eventUpdateUsers(String eventId, Dialog listener, boolean isAdd,
                          String[] userNames, String[] userIds,
                          String[] addedIds, String[] removedIds,
                          JLResponseManagerListener networkResponseListener);

    void eventUpdateTime(String eventId, long time, Dialog listener,
                         JLResponseManagerListener networkResponseListener);

    void eventUpdateName(String eventId, String name, Dialog listener,
                         JLResponseManagerListener networkResponseListener);

    void eventUpdateAddress(String eventId, PlaceMark placeMark, Dialog listener,
                            JLResponseManagerListener networkResponseListener);

    void userUpdate(Dialog listener, UserUpdateRequest userUpdateRequest,
                    JLResponseManagerListener networkResponseListener);

    void eventJoin(String eventId, Dialog listener, JLResponseManagerListener networkResponseListener);

    void eventUnJoin(String eventId, Dialog listener, JLResponseManagerListener networkResponseListener);

    void addContact(Dialog listener, String contactId, JLResponseManagerListener networkResponseListener);

    void removeContact(String contactId, JLResponseManagerListener networkResponseListener);

    void possibleContacts(Dialog listener, boolean contactRequestNotPending,
                          JLResponseManagerListener networkResponseListener);

    void getUserData(Dialog listener, String userId, String screenName,
                     JLResponseManagerListener networkResponseListener);

    void getCountryCode(JLResponseManagerListener networkResponseListener);

    void eventCancel(String eventid, Dialog listener, JLResponseManagerListener networkResponseListener);

    /**
     * A single call covers both cheering and un-cheering, chosen by isCheer.
     */
    void eventCheer(String eventId, boolean isCheer,
                    Dialog listener, JLResponseManagerListener networkResponseListener);

    /**
     * Driving and walking ETAs take the same origin and destination pair and differ only in travel
     * mode.
     */
    void etaDriving(Dialog listener, Location origin, Location destination,
                    JLResponseManagerListener networkResponseListener);

    void etaWalking(Dialog listener, Location origin, Location destination,
                    JLResponseManagerListener networkResponseListener);

    void shareFeedback(Dialog listener, FeedbackRequest feedbackRequest,
                       JLResponseManagerListener networkResponseListener);

    void updateNotificationSettings(NotificationSettingsRequest notificationSettingsRequest,
                                    JLResponseManagerListener networkResponseListener);

    void locationRequest(String userName, JLResponseManagerListener networkResponseListener);

    void locationUnCheer(String userName, String eventId, JLResponseManagerListener networkResponseListener);

    void locationCheer(String eventId, PlaceMark placeMark, JLResponseManagerListener networkResponseListener);

    void removeComment(Dialog listener, String commentId,
                       String Id, JLResponseManagerListener networkResponseListener);

    /**
     * minutes is a double, so fractional durations can be passed.
     */
    void locationGhost(Dialog listener, double minutes, JLResponseManagerListener networkResponseListener);

    void ignoreRequest(Dialog listener, String userId, JLResponseManagerListener networkResponseListener);

    void invited(Dialog listener, String oauthToken, JLResponseManagerListener networkResponseListener);

    /**
     * Two overloads sync device contacts; the second also carries a name and sameName along with
     * the request.
     */
    void addDeviceContacts(Dialog listener, SyncContactsRequest request, JLResponseManagerListener networkResponseListener);

    void addDeviceContacts(Dialog listener, String name, String sameName, SyncContactsRequest request, JLResponseManagerListener networkResponseListener);

    void addContacts(Dialog listener, String[] googleIds, String[] names,
                     JLResponseManagerListener networkResponseListener);

    void locationShare(PlaceMark placeMark, JLResponseManagerListener networkResponseListener);

    void locationOnResume(Dialog listener, JLResponseManagerListener networkResponseListener);

    void igAuth(Dialog listener, String oauth_verifier, JLResponseManagerListener networkResponseListener);

    void searchByUsername(Dialog listener, UsernameSearchRequest usernameSearchRequest,
                          JLResponseManagerListener networkResponseListener);

    void deactivateAccount(Dialog listener, JLResponseManagerListener networkResponseListener);
}
