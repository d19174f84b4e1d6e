/*
 * Declares the client's server calls, one method each, covering sign-up and login, events and
 * their guests, contacts, location sharing, travel times, feedback and account settings. Every
 * method returns void and takes a JLResponseManagerListener, so a caller gets results only through
 * that listener and never from a return value. Most calls also take a Dialog, though some do not,
 * among them login, logout and the location cheer and share calls. Inputs come either as plain
 * arguments or as request model objects. retry can replay a call from its URL, body and headers
 * alone.
 */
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

public interface NetworkApiManager extends MappenContext {
    /**
     * phoneCheck, validatePin and userCreate are the sign-up calls; validatePin sends the pin
     * paired with a phone number instead of on its own.
     */
    void phoneCheck(Dialog dialog, String phoneNumber, JLResponseManagerListener networkResponseLiseteners);

    void validatePin(Dialog dialog, String pin, String phoneNumber,
                     JLResponseManagerListener networkResponseLiseteners);

    void userCreate(Dialog dialog, UserCreateRequest userCreateRequest,
                    JLResponseManagerListener networkResponseLiseteners);

    /**
     * Re-sends a request by URL with its JSON body and headers, so a failed call can be replayed
     * without rebuilding its typed request; shouldBlock is passed on as the original call's flag.
     */
    void retry(final String url, final JSONObject body, final HashMap<String, String> headers,
               final JLResponseManagerListener networkResponseListener, final boolean shouldBlock);

    /**
     * Neither logout nor login takes a Dialog; login receives its credentials packed in a
     * LoginRequest.
     */
    void logout(JLResponseManagerListener networkResponseListener);

    void login(LoginRequest loginRequest, JLResponseManagerListener networkResponseListener);

    void userNameCheck(Dialog dialog, String userName, JLResponseManagerListener networkResponseListener);

    /**
     * userIds are invited and hideFromUserIds may not see the plan; time is a long value passed
     * through as given.
     */
    void eventCreate(Dialog dialog, String[] userIds, String[] hideFromUserIds, boolean hidden,
                     String name, PlaceMark placeMark, long time, String parentEventId,
                     JLResponseManagerListener networkResponseListener);

    void eventEvents(Dialog dialog, JLResponseManagerListener networkResponseListener);

    /**
     * getComments selects whether comments are requested together with the event details.
     */
    void eventDetails(String eventId, boolean getComments, Dialog dialog,
                      JLResponseManagerListener networkResponseListener);

    /**
     * hidden, blockUserIds and unblockUserIds set who may see the plan, while addUserIds and
     * removeUserIds carry the change of guests.
     */
    void eventUpdateUsers(String eventId, Dialog dialog, boolean hidden,
                          String[] blockUserIds, String[] unblockUserIds,
                          String[] addUserIds, String[] removeUserIds,
                          JLResponseManagerListener networkResponseListener);

    /**
     * eventUpdateTime, eventUpdateName and eventUpdateAddress each change one field of the event
     * named by eventId; time is a long, as in eventCreate.
     */
    void eventUpdateTime(String eventId, long time, Dialog dialog,
                         JLResponseManagerListener networkResponseListener);

    void eventUpdateName(String eventId, String name, Dialog dialog,
                         JLResponseManagerListener networkResponseListener);

    void eventUpdateAddress(String eventId, PlaceMark placeMark, Dialog dialog,
                            JLResponseManagerListener networkResponseListener);

    void userUpdate(Dialog dialog, UserUpdateRequest userUpdateRequest,
                    JLResponseManagerListener networkResponseListener);

    /**
     * eventJoin and eventUnJoin form a pair that needs only the event id besides the usual Dialog
     * and listener.
     */
    void eventJoin(String eventId, Dialog dialog, JLResponseManagerListener networkResponseListener);

    void eventUnJoin(String eventId, Dialog dialog, JLResponseManagerListener networkResponseListener);

    /**
     * addContact and removeContact work on one contact id; addContacts below sends many ids at
     * once, with ignoreUserIds in the same request.
     */
    void addContact(Dialog dialog, String contactId, JLResponseManagerListener networkResponseListener);

    void removeContact(String contactId, JLResponseManagerListener networkResponseListener);

    /**
     * isFriendsSwiper is a flag passed along with the request; how it changes the result is up to
     * the implementation.
     */
    void possibleContacts(Dialog dialog, boolean isFriendsSwiper,
                          JLResponseManagerListener networkResponseListener);

    void getUserData(Dialog dialog, String userId, String eventId,
                     JLResponseManagerListener networkResponseListener);

    void getCountryCode(JLResponseManagerListener networkResponseListener);

    void eventCancel(String eventid, Dialog dialog, JLResponseManagerListener networkResponseListener);

    /**
     * isCheer selects between the two directions of the same action, so one method serves both.
     */
    void eventCheer(String eventId, boolean isCheer,
                    Dialog dialog, JLResponseManagerListener networkResponseListener);

    /**
     * etaDriving and etaWalking share one signature and differ only by name; both take origin and
     * destination as Location objects.
     */
    void etaDriving(Dialog dialog, Location origin, Location destination,
                    JLResponseManagerListener networkResponseListener);

    void etaWalking(Dialog dialog, Location origin, Location destination,
                    JLResponseManagerListener networkResponseListener);

    void shareFeedback(Dialog dialog, FeedbackRequest feedbackRequest,
                       JLResponseManagerListener networkResponseListener);

    void updateNotificationSettings(NotificationSettingsRequest notificationSettingsRequest,
                                    JLResponseManagerListener networkResponseListener);

    void locationRequest(String userId, JLResponseManagerListener networkResponseListener);

    /**
     * locationUnCheer needs the cheerId of an earlier cheer, while locationCheer sends a PlaceMark
     * instead of an id.
     */
    void locationUnCheer(String userId, String cheerId, JLResponseManagerListener networkResponseListener);

    void locationCheer(String userId, PlaceMark placeMark, JLResponseManagerListener networkResponseListener);

    void removeComment(Dialog dialog, String eventId,
                       String commentGuid, JLResponseManagerListener networkResponseListener);

    /**
     * seconds is a double, so fractional durations can be passed.
     */
    void locationGhost(Dialog dialog, double seconds, JLResponseManagerListener networkResponseListener);

    /**
     * ignoreRequest and invited each take a single userId.
     */
    void ignoreRequest(Dialog dialog, String userId, JLResponseManagerListener networkResponseListener);

    void invited(Dialog dialog, String userId, JLResponseManagerListener networkResponseListener);

    /**
     * Two overloads sync device contacts; the second also carries the userId and token along with
     * the request.
     */
    void addDeviceContacts(Dialog dialog, SyncContactsRequest request, JLResponseManagerListener networkResponseListener);

    void addDeviceContacts(Dialog dialog, String userId, String token, SyncContactsRequest request, JLResponseManagerListener networkResponseListener);

    void addContacts(Dialog dialog, String[] addUserIds, String[] ignoreUserIds,
                     JLResponseManagerListener networkResponseListener);

    void locationShare(PlaceMark placeMark, JLResponseManagerListener networkResponseListener);

    void locationOnResume(Dialog dialog, JLResponseManagerListener networkResponseListener);

    /**
     * accessToken is passed through as given.
     */
    void igAuth(Dialog dialog, String accessToken, JLResponseManagerListener networkResponseListener);

    void searchByUsername(Dialog dialog, UsernameSearchRequest usernameSearchRequest,
                          JLResponseManagerListener networkResponseListener);

    void deactivateAccount(Dialog dialog, JLResponseManagerListener networkResponseListener);
}
