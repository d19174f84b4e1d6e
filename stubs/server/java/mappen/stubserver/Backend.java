/*
 * Stands in for the state and logic of the app's back end (the endpoints NetworkManagerImpl and
 * UploadService call): accounts and PINs, friends and device contacts, locations and cheers, plans
 * and their comments, all in memory. Changes other users must see are pushed to their MQTT topic
 * as the action and comment messages hydra/MQTTCallbackHandler reads.
 */
package mappen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Backend {

    /** An HTTP error status with the message the app shows (see JLErrorListener). */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        String id, phoneKey, phone, name, username, profile, token, pushToken, batteryLevel, batteryState;
        /** The device of the current session (the "deviceId" every call carries). */
        String deviceId;
        JsonObject placemark;
        int wifiOn;
        long syncTime, ghostUntil;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> requestsFrom = new LinkedHashSet<>();
        final Set<String> ignored = new HashSet<>();
        final Set<String> locationAskers = new LinkedHashSet<>();
        /** Ids (see possibleContacts) of numbers of my address book on no account, invited from the swiper. */
        final Set<String> invitedNumbers = new HashSet<>();
    }

    private static class Plan {
        String id, owner, name, parentId;
        /** Set on a sponsored plan only (it has no owner): the sponsor's name and the cover image URL. */
        String sponsor, cover;
        JsonObject placemark;
        long startTime, updated;
        int hidden;
        boolean cancelled;
        final List<String> going = new ArrayList<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> cheers = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    /** UI copy the app stores from "phrases"; share, remind, the card headers and the swiper title are format strings. */
    private static final String[][] PHRASES = {
            {"plan", "What's the plan?"}, {"share", "%s - join me on Mappen: %s"}, {"remind", "Don't forget: %s %s"},
            {"plut", "Plans"}, {"suggested", "Suggested"}, {"sponsored", "Sponsored"}, {"shareEvent", "Share plan"},
            {"swiperTitle", "Do you know %s?"}, {"swiperYes", "Add"}, {"swiperNo", "Skip"},
            {"swiperYesText", "Request sent"}, {"swiperNoText", "Skipped"},
            {"swiperAddFriendsHeader", "Find your friends"}, {"swiperAddFriendsBtn", "Add friends"},
            {"frCardHeader", "%s wants to be friends"}, {"frCardYesBtn", "Accept"}, {"frCardNoBtn", "Ignore"},
            {"rcCardHeader", "%s is in your contacts"}, {"rcCardViewBtn", "View"},
            {"locCardHeader", "Share your location with friends"}, {"locCardBtn", "Turn on"},
            {"pushCardHeader", "Hear about your friends' plans"}, {"pushCardBtn", "Turn on"}};

    StubBroker broker;
    private final String mImageBase;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random mRandom = new Random();
    private final Map<String, String> mPins = new HashMap<>();
    private final Map<String, String[]> mSignups = new HashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    /** userId to its address book: phone key to {recordId, name, number as uploaded}. */
    private final Map<String, Map<String, String[]>> mDeviceContacts = new HashMap<>();
    private final Map<String, Plan> mPlans = new LinkedHashMap<>();
    /** Sponsored plans by id, as the ad service places them (see sponsor). */
    private final Map<String, Plan> mSponsored = new LinkedHashMap<>();
    private final Map<String, String[]> mCheers = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final List<JsonObject> mFeedback = new ArrayList<>();
    /** FCM data messages for each user id, oldest first, until the host delivers them. */
    private final Map<String, List<Map<String, String>>> mPushes = new HashMap<>();
    private int mNextId;

    Backend(String imageBase) {
        mImageBase = imageBase;
    }

    static String topic(String userId) {
        return "user/" + userId;
    }

    /** While on, every call is answered 427. */
    volatile boolean maintenance;
    /** Calls from app versions ("v", e.g. "a1.0") below this one are answered 426; null: none. */
    volatile String minimumVersion;
    /** Path to the number of its next calls answered 503. */
    private final Map<String, Integer> mOverloaded = new HashMap<>();

    synchronized void overload(String path, int calls) {
        mOverloaded.put(path, calls);
    }

    /** Compares the numbers of two versions such as "a1.0" and "a1.2". */
    private static boolean older(String version, String than) {
        String[] a = version.replaceAll("^[^0-9]*", "").split("\\.");
        String[] b = than.replaceAll("^[^0-9]*", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The account of phone: id, name, phone, token, pushToken, deviceId; null when none. */
    synchronized Map<String, String> account(String phone) {
        User u = byPhone(phoneKey(phone));
        if (u == null) {
            return null;
        }
        Map<String, String> account = new HashMap<>();
        account.put("id", u.id);
        account.put("name", u.name);
        account.put("phone", u.phone);
        account.put("token", u.token);
        account.put("pushToken", u.pushToken);
        account.put("deviceId", u.deviceId);
        return account;
    }

    /** The texts of the feedback received, oldest first. */
    synchronized List<String> feedback() {
        List<String> texts = new ArrayList<>();
        for (JsonObject f : mFeedback) {
            texts.add(str(f, "text"));
        }
        return texts;
    }

    synchronized String pinFor(String phone) {
        return mPins.get(phoneKey(phone));
    }

    /** Takes the FCM data messages waiting for userId, oldest first. */
    synchronized List<Map<String, String>> pushesFor(String userId) {
        List<Map<String, String>> pushes = mPushes.remove(userId);
        return pushes == null ? new ArrayList<Map<String, String>>() : pushes;
    }

    /**
     * A sponsored plan, as the ad service would place it; offered among the suggestions to the
     * users whose last shared position is within 40 km of it. Returns its id.
     */
    synchronized String sponsor(String name, long startTime, JsonObject placemark, String sponsor, String cover) {
        Plan p = new Plan();
        p.id = id("a");
        p.name = name;
        p.startTime = startTime;
        p.placemark = placemark;
        p.sponsor = sponsor;
        p.cover = cover;
        p.updated = now();
        mSponsored.put(p.id, p);
        return p.id;
    }

    synchronized byte[] image(String name) {
        return mImages.get(name);
    }

    /**
     * Answers one call; path is relative to /v3/ (or user/profileUpload with the file's bytes).
     */
    synchronized JsonObject call(String path, JsonObject in, byte[] upload) {
        if (maintenance) {
            throw new Fail(427, "down for maintenance");
        }
        if (minimumVersion != null && str(in, "v") != null && older(str(in, "v"), minimumVersion)) {
            throw new Fail(426, "this version of the app is no longer supported");
        }
        Integer refusals = mOverloaded.get(path);
        if (refusals != null && refusals > 0) {
            mOverloaded.put(path, refusals - 1);
            throw new Fail(503, "overloaded, try again");
        }
        switch (path) {
            case "user/phoneCheck":
                return phoneCheck(in);
            case "user/validatePin":
                return validatePin(in);
            case "user/login":
                return login(in);
            case "user/create":
                return create(in);
            case "user/addDeviceContacts":
                return addDeviceContacts(in);
        }
        User me = auth(in);
        switch (path) {
            case "user/profileUpload":
                if (upload == null) {
                    throw new Fail(400, "no profile part");
                }
                String name = me.id + "-" + (++mNextId) + ".jpg";
                mImages.put(name, upload);
                me.profile = mImageBase + name;
                return obj("status", "ok", "filename", me.profile);
            case "user/update":
                return update(me, in);
            case "user/logout":
                me.token = null;
                return obj("status", "ok");
            case "user/deactivate":
                deactivate(me);
                return obj("status", "adios");
            case "user/feedback":
                mFeedback.add(in);
                return obj("status", "ok");
            case "user/updateNotificationSettings":
                me.pushToken = str(in, "pushToken");
                return obj("status", "ok");
            case "user/contact":
                return obj("contact", view(user(str(in, "contactId")), me));
            case "user/byUsername":
                User found = search(str(in, "username"));
                return obj("status", "ok", "contact", found == null ? null : view(found, me));
            case "user/possibleContacts":
                return obj("contacts", possibleContacts(me));
            case "user/addContact":
                User other = user(str(in, "contactUserId"));
                addContact(me, other);
                return obj("status", "ok", "contact", view(other, me));
            case "user/addContacts":
                return addContacts(me, in);
            case "user/ignoreContactRequest":
                me.requestsFrom.remove(str(in, "contactUserId"));
                me.ignored.add(str(in, "contactUserId"));
                return obj("status", "ok");
            case "user/removeContact":
                User friend = user(str(in, "contactUserId"));
                me.friends.remove(friend.id);
                friend.friends.remove(me.id);
                send(friend, action("user/contact", obj("userId", me.id)));
                return obj("status", "removed");
            case "location/onResume":
                return home(me);
            case "location/share":
                return share(me, in);
            case "location/ghostMode":
                double seconds = Double.parseDouble(str(in, "vanishSeconds"));
                me.ghostUntil = seconds > 0 ? now() + (long) seconds : 0;
                pushLocation(me, Collections.<String>emptySet());
                return obj("status", "ok");
            case "location/request":
                return requestLocation(me, user(str(in, "forUserId")));
            case "location/cheer":
                return cheerLocation(me, in);
            case "location/uncheer":
                String[] cheer = mCheers.get(str(in, "cheerId"));
                if (cheer == null || !cheer[0].equals(me.id)) {
                    throw new Fail(400, "no such cheer");
                }
                mCheers.remove(str(in, "cheerId"));
                send(mUsers.get(cheer[1]), action("uncheer location", obj("cheerId", str(in, "cheerId"))));
                return obj("status", "ok");
            case "event/create":
                return createPlan(me, in);
            case "event/events":
                return obj("status", "ok", "events", events(me));
            case "event/details":
                Plan suggested = suggestion(me, str(in, "eventId"));
                if (suggested != null) {
                    return obj("status", "ok", "event", suggestionView(suggested));
                }
                return obj("status", "ok", "event", eventView(plan(me, in), me, num(in, "sendComments") == 1));
            case "event/AddMe":
                return join(me, plan(me, in));
            case "event/removeMe":
                removeUsers(plan(me, in), Collections.singletonList(me.id), me);
                return obj("status", "removed");
            case "event/cancel":
                Plan plan = plan(me, in);
                if (!plan.owner.equals(me.id)) {
                    throw new Fail(400, "only the owner can cancel a plan");
                }
                cancel(plan, me);
                return obj("status", "removed");
            case "event/updateUsers":
                return updateUsers(me, plan(me, in), in);
            case "event/update":
                return updatePlan(me, plan(me, in), in);
            case "event/cheer":
            case "event/uncheer":
                Plan cheered = plan(me, in);
                boolean on = path.equals("event/cheer");
                if (on ? cheered.cheers.add(me.id) : cheered.cheers.remove(me.id)) {
                    tell(cheered, me, action(on ? "event cheer" : "event uncheer", obj("eventId", cheered.id, "userId", me.id)));
                }
                return obj("status", "ok");
            case "event/unsendComment":
                return unsend(me, plan(me, in), str(in, "guid"));
            default:
                throw new Fail(404, "unknown call " + path);
        }
    }

    /**
     * A comment the app published on event_comment/<eventId>: kept for event/details and relayed
     * to everyone else who sees the plan.
     */
    synchronized void comment(String eventId, String senderId, String payload) {
        Plan p = mPlans.get(eventId);
        User sender = mUsers.get(senderId);
        if (p == null || sender == null || !sees(sender, p)) {
            return;
        }
        JsonObject in = parse(payload);
        JsonObject comment = obj("f", sender.id, "m", str(in, "m"), "w", now(), "n", sender.name, "i", sender.profile,
                "u", str(in, "u"));
        p.comments.add(comment);
        JsonObject relay = parse(json(comment));
        relay.addProperty("t", 0);
        relay.addProperty("e", p.id);
        tell(p, sender, relay);
    }

    // ---- accounts

    private JsonObject phoneCheck(JsonObject in) {
        String key = phoneKey(str(in, "phone"));
        if (key.length() < 10) {
            throw new Fail(421, "phone not valid");
        }
        mPins.put(key, String.format("%04d", mRandom.nextInt(10000)));
        return obj("status", byPhone(key) != null ? "user" : "new");
    }

    private JsonObject validatePin(JsonObject in) {
        String key = phoneKey(str(in, "key"));
        checkPin(key, str(in, "pin"));
        String kh = UUID.randomUUID().toString();
        String id = id("u");
        mSignups.put(kh, new String[]{id, key});
        return obj("status", "ok", "userId", id, "kh", kh);
    }

    private JsonObject login(JsonObject in) {
        String key = phoneKey(str(in, "identifier"));
        User u = byPhone(key);
        if (u == null) {
            throw new Fail(421, "no account for this phone");
        }
        checkPin(key, str(in, "password"));
        return session(u, in);
    }

    private JsonObject create(JsonObject in) {
        String[] signup = mSignups.get(str(in, "kh"));
        if (signup == null) {
            throw new Fail(421, "sign-up key not valid");
        }
        if (byPhone(signup[1]) != null) {
            throw new Fail(421, "You already have an account");
        }
        if (byUsername(str(in, "username")) != null) {
            throw new Fail(421, "username taken");
        }
        User u = new User();
        u.id = signup[0];
        u.phoneKey = signup[1];
        u.phone = str(in, "phone");
        u.name = str(in, "name");
        u.username = str(in, "username");
        mUsers.put(u.id, u);
        return session(u, in);
    }

    private void checkPin(String key, String pin) {
        if (pin == null || !pin.equals(mPins.get(key))) {
            throw new Fail(421, "PIN does not match");
        }
        mPins.remove(key);
    }

    /**
     * New token; the MQTT client id the app will use (its "v") gets this user's subscription.
     */
    private JsonObject session(User u, JsonObject in) {
        String device = str(in, "deviceId");
        if (u.deviceId != null && device != null && !device.equals(u.deviceId)) {
            // One device per account: the earlier one gets a "force logout" control message.
            send(u, obj("t", -1, "m", obj("n", "force logout", "p", obj("dId", u.deviceId))));
        }
        u.deviceId = device;
        u.token = UUID.randomUUID().toString();
        if (str(in, "v") != null) {
            broker.prepareSession(str(in, "v"), topic(u.id));
        }
        JsonObject out = home(u);
        out.addProperty("status", "ok");
        out.add("user", view(u, u));
        out.add("token", obj("value", u.token, "expires", 0));
        return out;
    }

    private User auth(JsonObject in) {
        User u = mUsers.get(str(in, "userId"));
        if (u == null || u.token == null || !u.token.equals(str(in, "token"))) {
            throw new Fail(401, "session not valid");
        }
        return u;
    }

    private JsonObject update(User me, JsonObject in) {
        String username = str(in, "username");
        if (username != null) {
            User other = byUsername(username);
            if (other != null && other != me) {
                throw new Fail(421, "username taken");
            }
            me.username = username;
        }
        if (str(in, "name") != null) {
            me.name = str(in, "name");
        }
        return obj("status", "ok", "user", view(me, me));
    }

    private void deactivate(User me) {
        for (Plan p : mPlans.values()) {
            if (p.owner.equals(me.id) && !p.cancelled) {
                cancel(p, me);
            }
            p.going.remove(me.id);
            p.cheers.remove(me.id);
        }
        mUsers.remove(me.id);
        mDeviceContacts.remove(me.id);
        for (User u : mUsers.values()) {
            u.friends.remove(me.id);
            u.requestsFrom.remove(me.id);
            u.locationAskers.remove(me.id);
        }
    }

    // ---- people

    /**
     * Accepts the other's request or sends one; true when the two are friends afterwards.
     */
    private boolean addContact(User me, User other) {
        if (other == me) {
            throw new Fail(400, "cannot add yourself");
        }
        me.ignored.remove(other.id);
        if (me.friends.contains(other.id)) {
            return true;
        }
        if (me.requestsFrom.remove(other.id)) {
            me.friends.add(other.id);
            other.friends.add(me.id);
            other.requestsFrom.remove(me.id);
            send(other, action("contact update", obj("userId", me.id)));
            return true;
        }
        if (other.requestsFrom.add(me.id)) {
            send(other, action("friend request", obj("user", view(me, other))));
        }
        return false;
    }

    private JsonObject addContacts(User me, JsonObject in) {
        JsonArray contacts = new JsonArray();
        List<String> invited = new ArrayList<>();
        for (String id : ids(in, "add")) {
            if (!mUsers.containsKey(id) && book(me.id).containsKey(phoneKey(id))) {
                // A number of my address book on no account (see possibleContacts): invited.
                me.invitedNumbers.add(id);
                invited.add(id);
                continue;
            }
            User other = user(id);
            if (addContact(me, other)) {
                contacts.add(view(other, me));
            } else {
                invited.add(id);
            }
        }
        for (String id : ids(in, "ignore")) {
            me.requestsFrom.remove(id);
            me.ignored.add(id);
        }
        return obj("status", "ok", "contacts", contacts, "invited", invited);
    }

    /**
     * Keeps the uploader's address book and suggests the app users in it. Right after validatePin
     * the app sends validatePin's userId and kh as userId and token; the upload may land before or
     * after user/create (the app does not wait for it), so the kh stays good for this.
     */
    private JsonObject addDeviceContacts(JsonObject in) {
        String[] signup = mSignups.get(str(in, "token"));
        String id = signup != null && signup[0].equals(str(in, "userId")) ? signup[0] : auth(in).id;
        Map<String, String[]> book = new LinkedHashMap<>();
        for (JsonElement contact : array(in, "deviceContacts")) {
            for (JsonElement phone : array(contact.getAsJsonObject(), "phones")) {
                String number = str(phone.getAsJsonObject(), "number");
                book.put(phoneKey(number), new String[]{str(contact.getAsJsonObject(), "recordId"),
                        str(contact.getAsJsonObject(), "name"), number});
            }
        }
        mDeviceContacts.put(id, book);
        JsonArray suggestions = new JsonArray();
        for (User u : mUsers.values()) {
            if (!u.id.equals(id) && book.containsKey(u.phoneKey) && !u.friends.contains(id)) {
                suggestions.add(obj("userId", u.id, "name", u.name, "profile", u.profile, "text", "In your contacts"));
            }
        }
        return obj("status", "ok", "suggestions", suggestions, "total", suggestions.size());
    }

    /**
     * App users in my address book or with me in theirs, and those with a request either way;
     * then, to invite, each contact of my address book with no number of an account, by its first
     * number (id: calling code 1 and that number's last ten digits, as the app keeps a phone
     * contact's id: 11 characters, never an app user's 12).
     */
    private JsonArray possibleContacts(User me) {
        Map<String, String[]> mine = book(me.id);
        JsonArray out = new JsonArray();
        for (User u : mUsers.values()) {
            boolean dc = mine.containsKey(u.phoneKey);
            boolean reverseDc = book(u.id).containsKey(me.phoneKey);
            boolean friend = me.friends.contains(u.id);
            boolean sent = u.requestsFrom.contains(me.id);
            boolean received = me.requestsFrom.contains(u.id);
            // Friends are no possible contacts: the app reads isReverseContact 1 as a request.
            if (u != me && !friend && !me.ignored.contains(u.id) && (dc || reverseDc || sent || received)) {
                out.add(obj("userId", u.id, "username", u.username, "name", u.name, "profile", u.profile,
                        "phone", dc ? u.phone : null, "recordId", dc ? mine.get(u.phoneKey)[0] : null, "isDc", dc ? 1 : 0,
                        "isReverseDc", reverseDc ? 1 : 0, "isContact", sent ? 1 : 0, "isReverseContact", received ? 1 : 0));
            }
        }
        Set<String> listed = new HashSet<>();
        for (Map.Entry<String, String[]> e : mine.entrySet()) {
            if (byPhone(e.getKey()) != null) {
                listed.add(e.getValue()[0]);
            }
        }
        for (Map.Entry<String, String[]> e : mine.entrySet()) {
            String id = "1" + e.getKey();
            if (listed.add(e.getValue()[0]) && !me.ignored.contains(id)) {
                out.add(obj("userId", id, "name", e.getValue()[1], "phone", e.getValue()[2],
                        "recordId", e.getValue()[0], "isDc", 1, "isContact", me.invitedNumbers.contains(id) ? 1 : 0));
            }
        }
        return out;
    }

    private Map<String, String[]> book(String userId) {
        Map<String, String[]> book = mDeviceContacts.get(userId);
        return book == null ? Collections.<String, String[]>emptyMap() : book;
    }

    // ---- locations

    private JsonObject share(User me, JsonObject in) {
        if (object(in, "placemark") != null) {
            me.placemark = object(in, "placemark");
        }
        me.batteryLevel = str(in, "batteryLevel");
        me.batteryState = str(in, "batteryState");
        me.wifiOn = in.has("wifiOn") && in.get("wifiOn").getAsBoolean() ? 1 : 0;
        me.syncTime = now();
        Set<String> askers = new HashSet<>(me.locationAskers);
        me.locationAskers.clear();
        pushLocation(me, askers);
        return obj("status", "ok");
    }

    /**
     * "location" to my friends; those who asked for it (askers) get it with centerMap.
     */
    private void pushLocation(User me, Set<String> askers) {
        JsonObject location = location(me);
        for (String id : location == null ? Collections.<String>emptySet() : me.friends) {
            send(mUsers.get(id), action("location", obj("userId", me.id, "location", location,
                    "centerMap", askers.contains(id))));
        }
    }

    /**
     * What friends see; while invisible, status 1 without a placemark (the app removes the pin).
     */
    private JsonObject location(User u) {
        if (u.ghostUntil > now()) {
            return obj("status", 1, "name", u.name + " is hidden right now");
        }
        if (u.placemark == null) {
            return null;
        }
        return obj("placemark", u.placemark, "batteryLevel", u.batteryLevel, "batteryState", u.batteryState,
                "wifiOn", u.wifiOn, "lastSyncTime", String.valueOf(u.syncTime), "status", 0);
    }

    /**
     * A position under five minutes old is "current"; otherwise the friend is asked to share
     * (syncRequestUserIds of its location/onResume, and an FCM "send location") and the answer
     * is "requested".
     */
    private JsonObject requestLocation(User me, User friend) {
        if (!me.friends.contains(friend.id)) {
            throw new Fail(400, "not a friend");
        }
        if (friend.ghostUntil > now()) {
            return obj("status", "failed", "location", location(friend));
        }
        if (friend.placemark != null && now() - friend.syncTime < 300) {
            return obj("status", "current", "location", location(friend));
        }
        friend.locationAskers.add(me.id);
        push(friend, "send location", "true");
        return obj("status", "requested");
    }

    private JsonObject cheerLocation(User me, JsonObject in) {
        User friend = user(str(in, "forUserId"));
        if (!me.friends.contains(friend.id)) {
            throw new Fail(400, "not a friend");
        }
        String id = id("c");
        mCheers.put(id, new String[]{me.id, friend.id});
        JsonObject placemark = object(in, "placemark") != null ? object(in, "placemark") : friend.placemark;
        send(friend, action("cheer location", obj("cheerId", id, "userId", me.id,
                "placemark", placemark != null ? placemark : new JsonObject())));
        push(friend, "message", "%s cheered your location", "name-array", json(arrayOf(me.name)),
                "phone-array", json(arrayOf(me.phone)), "category", "locationCheer");
        return obj("status", "ok", "cheerId", id);
    }

    /** Queues an FCM data message (key, value pairs) for u. */
    private void push(User u, String... pairs) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        if (!mPushes.containsKey(u.id)) {
            mPushes.put(u.id, new ArrayList<Map<String, String>>());
        }
        mPushes.get(u.id).add(data);
    }

    private static JsonArray arrayOf(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    /**
     * Cheers received on my location and on my plans.
     */
    private String score(User u) {
        int score = 0;
        for (String[] cheer : mCheers.values()) {
            score += cheer[1].equals(u.id) ? 1 : 0;
        }
        for (Plan p : mPlans.values()) {
            score += p.owner.equals(u.id) ? p.cheers.size() : 0;
        }
        return String.valueOf(score);
    }

    // ---- plans

    private JsonObject createPlan(User me, JsonObject in) {
        Plan p = new Plan();
        p.id = id("e");
        p.owner = me.id;
        p.name = str(in, "name");
        p.placemark = object(in, "placemark");
        p.hidden = (int) num(in, "hidden");
        p.startTime = (long) num(in, "startTime");
        p.parentId = str(in, "eventParentId");
        p.updated = now();
        p.going.add(me.id);
        for (String id : ids(in, "userIds")) {
            if (mUsers.containsKey(id) && !p.going.contains(id)) {
                p.going.add(id);
            }
        }
        p.blocked.addAll(ids(in, "ignoreUserIds"));
        if (mSponsored.containsKey(p.parentId)) {
            mSponsored.get(p.parentId).going.add(me.id);
        }
        mPlans.put(p.id, p);
        announce(p, viewers(p), me);
        return obj("status", "ok", "event", eventView(p, me, false));
    }

    private Plan plan(User me, JsonObject in) {
        Plan p = mPlans.get(str(in, "eventId"));
        if (p == null) {
            throw new Fail(400, "no such plan");
        }
        if (p.cancelled) {
            throw new Fail(430, "This plan was cancelled");
        }
        if (!sees(me, p)) {
            throw new Fail(400, "this plan is not shared with you");
        }
        return p;
    }

    /**
     * Not hidden from u, and u is in it, or a friend of its owner, or (unless friends-only) a
     * friend of someone going.
     */
    private boolean sees(User u, Plan p) {
        if (p.cancelled || p.blocked.contains(u.id)) {
            return false;
        }
        if (p.owner.equals(u.id) || p.going.contains(u.id) || u.friends.contains(p.owner)) {
            return true;
        }
        for (String id : p.going) {
            if (p.hidden == 0 && u.friends.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private List<User> viewers(Plan p) {
        List<User> viewers = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (sees(u, p)) {
                viewers.add(u);
            }
        }
        return viewers;
    }

    private void checkMember(User me, Plan p) {
        if (!p.owner.equals(me.id) && !p.going.contains(me.id)) {
            throw new Fail(400, "you are not in this plan");
        }
    }

    private JsonObject join(User me, Plan p) {
        if (p.hidden == 1 && !me.friends.contains(p.owner) && !p.owner.equals(me.id) && !p.going.contains(me.id)) {
            throw new Fail(400, "only the owner's friends can join this plan");
        }
        if (!p.going.contains(me.id)) {
            p.going.add(me.id);
            addUsers(p, Collections.singletonList(me), Collections.singletonList(me));
        }
        return obj("status", "rsvp", "event", eventView(p, me, false));
    }

    private JsonObject updateUsers(User me, Plan p, JsonObject in) {
        checkMember(me, p);
        p.hidden = (int) num(in, "hidden");
        List<String> removed = new ArrayList<>(ids(in, "toRemoveUserIds"));
        removed.addAll(ids(in, "blockUserIds"));
        removed.retainAll(p.going);
        if (!removed.isEmpty()) {
            removeUsers(p, removed, me);
        }
        p.blocked.addAll(ids(in, "blockUserIds"));
        p.blocked.removeAll(ids(in, "unblockUserIds"));
        List<User> added = new ArrayList<>();
        List<User> fresh = new ArrayList<>();
        List<User> before = viewers(p);
        for (String id : ids(in, "toAddUserIds")) {
            if (mUsers.containsKey(id) && !p.going.contains(id) && !p.blocked.contains(id)) {
                p.going.add(id);
                added.add(mUsers.get(id));
                if (!before.contains(mUsers.get(id))) {
                    fresh.add(mUsers.get(id));
                }
            }
        }
        if (!added.isEmpty()) {
            announce(p, fresh, me);
            fresh.add(me);
            addUsers(p, added, fresh);
        }
        p.updated = now();
        return obj("status", "ok");
    }

    /**
     * "add users" to those who see the plan, except skip (the actor, and those just sent the plan).
     */
    private void addUsers(Plan p, List<User> added, List<User> skip) {
        JsonArray users = new JsonArray();
        for (User u : added) {
            users.add(obj("u", UUID.randomUUID().toString(), "userId", u.id, "username", u.username, "name", u.name,
                    "profile", u.profile));
        }
        JsonObject msg = action("add users", obj("eventId", p.id, "users", users));
        for (User u : viewers(p)) {
            if (!skip.contains(u)) {
                send(u, msg);
            }
        }
    }

    private void removeUsers(Plan p, List<String> ids, User me) {
        List<User> before = viewers(p);
        p.going.removeAll(ids);
        JsonObject msg = action("remove users", obj("eventId", p.id, "userIds", ids));
        for (User u : before) {
            if (u != me) {
                send(u, msg);
            }
        }
    }

    private JsonObject updatePlan(User me, Plan p, JsonObject in) {
        checkMember(me, p);
        JsonObject change = obj("eventId", p.id);
        if (str(in, "name") != null) {
            p.name = str(in, "name");
            change.addProperty("name", p.name);
        }
        if (in.has("startTime")) {
            p.startTime = (long) num(in, "startTime");
            change.addProperty("startTime", p.startTime);
        }
        if (object(in, "placemark") != null) {
            p.placemark = object(in, "placemark");
            change.add("placemark", p.placemark);
        }
        p.updated = now();
        tell(p, me, action("event update", change));
        return obj("status", "updated");
    }

    private void cancel(Plan p, User owner) {
        tell(p, owner, action("cancel event", obj("eventId", p.id, "notify", owner.name + " cancelled " + p.name)));
        p.cancelled = true;
    }

    private JsonObject unsend(User me, Plan p, String guid) {
        JsonObject found = null;
        for (JsonObject comment : p.comments) {
            if (String.valueOf(guid).equals(str(comment, "u"))) {
                found = comment;
            }
        }
        if (found == null || !(me.id.equals(str(found, "f")) || p.owner.equals(me.id))) {
            throw new Fail(400, "no such comment of yours");
        }
        p.comments.remove(found);
        tell(p, me, action("unsend event message", obj("guid", guid)));
        return obj("status", "unsend");
    }

    /**
     * "new event" to each of users but me; the app requires a placemark object in it.
     */
    private void announce(Plan p, Collection<User> users, User me) {
        for (User u : users) {
            if (u != me && p.placemark != null) {
                JsonObject event = eventView(p, u, false);
                event.addProperty("placemarkTxt", json(p.placemark));
                event.addProperty("userIdsTxt", String.join(",", p.going));
                event.addProperty("blockedTxt", String.join(",", p.blocked));
                event.addProperty("eventParentId", p.parentId);
                send(u, action("new event", event));
            }
        }
    }

    private void tell(Plan p, User except, JsonObject msg) {
        for (User u : viewers(p)) {
            if (u != except) {
                send(u, msg);
            }
        }
    }

    /**
     * Suggested events: the open, upcoming plans with a place that friends of my friends made and
     * I do not see, unless I started a plan from one already. The suggestion ("s" + plan id) has
     * no owner; it is "suggested by" the plan's maker. Then the upcoming sponsored plans near me,
     * likewise unless I started a plan from one.
     */
    private JsonArray suggestions(User me) {
        JsonArray out = new JsonArray();
        for (Plan p : mPlans.values()) {
            if (suggestion(me, "s" + p.id) != null) {
                out.add(suggestionView(p));
            }
        }
        for (Plan p : mSponsored.values()) {
            if (suggestion(me, p.id) != null) {
                out.add(suggestionView(p));
            }
        }
        return out;
    }

    /** The plan behind a suggestion id (or a sponsored plan's id), if it is suggested to me. */
    private Plan suggestion(User me, String id) {
        Plan p = id != null && id.startsWith("s") ? mPlans.get(id.substring(1)) : mSponsored.get(id);
        if (p == null || p.hidden != 0 || p.cancelled || p.placemark == null || p.blocked.contains(me.id)
                || (p.startTime != 0 && p.startTime < now()) || (p.sponsor == null && sees(me, p))) {
            return null;
        }
        for (Plan mine : mPlans.values()) {
            if (mine.owner.equals(me.id) && id.equals(mine.parentId)) {
                return null;
            }
        }
        if (p.sponsor != null) {
            return me.placemark != null && DistanceMatrix.metres(num(me.placemark, "lat"), num(me.placemark, "lon"),
                    num(p.placemark, "lat"), num(p.placemark, "lon")) <= 40000 ? p : null;
        }
        for (String friend : me.friends) {
            if (mUsers.containsKey(friend) && mUsers.get(friend).friends.contains(p.owner)) {
                return p;
            }
        }
        return null;
    }

    /** A sponsored plan's interested are those who started a plan from it. */
    private JsonObject suggestionView(Plan p) {
        boolean sponsored = p.sponsor != null;
        return obj("eventId", sponsored ? p.id : "s" + p.id, "name", p.name, "startTime", p.startTime, "placemark", p.placemark,
                "sponsoredBy", sponsored ? p.sponsor : mUsers.get(p.owner).name, "interested", p.going.size(),
                "isSponsored", sponsored ? 1 : 0, "cover", p.cover, "lastUpdatedTime", String.valueOf(p.updated));
    }

    private JsonArray events(User me) {
        JsonArray events = new JsonArray();
        for (Plan p : mPlans.values()) {
            if (sees(me, p)) {
                events.add(eventView(p, me, false));
            }
        }
        return events;
    }

    /**
     * Event as the app reads it; comments are JSON strings; users cheered flag 1 plus cheeredUsers
     * for those not going, as the owner's cheer list merges both.
     */
    private JsonObject eventView(Plan p, User me, boolean withComments) {
        JsonArray users = new JsonArray();
        JsonArray cheered = new JsonArray();
        JsonArray comments = new JsonArray();
        for (String id : p.going) {
            JsonObject user = view(mUsers.get(id), me);
            user.addProperty("cheered", p.cheers.contains(id) ? 1 : 0);
            users.add(user);
        }
        for (String id : p.cheers) {
            if (!p.going.contains(id)) {
                cheered.add(view(mUsers.get(id), me));
            }
        }
        for (JsonObject comment : p.comments) {
            comments.add(json(comment));
        }
        return obj("eventId", p.id, "name", p.name, "ownerUserId", p.owner, "startTime", p.startTime,
                "placemark", p.placemark, "hidden", p.hidden, "iAmGoing", p.going.contains(me.id) ? 1 : 0,
                "userIds", p.going, "blocked", p.blocked, "users", users, "cheeredUsers", cheered,
                "cheeredCount", p.cheers.size(), "lastUpdatedTime", String.valueOf(p.updated),
                "comments", withComments ? comments : null);
    }

    // ---- shared shapes

    /**
     * location/onResume, and the body of login and user/create.
     */
    private JsonObject home(User me) {
        JsonArray people = new JsonArray();
        for (User u : mUsers.values()) {
            if (me.friends.contains(u.id) || me.requestsFrom.contains(u.id)) {
                people.add(view(u, me));
            }
        }
        final Map<String, Integer> counts = new HashMap<>();
        Map<String, JsonObject> recent = new LinkedHashMap<>();
        for (Plan p : mPlans.values()) {
            if (p.name != null) {
                counts.put(p.name, counts.containsKey(p.name) ? counts.get(p.name) + 1 : 1);
                if (p.owner.equals(me.id)) {
                    recent.put(p.name, obj("name", p.name, "placemark", p.placemark));
                }
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, (a, b) -> counts.get(b) - counts.get(a));
        JsonArray popular = new JsonArray();
        for (String name : names.subList(0, Math.min(5, names.size()))) {
            popular.add(obj("name", name));
        }
        JsonObject phrases = obj("popular", popular);
        for (String[] phrase : PHRASES) {
            phrases.addProperty(phrase[0], phrase[1]);
        }
        return obj("users", people, "events", events(me), "suggestedEvents", suggestions(me), "friendIds", me.friends,
                "syncRequestUserIds", me.locationAskers, "phrases", phrases, "recent", recent.values(),
                "inviteCount", me.requestsFrom.size(), "score", score(me));
    }

    /**
     * A user as me sees it: phone for self and friends, location for friends only.
     */
    private JsonObject view(User u, User me) {
        boolean self = u == me;
        boolean friend = me.friends.contains(u.id);
        return obj("userId", u.id, "name", u.name, "username", u.username, "profile", u.profile,
                "isContact", friend ? 1 : 0, "isReverseContact", friend || me.requestsFrom.contains(u.id) ? 1 : 0,
                "phone", self || friend ? u.phone : null, "score", self ? score(u) : null,
                "location", friend ? location(u) : null);
    }

    private JsonObject action(String clientAction, JsonObject payload) {
        return obj("x", clientAction, "p", payload, "u", UUID.randomUUID().toString(), "w", now());
    }

    private void send(User u, JsonObject msg) {
        if (u != null) {
            broker.publish(topic(u.id), json(msg));
        }
    }

    // ---- helpers

    private User user(String id) {
        User u = id == null ? null : mUsers.get(id);
        if (u == null) {
            throw new Fail(400, "no such user");
        }
        return u;
    }

    private User byPhone(String key) {
        for (User u : mUsers.values()) {
            if (u.phoneKey.equals(key)) {
                return u;
            }
        }
        return null;
    }

    private User byUsername(String username) {
        for (User u : mUsers.values()) {
            if (username != null && username.equalsIgnoreCase(u.username)) {
                return u;
            }
        }
        return null;
    }

    /** By username ("@" optional), else by name. */
    private User search(String text) {
        String q = text == null ? "" : text.trim().replaceFirst("^@", "");
        User found = byUsername(q);
        for (User u : mUsers.values()) {
            if (found == null && q.equalsIgnoreCase(u.name)) {
                found = u;
            }
        }
        return found;
    }

    /** The last ten digits, so "(555) 123-4567" and "15551234567" are one number. */
    private static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private String id(String prefix) {
        return prefix + String.format("%011d", ++mNextId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** JSON object of key, value pairs; null values are left out. */
    JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], mGson.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    JsonObject parse(String json) {
        JsonObject o = mGson.fromJson(json, JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    String json(JsonElement e) {
        return mGson.toJson(e);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
