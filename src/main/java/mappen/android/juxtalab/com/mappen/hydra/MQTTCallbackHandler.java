/*
 * Receives MQTT messages and turns them into local storage updates and event-bus posts. Paho calls
 * messageArrived, which parses the payload as JSON and branches. Messages with a numeric "t" field
 * are mapped to a model class through MQTTUtil, parsed with Gson and posted; control messages and
 * comments get extra handling first. Messages without "t" go to handleActions, which switches on
 * the string in "x" and reads its data from "p". Most branches write through managers from
 * ManagerFactory's shared context and then post an event object so subscribers can refresh. The
 * single shared instance also reconnects through the Hydra manager when the connection drops.
 */
package mappen.android.juxtalab.com.mappen.hydra;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.ixsatro.android.commonlibrary.base.JLApplication;
import com.ixsatro.android.commonlibrary.networks.JLNetworkStack;
import com.ixsatro.android.commonlibrary.networks.listeners.JLConstants;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.MiscUtil;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.ixsatro.android.commonlibrary.util.ViewUtil;

import java.util.UUID;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.application.LifecycleManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.models.CheerEvent;
import mappen.android.juxtalab.com.mappen.models.CheerLocationEvent;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.CommentUser;
import mappen.android.juxtalab.com.mappen.models.EventUpdate;
import mappen.android.juxtalab.com.mappen.models.RemoveUser;
import mappen.android.juxtalab.com.mappen.models.UnCheerEvent;
import mappen.android.juxtalab.com.mappen.models.UnsendMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.AbstractGroupMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.ControlMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.EventCancelMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.FriendRequestMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.LocationUpdateMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.NewEventMessage;
import mappen.android.juxtalab.com.mappen.models.hydra.OfflineUser;
import mappen.android.juxtalab.com.mappen.models.hydra.OnlineUser;
import mappen.android.juxtalab.com.mappen.models.hydra.Parameter;
import mappen.android.juxtalab.com.mappen.models.hydra.Payload;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.models.response.GetUserDataResponse;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paho callback kept as a process-wide singleton, so the same handler is passed back to connect()
 * when reconnecting after a lost connection.
 */
public class MQTTCallbackHandler implements MqttCallback {

    // Public Vars ----------------------------------------------------------------------------------------------------------------------------

    public static final String PRESENCE = "presence";
    /**
     * Key inside a presence payload whose value is compared with the connected and disconnected
     * values below.
     */
    public static final String STATUS = "status";
    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";

    // Private Vars ---------------------------------------------------------------------------------------------------------------------------
    private static MQTTCallbackHandler instance;
    public Gson gson;
    private String lastMessageGuidReceived;
    private int lastTypeReceived;
    private final String DELIMITER = "\\[\\|\\`\\^";
    private static Context context = JLApplication.getAppContext();


    /**
     * Values of a control payload's "function" field, matched exactly (case-sensitive) in
     * handleControlMessage.
     */
    public static final String FN_CONTACT = "contact";
    public static final String FN_CONTACTS = "contacts";
    public static final String FN_CHECK_CONFIRMED = "checkConfirmed";

    // TYPES
    public static final String TYPE_LOGOUT = "force logout";
    /**
     * Values of a control payload's "type" field; handleControlMessage compares the logout and
     * contact types ignoring case, but compares the self-update type exactly.
     */
    public static final String TYPE_SELF_UPDATE = "self update";

    public static final String TYPE_CONTACTS_UPDATE = "update contacts";
    /**
     * This value is also matched against an action message's "x" field in handleActions, where it
     * triggers a user fetch and store.
     */
    public static final String TYPE_CONTACT_UPDATE = "contact update";


    // Function Callbacks

    public static final String FN_POSSIBLE_CONTACT = "user/possibleContacts";

    /**
     * Default Constructor (Singleton pattern)
     */
    private MQTTCallbackHandler() {
        // HTML escaping is turned off, which changes only what Gson writes; the parsing done here
        // with fromJson reads the same either way.
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * Singleton getter
     *
     * @return A single instance of the handler
     */
    public static MQTTCallbackHandler getInstance() {
        // Created lazily on the first call and returned on every call after that, so all callers
        // share one Gson and one handler.
        if (instance == null) {
            instance = new MQTTCallbackHandler();
        }

        return instance;
    }

    /* (non-Javadoc)

     * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(java.lang.Throwable)
     */
    @Override
    public void connectionLost(Throwable cause) {
        Log.d("MQTT", String.format("[ERROR] connectionLost()", cause));

        // When the device still has a network connection, the client is torn down and reconnected
        // with this same handler so callbacks keep arriving. With no network, the status is set to
        // ERROR and no reconnect is attempted here.
        if (JLNetworkStack.isConnected()) {
            ManagerFactory.getSharedContext().getHydraManager().disconnect();
            ManagerFactory.getSharedContext().getHydraManager().connect(this);
        } else {
            ManagerFactory.getSharedContext().getHydraManager().setStatus(MQTTUtil.Status.ERROR);
        }
    }

    /**
     * Values of the "x" field that handleActions matches for messages that carry no "t" type; each
     * is compared with equals, so case matters.
     */
    public static final String FRIEND_REQUEST = "friend request";
    public static final String LOCATION = "location";
    public static final String NEW_EVENT = "new event";
    public static final String EVENT_CANCEL = "cancel event";
    public static final String EVENT_UPDATE = "event update";
    public static final String EVENT_ADD_USERS = "add users";
    public static final String EVENT_REMOVE_USERS = "remove users";
    public static final String EVENT_CHEER = "event cheer";
    public static final String EVENT_UNCHEER = "event uncheer";
    public static final String PSEUDO_USER_RSVP = "event pseudo rsvp";
    public static final String CONTACT_UPDATE = "user/contact";
    public static final String EVENTS_UPDATE_CALL = "event/events";
    public static final String DEVICE_CONTACTS_UPDATE = "user/deviceContacts";
    public static final String UNSEND_EVENT_MSG = "unsend event message";
    public static final String ONLINE_CONTACTS = "online contacts";
    public static final String CHEER_LOCATION = "cheer location";
    public static final String UNCHEER_LOCATION = "uncheer location";


    /**
     * Dispatches an action message on its "x" string and reads branch data from "p". Only the
     * first matching branch runs. A JSONException from a missing required key, such as getString
     * on an absent "eventId", ends handling of that message and is printed; the managers are not
     * called after the failing read. A message with no "x" is ignored.
     */
    private void handleActions(JSONObject message){
        if (message.has("x")) {
            try {
                if (message.getString("x").equals(FRIEND_REQUEST)) {

                    if (message.has("p")) {
                        JSONObject payload = message.getJSONObject("p");
                        FriendRequestMessage friendRequest = gson.fromJson(payload.toString(), FriendRequestMessage.class);
                        // getJSONObject throws when the payload has no "user" object, so the
                        // friend request is only posted when that object exists.
                        payload.getJSONObject("user");
                        ManagerFactory.getSharedContext().getEventBusManager().post(friendRequest);
                    }

                } else if (message.getString("x").equals(LOCATION)) {

                    JSONObject payload = message.getJSONObject("p");
                    LocationUpdateMessage lupdate = gson.fromJson(payload.toString(), LocationUpdateMessage.class);
                    ManagerFactory.getSharedContext().getEventBusManager().post(lupdate);

                } else if (message.getString("x").equals(NEW_EVENT)) {

                    // Unlike the other branches, the whole message is parsed rather than "p", so
                    // the model reaches the event data through its p field. st is rebuilt before
                    // posting so subscribers receive a filled value.
                    NewEventMessage newEvent = gson.fromJson(message.toString(), NewEventMessage.class);
                    newEvent.p.placemark.st = newEvent.p.placemark.constructSt();
                    // The event is marked as updated before subscribers are notified of the new
                    // event.
                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(newEvent.p.eventId);
                    ManagerFactory.getSharedContext().getEventBusManager().post(newEvent);

                } else if (message.getString("x").equals(EVENT_CANCEL)) {
                    JSONObject payload = message.getJSONObject("p");
                    EventCancelMessage canceledEvent = gson.fromJson(payload.toString(), EventCancelMessage.class);
                    ManagerFactory.getSharedContext().getEventBusManager().post(canceledEvent);
                } else if (message.get("x").equals(TYPE_CONTACT_UPDATE)) {
                    JSONObject p = message.getJSONObject("p");
                    String userId = p.getString("userId");
                    // Fetches the user's full record by id; on a response the user is stored and
                    // then posted. No local change is made when the request fails.
                    ManagerFactory.getSharedContext().getNetworkApiManager().getUserData(null, userId, null, new JLResponseManagerListener<GetUserDataResponse>() {

                        @Override
                        public void onResponse(GetUserDataResponse data) {
                            ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                            ManagerFactory.getSharedContext().getEventBusManager().post(data.user);
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public GetUserDataResponse parseResponse(String responseString) {
                            return MappenContextWrapper.readValue(responseString, GetUserDataResponse.class);
                        }
                    });

                } else if (message.getString("x").equals(CONTACT_UPDATE)) {
                    JSONObject p = message.getJSONObject("p");
                    String userId = p.getString("userId");
                    // Same fetch as the contact-update branch above. Here the stored user's
                    // isContact decides what is posted: 0 posts a RemoveUser carrying only the id,
                    // and any other value posts the full user.
                    ManagerFactory.getSharedContext().getNetworkApiManager().getUserData(null, userId, null, new JLResponseManagerListener<GetUserDataResponse>() {

                        @Override
                        public void onResponse(GetUserDataResponse data) {
                            ManagerFactory.getSharedContext().getUserManager().insertOrUpdateUser(data.user);
                            if (data.user.isContact == 0) {
                                RemoveUser user = new RemoveUser();
                                user.userId = data.user.userId;
                                ManagerFactory.getSharedContext().getEventBusManager().post(user);
                            } else {
                                ManagerFactory.getSharedContext().getEventBusManager().post(data.user);
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public GetUserDataResponse parseResponse(String responseString) {
                            return MappenContextWrapper.readValue(responseString, GetUserDataResponse.class);
                        }
                    });

                }else if (message.getString("x").equals(EVENTS_UPDATE_CALL)) {
                    ManagerFactory.getSharedContext().getNetworkApiManager().eventEvents(null, new JLResponseManagerListener(){

                        @Override
                        public void onResponse(Object data) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public Object parseResponse(String responseString) {
                            return null;
                        }
                    });
                }else if (message.getString("x").equals(DEVICE_CONTACTS_UPDATE)) {
                    ManagerFactory.getSharedContext().getNetworkApiManager().eventEvents(null, new JLResponseManagerListener(){

                        @Override
                        public void onResponse(Object data) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }

                        @Override
                        public Object parseResponse(String responseString) {
                            return null;
                        }
                    });
                }else if (message.getString("x").equals(UNSEND_EVENT_MSG)) {

                    // The comment with this guid is removed from storage before the UnsendMessage
                    // is posted, so a subscriber that reloads comments no longer sees it.
                    JSONObject p = message.getJSONObject("p");
                    String msgId = p.getString("guid");
                    ManagerFactory.getSharedContext().getCommentManager().removeComment(msgId);

                    UnsendMessage unSendMsg = new UnsendMessage();
                    unSendMsg.guid = msgId;
                    ManagerFactory.getSharedContext().getEventBusManager().post(unSendMsg);

                }else if (message.getString("x").equals(EVENT_UPDATE)) {
                    Log.d("action", "event updates");
                    JSONObject p = message.getJSONObject("p");
                    String eventId = p.getString("eventId");
                    // optString returns "" and optLong returns 0 for absent keys, while
                    // optJSONObject returns null. The chain below therefore applies only one
                    // change per message, in priority order. For example, name "" and startTime
                    // 1500 take the time path, and any placemark in that message is not recorded.
                    String name = p.optString("name");
                    JSONObject placemark = p.optJSONObject("placemark");
                    long startTime = p.optLong("startTime");


                    Log.d("action", "event updates name:"+name);
                    Log.d("action", "event updates place:"+placemark);
                    Log.d("action", "event updates time:"+startTime);

                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);

                    if (!TextUtils.isEmpty(name)){
                        updateEventName(name, eventId);
                    } else if (startTime>0){
                        updateEventTime(startTime, eventId);
                    } else if (placemark!=null){
                        updatePlaceMark(placemark.toString(), eventId);
                    }

                }else if (message.getString("x").equals(EVENT_ADD_USERS)) {

                    JSONObject p = message.getJSONObject("p");
                    String eventId = p.getString("eventId");
                    // Each array element is a user object; it is turned back into a JSON string so
                    // updateUserEvent can parse it as a CommentUser.
                    JSONArray users = p.getJSONArray("users");

                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);

                    for (int i=0; i<users.length(); i++){
                        updateUserEvent(users.getJSONObject(i).toString(), eventId);
                    }

                }else if (message.getString("x").equals(PSEUDO_USER_RSVP)) {

                    JSONObject p = message.getJSONObject("p");
                    // The message id comes from the top-level "u" field, not from "p"; it becomes
                    // the stored comment's GUID.
                    String messageId = message.getString("u");
                    String eventId = p.getString("eventId");
                    String userId = p.getString("userId");
                    String userName = p.getString("name");

                    updateUserEvent(userId, userName, messageId, eventId);


                }else if (message.getString("x").equals(EVENT_REMOVE_USERS)) {

                    JSONObject p = message.getJSONObject("p");
                    String eventId = p.getString("eventId");
                    // Unlike the add-users branch, this array holds plain user id strings rather
                    // than user objects.
                    JSONArray users = p.getJSONArray("userIds");

                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);

                    for (int i=0; i<users.length(); i++){
                        String userId = users.getString(i);
                        updateRemoveUserEvent(userId, eventId);

                    }

                }else if (message.getString("x").equals(EVENT_CHEER)) {

                    JSONObject p = message.getJSONObject("p");
                    String eventId = p.getString("eventId");
                    String userId = p.getString("userId");
                    // The cheer is posted before the event is marked as updated, which is the
                    // reverse of the add and remove branches.
                    updateCheer(userId, eventId);

                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);

                }
                else if (message.getString("x").equals(EVENT_UNCHEER)) {

                    JSONObject p = message.getJSONObject("p");
                    String eventId = p.getString("eventId");
                    String userId = p.getString("userId");
                    updateUnCheer(userId, eventId);

                    ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(eventId);

                }
                else if (message.getString("x").equals(PRESENCE)) {
                    if (message.has("p")) {
                        JSONObject payload = message.getJSONObject("p");
                        // Status strings equal to the CONNECTED and DISCONNECTED constants map to
                        // OnlineUser and OfflineUser posts; any other status posts nothing.
                        String status = payload.getString("status");
                        if(status.equals("connected")){
                            OnlineUser user = new OnlineUser();
                            user.userId = payload.getString("userId");
                            ManagerFactory.getSharedContext().getEventBusManager().post(user);
                        }else if(status.equals("disconnected")){
                            OfflineUser user = new OfflineUser();
                            user.userId = payload.getString("userId");
                            ManagerFactory.getSharedContext().getEventBusManager().post(user);
                        }
                    }
                }
                else if (message.get("x").equals(CHEER_LOCATION)) {
                    JSONObject p = message.getJSONObject("p");
                    String cheerId = p.getString("cheerId");
                    String senderId = p.getString("userId");
                    // The cheer time is read from the top-level "w" field and is 0 when absent.
                    // The placemark object is stored as its JSON text.
                    long cheeredTime = message.optLong("w");
                    JSONObject placemark = p.optJSONObject("placemark");
                    CheerLocationEntity cheer = new CheerLocationEntity();
                    cheer.cheerId = cheerId;
                    cheer.senderId = senderId;
                    cheer.cheeredTime = cheeredTime;
                    cheer.placemark = placemark.toString();
                    ManagerFactory.getSharedContext().getCheerLocationManager().insertCheerLocation(cheer);
                    updateCheerLocation(cheerId);
                }
                else if (message.get("x").equals(UNCHEER_LOCATION)) {
                    JSONObject p = message.getJSONObject("p");
                    String cheerId = p.getString("cheerId");
                    // Removal and insertion both end by posting the same CheerLocationEvent with
                    // only the cheer id, so subscribers must check storage to tell which change
                    // happened.
                    ManagerFactory.getSharedContext().getCheerLocationManager().removeCheerLocation(cheerId);
                    updateCheerLocation(cheerId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts a CheerLocationEvent carrying only the id; callers update the cheer location store
     * before calling it.
     */
    public void updateCheerLocation(String cheerId){
        CheerLocationEvent event = new CheerLocationEvent();
        event.cheerId = cheerId;
        ManagerFactory.getSharedContext().getEventBusManager().post(event);
    }
    /**
     * Posts a CheerEvent without writing anything to storage.
     */
    private void updateCheer(String userId, String eventId){
        Log.d("action", "updateCheer:"+userId);
        CheerEvent cheer = new CheerEvent();
        cheer.userId = userId;
        cheer.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(cheer);
    }

    /**
     * Posts the UnCheerEvent without writing anything to storage.
     */
    private void updateUnCheer(String userId, String eventId){
        Log.d("action", "updateCheer:"+userId);
        UnCheerEvent uncheer = new UnCheerEvent();
        uncheer.userId = userId;
        uncheer.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(uncheer);
    }

    /**
     * Records a name change as a stored comment with a fresh random GUID and the localized
     * change-of-plans label as sender name. It then posts an EventUpdate whose messageId is that
     * GUID, so subscribers can find the new comment. The EventUpdate does not carry the new name.
     */
    private void updateEventName(String name, String eventId){
        Log.d("action", "updateEventName:"+name);
        Comment comment = new Comment();
        comment.type = 1;
        comment.eventId = eventId;
        comment.message = name;
        // The current time from TimeUtil is divided by 1000 before storing; for example 1,500,000
        // is stored as 1500.
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        comment.commentGUID = UUID.randomUUID().toString();
        comment.senderUserName = ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.comment_change_of_plans);
        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);
    }

    private void updateEventTime(long time, String eventId){
        Log.d("action", "updateEventTime:"+time);
        Comment comment = new Comment();
        comment.type = 2;
        comment.eventId = eventId;
        // The comment text is the start time formatted by EventEntity. The raw value also goes on
        // the EventUpdate so subscribers get the number, not only the text.
        comment.message = EventEntity.getStartTime(time);
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        comment.commentGUID = UUID.randomUUID().toString();
        comment.senderUserName = ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.comment_time_change);
        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.startTime = time;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);
    }

    private void updatePlaceMark(String placeTxt, String eventId){
        Log.d("action", "updatePlaceMark:"+placeTxt);
        // The placemark JSON is parsed only to build the comment's readable address. The
        // EventUpdate receives the original JSON string unchanged.
        PlaceMark place = MappenContextWrapper.readValue(placeTxt, PlaceMark.class);
        Comment comment = new Comment();
        comment.type = 3;
        comment.eventId = eventId;
        comment.message = place.getAddressWithName();
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        comment.commentGUID = UUID.randomUUID().toString();
        comment.senderUserName = ManagerFactory.getSharedContext().getAndroidContext().getString(R.string.comment_location_change);
        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.placeMark = placeTxt;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);
    }

    /**
     * Parses one user object from an add-users message and stores an "is going" comment under the
     * user's own messageId, not a random GUID. The posted EventUpdate carries that id and the user
     * id.
     */
    private void updateUserEvent(String userText,String eventId){
        Log.d("action", "updatePlaceMark:"+userText);
        CommentUser user = MappenContextWrapper.readValue(userText, CommentUser.class);
        Comment comment = new Comment();
        comment.type = 5;
        comment.eventId = eventId;
        comment.message = user.name+ " is going";
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        comment.commentGUID = user.messageId;
        comment.senderUserId = user.userId;
        comment.senderUserName = user.name;
        comment.senderUserProfile = user.profile;
        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.userId = user.userId;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);
    }

    /**
     * Builds the same "is going" comment for a pseudo-user RSVP from separate fields. The profile
     * is left null because the RSVP payload carries none.
     */
    private void updateUserEvent(String userId, String userName, String messagId,String eventId){
        Comment comment = new Comment();
        comment.type = 5;
        comment.eventId = eventId;
        comment.message = userName+ " is going";
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        comment.commentGUID = messagId;
        comment.senderUserName = userName;
        comment.senderUserId = userId;
        comment.senderUserProfile = null;
        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.userId = userId;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);

    }

    /**
     * Posts an EventUpdate for the removed user on this event.
     */
    private void updateRemoveUserEvent(String userId, String eventId){
        Log.d("action", "updateRemoveUserEvent:"+userId);
        Comment comment = new Comment();
        comment.type = 6;
        comment.eventId = eventId;
        comment.message = "";
        comment.timeStamp = TimeUtil.getCurrentGMTTime()/1000;
        EventUpdate update = new EventUpdate();
        update.messageId = comment.commentGUID;
        update.userId = userId;
        update.eventId = eventId;
        ManagerFactory.getSharedContext().getEventBusManager().post(update);
    }

    /**
     * Fills a missing event id from the topic by deleting the prefix. For example,
     * "event_comment/abc" gives "abc". A topic without the prefix is used whole. The event is
     * marked as updated before the comment is stored.
     */
    private void handleComment(Comment comment, String topic){

        if(TextUtils.isEmpty(comment.eventId)){
            comment.eventId = topic.replace("event_comment/","");
        }

        ManagerFactory.getSharedContext().getEventUpdateManager().addEventUpdate(comment.eventId);

        ManagerFactory.getSharedContext().getCommentManager().insertComment(comment);

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken)
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.d("MQTT", String.format("[SUCCESS] deliveryComplete()"));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java.lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {

        // Entry point for every incoming MQTT message; it runs on the Paho client's callback
        // thread.
        Log.d("AirChatMessenger", String.format("[SUCCESS] messageArrived() [TOPIC: %s][MESSAGE: %s]", topic, message.toString()));

        try {
            // The payload must be a JSON object; anything else throws and is only logged by the
            // catch below.
            JSONObject json = new JSONObject(message.toString());
            // A message without a "t" type is treated as an action and handled entirely by
            // handleActions; nothing else in this method runs for it.
            if (!json.has("t")){
                this.handleActions(json);
                return;
            }
            int type = json.getInt("t");
            Log.d("AirChatMessenger", String.format("[SUCCESS] messageArrived() [TYPE: %d][TOPIC: %s][MESSAGE: %s]", type, topic, message.toString()));
            Log.d("MQTT", String.format("[SUCCESS] messageArrived() [TYPE: %d][TOPIC: %s][MESSAGE: %s]", type, topic, message.toString()));

            // MQTTUtil maps the numeric type to a model class; a null result means the type is
            // unknown and the message is only logged.
            Class<? extends Object> c = MQTTUtil.getMessageClassByType(type);

            if (c != null) {
                // The topic is appended to the JSON before parsing, so model classes with a topic
                // field receive it.
                String msg = addTopic(message.toString(),topic);
                if (isDuplicate(msg)) {
                    Log.d("MQTT", String.format("Duplicate message, ignoring" + msg));
                } else {
                    // Control-message and comment handling run before the post. Comments are
                    // therefore already stored when subscribers receive them. Every parsed object
                    // is posted, including control messages.
                    Object obj = gson.fromJson(msg, c);
                    Log.d("MQTT", String.format("Posting new message event, class: " + c.getSimpleName()));
                    Log.d("MQTT", String.format("Posting new message event, obj: " + obj.getClass().getName()));
                    if (obj instanceof ControlMessage) {
                        handleControlMessage((ControlMessage) obj);
                    }
                    if (obj instanceof Comment) {
                        handleComment((Comment)obj, topic);

                    }
                    ManagerFactory.getSharedContext().getEventBusManager().post(obj);
                    if (!LifecycleManager.isProcessInForeground()) {
                    }
                }
            } else {
                Log.e("MQTT", String.format("Message type unknown: %d", type));
            }


        } catch (Exception e) {
            if (e != null) {
                Log.e("MQTT", String.valueOf(e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }


    }

    /**
     * Control messages are acted on only when a payload exists and its token is empty; a payload
     * with a token returns here without effect.
     */
    private void handleControlMessage(ControlMessage message) {

        Payload payload = message.payload;
        if (payload == null || !isTokenEmpty(payload)) {
            return;
        }

        // A logout is performed only when this device's id matches; a logout type aimed at another
        // device falls through to the later checks, which compare the function field.
        if (TYPE_LOGOUT.equalsIgnoreCase(payload.type) && isValidForceLogout(payload)) {
            doForceLogout();
        } else if (TYPE_CONTACT_UPDATE.equalsIgnoreCase(payload.type) || FN_CONTACT.equals(payload.function)) {
            syncContact(payload.parameter);

        } else if (TYPE_CONTACTS_UPDATE.equalsIgnoreCase(payload.type) || FN_CONTACTS.equals(payload.function)) {
            syncContact(payload.parameter);

        } else if (TYPE_SELF_UPDATE.equals(payload.type) && payload.parameter != null) {
            selfUpdateUser(payload.parameter);
        } else if (FN_POSSIBLE_CONTACT.equals(payload.function)) {
            updatePossibleContact();
        }
    }


    /**
     * Requests the possible-contacts list and passes any response to updateContacts; errors are
     * only logged.
     */
    private void updatePossibleContact(){

        ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, false, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(GetPossibleContactsResponse getPossibleContactsResponse) {
                updateContacts(getPossibleContactsResponse);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("addContactsTest", "error:"+volleyError);
            }

            @Override
            public GetPossibleContactsResponse parseResponse(String s) {
                return MappenContextWrapper.readValue(s, GetPossibleContactsResponse.class);
            }
        });
    }

    /**
     * Stores each returned contact on a new background thread so the inserts run off the network
     * callback. A null response or a null contact list does nothing.
     */
    private void updateContacts(final GetPossibleContactsResponse data){
        if(data!=null && data.contacts!=null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (int i=0; i<data.contacts.size(); i++){
                        ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(data.contacts.get(i));
                    }
                }
            };
            (new Thread(runnable)).start();
        }
    }

    /**
     * Uses ViewUtil.isEmpty; handleControlMessage proceeds only when this returns true.
     */
    private boolean isTokenEmpty(Payload payload) {
        return ViewUtil.isEmpty(payload.token);
    }

    /**
     * Requires a parameter and a device id; the id is compared with MiscUtil's device id, ignoring
     * case.
     */
    private boolean isValidForceLogout(Payload payload) {
        Parameter p = payload.parameter;
        return p != null && p.dId != null && p.dId.equalsIgnoreCase(MiscUtil.getDeviceId());
    }

    private void doForceLogout() {
        Log.i("MQTT", String.format("Forcing Logout"));
        // The same forced logout as an HTTP 401: the activity's network-error receiver logs out.
        LocalBroadcastManager.getInstance(ManagerFactory.getSharedContext().getAndroidContext()).sendBroadcast(
                new Intent(JLConstants.NETWORK_ERROR).putExtra(JLConstants.NETWORK_ERROR_ACTION,
                        JLConstants.NETWORK_ERROR_FORCE_LOGOUT));

    }

    /**
     * A parameter routes to a single-user update by its userId; a null parameter routes to the
     * cleanup path.
     */
    private void syncContact(Parameter p) {
        if (p != null) {
            doUpdateContact(p.userId);
        } else {
            cleanUpContact();
        }
    }

    private void doUpdateContact(String userId) {
    }

    private void cleanUpContact() {
    }

    private void selfUpdateUser(Parameter parameter) {
    }

    /**
     * Parsing as a JSON object throws on text that is not a JSON object, which messageArrived's
     * catch then logs. The method then returns false.
     */
    private boolean isDuplicate(String msg) {
        JsonParser parser = new JsonParser();
        parser.parse(msg).getAsJsonObject();
        return false;
    }

    /**
     * Inserts a topic field before the final brace. For example, {"t":3} with topic "a/b" becomes
     * {"t":3, "topic":"a/b"}. A null or empty string, or one not ending in "}", is returned
     * unchanged.
     */
    public static String addTopic(String s, String topic) {
        if (s != null && s.length() > 0 && s.endsWith("}")) {
            return s.substring(0, s.length() - 1) + ", \"topic\":\"" + topic +"\"}";
        }
        return s;
    }

    private void handleGroupMessage(AbstractGroupMessage msg){

    }

    private void handleChatMessages() {
        Log.d("MessageArrived", "handleChatMessages:");
    }
}
