package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Supplier;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.DataManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.models.GCCData;
import mappen.android.juxtalab.com.mappen.services.MappenFirebaseMessagingService;
import mappen.android.juxtalab.com.mappen.services.location.ReportLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home map with friends' pins, plans and cards; own location reported in the
 * foreground and on a push; invisible mode; live updates over MQTT; asking a friend for a
 * location; cheering a location and the list of cheers. Friends are other phones that talk to
 * the stub server by raw HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private static final Gson GSON = new Gson();
    /** Where a freshly signed-up user is until a fix arrives (DataManager's default). */
    private static final double HOME_LAT = 39.8097343;
    private static final double HOME_LON = -98.5556199;

    // ---- home screen

    @Test
    public void homeScreenShowsFriendsPlansAndCards() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550211001", "Mia Map");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550211002", "Ann Near");
        Phone bob = Phone.signUp("5550211003", "Bob Far");
        Phone cal = Phone.signUp("5550211004", "Cal Nowhere");
        befriend(activity, ann, bob, cal);
        ann.share(HOME_LAT + 0.002, HOME_LON + 0.002);
        bob.share(40.7, -74.0);
        JsonObject plan = ann.call("event/create", "name", "Picnic", "startTime", System.currentTimeMillis() / 1000,
                "userIds", new String[]{Phone.me().id}, "placemark", place(HOME_LAT - 0.002, HOME_LON, "Park"));
        Phone dan = Phone.signUp("5550211005", "Dan Asks");
        dan.call("user/addContact", "contactUserId", Phone.me().id);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        resume(controller);
        AppHost.await(() -> hasCard(activity, GCCData.GCCType.NOTIFICATION_ISSUE) && hasCard(activity, GCCData.GCCType.FRIEND_REQUEST));

        MapboxMap map = map(activity);
        Map<String, LatLng> pins = pins(map, "UsersSource");
        assertEquals(3, pins.size());
        assertEquals(HOME_LAT + 0.002, pins.get(ann.id).getLatitude(), 1e-9);
        assertEquals(-74.0, pins.get(bob.id).getLongitude(), 1e-9);
        assertTrue(pins.containsKey(Phone.me().id));
        List<String> friends = new ArrayList<>();
        for (GCCData card : cards(activity)) {
            if (card.type == GCCData.GCCType.FRIEND) {
                friends.add(card.user.name);
            }
        }
        assertEquals(Arrays.asList("Mia Map", "Ann Near", "Bob Far", "Cal Nowhere"), friends);
        assertEquals("Dan Asks", card(activity, GCCData.GCCType.FRIEND_REQUEST).user.name);
        assertEquals("Picnic", card(activity, GCCData.GCCType.HAPPENING_PLAN).event.name);
        assertTrue(hasCard(activity, GCCData.GCCType.LOCATION_ISSUE));
        // The plan's marker: tapping it opens the plan.
        tap(activity, map, HOME_LAT - 0.002, HOME_LON);
        EventDetailFragment details = (EventDetailFragment) activity.getFragmentManager().findFragmentByTag("event_details_fragment");
        assertEquals(plan.getAsJsonObject("event").get("eventId").getAsString(), details.getEventId());
        controller.pause().stop().destroy();
    }

    /** Swipe selects the friend's pin, a tap on a pin selects its card, my-location and zoom bar. */
    @Test
    public void pinsAndCardsFollowEachOther() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550212001", "Mo Map");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550212002", "Ann Pin");
        Phone bob = Phone.signUp("5550212003", "Bob Pin");
        befriend(activity, ann, bob);
        ann.share(HOME_LAT + 0.002, HOME_LON + 0.002);
        bob.share(HOME_LAT - 0.002, HOME_LON - 0.002);
        resume(controller);
        MapboxMap map = map(activity);
        ViewPager pager = activity.findViewById(R.id.eventsList);

        pager.setCurrentItem(cardIndex(activity, bob.id));
        AppHost.idle();
        assertTrue(pins(map, "SelectedSource").containsKey(bob.id + "selected"));
        assertEquals(HOME_LAT - 0.002, map.getCameraPosition().target.getLatitude(), 1e-9);

        tap(activity, map, HOME_LAT + 0.002, HOME_LON + 0.002);
        assertEquals(cardIndex(activity, ann.id), pager.getCurrentItem());
        assertTrue(pins(map, "SelectedSource").containsKey(ann.id + "selected"));

        activity.findViewById(R.id.myLocationButton).performClick();
        AppHost.idle();
        assertEquals(HOME_LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertTrue(pins(map, "SelectedSource").containsKey(Phone.me().id + "selected"));

        View zoomBar = activity.findViewById(R.id.test_view);
        long t = SystemClock.uptimeMillis();
        zoomBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, zoomBar.getWidth() - 1,
                zoomBar.getHeight() / 2f, 0));
        AppHost.idle();
        assertEquals(11, map.getCameraPosition().zoom, 1.5);
        controller.pause().stop().destroy();
    }

    // ---- own location

    @Test
    public void ownFixIsSharedWhileTheAppIsOpen() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550213001", "Flo Fix");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550213002", "Ann Watch");
        befriend(activity, ann);
        resume(controller);

        fix(HostGeocoder.ELM_STREET.getLatitude(), HostGeocoder.ELM_STREET.getLongitude());
        MapboxMap map = map(activity);
        AppHost.await(() -> pins(map, "UsersSource").get(Phone.me().id).getLatitude() == HostGeocoder.ELM_STREET.getLatitude());
        JsonObject seen = awaitValue(() -> placemarkOf(ann, Phone.me().id));
        assertEquals(HostGeocoder.ELM_STREET.getLatitude(), seen.get("lat").getAsDouble(), 1e-9);
        assertEquals("Elm Street", seen.get("thor").getAsString());
        // The fix's address was looked up off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.sLastLookupThread);
        assertEquals(HostGeocoder.ELM_STREET.getLatitude(), ManagerFactory.getSharedContext().getDataManager().getLastLocation().getLatitude(), 1e-9);
        controller.pause().stop().destroy();
    }

    @Test
    public void pushAsksForTheLocationInTheBackground() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550214001", "Gus Away");
        Phone ann = Phone.signUp("5550214002", "Ann Asks");
        befriend(controller.get(), ann);
        controller.pause().stop().destroy();
        Phone me = Phone.me();

        assertEquals("requested", ann.call("location/request", "forUserId", me.id).get("status").getAsString());
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(38.6, -90.2));
        long serviceThreads = serviceThreads();
        ReportLocationService service = deliverPushes(me.id);

        assertTrue(shadowOf(service).isStoppedBySelf());
        JsonObject answer = awaitValue(() -> {
            JsonObject out = ann.call("location/request", "forUserId", me.id);
            return "current".equals(out.get("status").getAsString()) ? out : null;
        });
        assertEquals(38.6, answer.getAsJsonObject("location").getAsJsonObject("placemark").get("lat").getAsDouble(), 1e-9);
        // The address lookup ran off the main thread, on the service's own, which ends with it.
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.sLastLookupThread);
        service.onDestroy();
        AppHost.await(() -> serviceThreads() == serviceThreads);
    }

    private static long serviceThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "ServiceStartArguments".equals(t.getName())).count();
    }

    // ---- invisible mode

    @Test
    public void invisibleModeHidesTheMapUntilSwitchedOff() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550215001", "Ivy Ghost");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550215002", "Ann Seeker");
        ann.share(HOME_LAT + 0.002, HOME_LON);
        befriend(activity, ann);
        resume(controller);
        MapboxMap map = map(activity);
        assertTrue(pins(map, "UsersSource").containsKey(ann.id));
        Switch invisible = invisibleSwitch(activity);

        invisible.performClick();
        chooseInvisibleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invisibleIndicator).getVisibility());
        assertEquals(Collections.singleton(Phone.me().id), pins(map, "UsersSource").keySet());
        JsonObject asked = awaitValue(() -> {
            JsonObject out = ann.call("location/request", "forUserId", Phone.me().id);
            return "failed".equals(out.get("status").getAsString()) ? out : null;
        });
        assertEquals("Ivy Ghost is hidden right now", asked.getAsJsonObject("location").get("name").getAsString());

        invisible.performClick();
        AppHost.await(() -> pins(map, "UsersSource").containsKey(ann.id));
        assertEquals(View.GONE, activity.findViewById(R.id.invisibleIndicator).getVisibility());
        AppHost.await(() -> !"failed".equals(ann.call("location/request", "forUserId", Phone.me().id).get("status").getAsString()));
        controller.pause().stop().destroy();
    }

    @Test
    public void invisibleModeEndsWhenItsTimeHasPassed() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550216001", "Hal Hour");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550216002", "Ann Later");
        befriend(activity, ann);
        ann.share(HOME_LAT + 0.002, HOME_LON);
        resume(controller);
        invisibleSwitch(activity).performClick();
        chooseInvisibleFor(0);
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        assertTrue(dm.IsInvisibleState());

        // An hour and a second on: the clock the app reads is the machine's, so the stored end is
        // moved back by that much instead.
        long end = Long.parseLong(dm.getSetting("keyInvisibleInterval"));
        dm.saveSetting("keyInvisibleInterval", Long.toString(end - 3601000L));
        assertFalse(dm.IsInvisibleState());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity reopened = controller.get();
        AppHost.await(() -> pins(map(reopened), "UsersSource").containsKey(ann.id));
        assertEquals(View.GONE, reopened.findViewById(R.id.invisibleIndicator).getVisibility());
        assertFalse(invisibleSwitch(reopened).isChecked());
        controller.pause().stop().destroy();
    }

    /**
     * While invisible no position leaves the phone: not a fix in the open app, not a report a late
     * push asks for. Cancelling the dialog leaves the user visible.
     */
    @Test
    public void invisibleUserSharesNoPosition() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550223001", "Rae Hidden");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550223002", "Ann Curious");
        befriend(activity, ann);
        resume(controller);
        Phone me = Phone.me();
        Switch invisible = invisibleSwitch(activity);
        invisible.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(invisible.isChecked());
        assertFalse(ManagerFactory.getSharedContext().getDataManager().IsInvisibleState());
        assertEquals(View.GONE, activity.findViewById(R.id.invisibleIndicator).getVisibility());
        // Asked while visible: the push comes late, after the user went invisible.
        assertEquals("requested", ann.call("location/request", "forUserId", me.id).get("status").getAsString());
        invisible.performClick();
        chooseInvisibleFor(1);
        assertEquals("failed", ann.call("location/request", "forUserId", me.id).get("status").getAsString());

        fix(41.5, -96.0);
        MapboxMap map = map(activity);
        assertEquals(41.5, pins(map, "UsersSource").get(me.id).getLatitude(), 1e-9);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(41.6, -96.1));
        assertTrue(shadowOf(deliverPushes(me.id)).isStoppedBySelf());
        settle();
        invisible.performClick();
        AppHost.await(() -> "requested".equals(ann.call("location/request", "forUserId", me.id).get("status").getAsString()));
        assertNull(placemarkOf(ann, me.id));
        controller.pause().stop().destroy();
    }

    // ---- live updates

    @Test
    public void friendsMoveHideAndLeaveLive() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550217001", "Lia Live");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550217002", "Ann Mover");
        Phone bob = Phone.signUp("5550217003", "Bob Hider");
        Phone cat = Phone.signUp("5550217004", "Cat Leaver");
        befriend(activity, ann, bob, cat);
        ann.share(HOME_LAT + 0.002, HOME_LON);
        bob.share(HOME_LAT - 0.002, HOME_LON);
        cat.share(HOME_LAT, HOME_LON + 0.002);
        resume(controller);
        MapboxMap map = map(activity);
        assertEquals(4, pins(map, "UsersSource").size());

        ann.share(HOME_LAT + 0.01, HOME_LON + 0.01);
        AppHost.await(() -> pins(map, "UsersSource").get(ann.id).getLatitude() == HOME_LAT + 0.01);
        // Her card follows her too.
        ann.call("location/share", "placemark", obj("lat", HOME_LAT, "lon", HOME_LON - 0.01, "subThor", "9",
                "thor", "Elm Lane", "loc", "Springfield"), "batteryLevel", "0.5", "wifiOn", true);
        AppHost.await(() -> ((TextView) cardView(activity, ann.id).findViewById(R.id.user_location_detail))
                .getText().toString().contains("Elm Lane"));
        bob.call("location/ghostMode", "vanishSeconds", "3600.0");
        AppHost.await(() -> !pins(map, "UsersSource").containsKey(bob.id));
        cat.call("user/removeContact", "contactUserId", Phone.me().id);
        AppHost.await(() -> !pins(map, "UsersSource").containsKey(cat.id) && cardIndex(activity, cat.id) < 0);
        assertTrue(cardIndex(activity, ann.id) >= 0);
        controller.pause().stop().destroy();
    }

    // ---- ask for a location

    @Test
    public void askAFriendWithoutLocationAndTheAnswerArrives() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550218001", "Ned Nosy");
        MainActivity activity = controller.get();
        Phone cal = Phone.signUp("5550218002", "Cal Quiet");
        befriend(activity, cal);
        resume(controller);
        MapboxMap map = map(activity);
        ViewPager pager = activity.findViewById(R.id.eventsList);

        pager.setCurrentItem(cardIndex(activity, cal.id));
        AppHost.idle();
        View ask = activity.findViewById(R.id.noLocationIcon);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        AppHost.await(() -> "Location requested".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> pushes = AppHost.SERVER.pushesFor(cal.id);
        assertEquals("true", pushes.get(pushes.size() - 1).get("send location"));
        assertEquals(Phone.me().id, cal.call("location/onResume").getAsJsonArray("syncRequestUserIds").get(0).getAsString());

        cal.share(HOME_LAT + 0.003, HOME_LON - 0.003);
        AppHost.await(() -> pins(map, "UsersSource").containsKey(cal.id));
        assertEquals(HOME_LAT + 0.003, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertTrue(pins(map, "SelectedSource").containsKey(cal.id + "selected"));
        assertEquals(View.GONE, ask.getVisibility());
        controller.pause().stop().destroy();
    }

    /** Asking a friend who is invisible: the answer says so. */
    @Test
    public void askingAHiddenFriendSaysWhy() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550225001", "Pia Ask");
        MainActivity activity = controller.get();
        Phone cal = Phone.signUp("5550225002", "Cal Ghost");
        cal.call("location/ghostMode", "vanishSeconds", "3600.0");
        befriend(activity, cal);
        resume(controller);
        ViewPager pager = activity.findViewById(R.id.eventsList);
        pager.setCurrentItem(cardIndex(activity, cal.id));
        AppHost.idle();
        activity.findViewById(R.id.noLocationIcon).performClick();
        AppHost.await(() -> "Cal Ghost is hidden right now".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.SERVER.pushesFor(cal.id).isEmpty());
        controller.pause().stop().destroy();
    }

    // ---- cheers

    @Test
    public void cheerAFriendsLocationAndUndoIt() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550219001", "Cy Cheer");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550219002", "Ann Cheered");
        befriend(activity, ann);
        ann.share(HOME_LAT + 0.002, HOME_LON);
        resume(controller);

        View cheer = cardView(activity, ann.id).findViewById(R.id.cheer_text);
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        String cheerKey = Double.toString(HOME_LAT + 0.002) + ann.id;
        cheer.performClick();
        AppHost.await(() -> !dm.getSetting(cheerKey).isEmpty());
        assertEquals("1", ann.call("location/onResume").get("score").getAsString());
        List<Map<String, String>> pushes = AppHost.SERVER.pushesFor(ann.id);
        assertEquals("locationCheer", pushes.get(0).get("category"));
        assertEquals(R.drawable.icon_event_card_cheer_pressed, topIcon(cheer));

        cheer.performClick();
        AppHost.await(() -> dm.getSetting(cheerKey).isEmpty());
        assertEquals("0", ann.call("location/onResume").get("score").getAsString());
        assertEquals(R.drawable.icon_event_card_cheer, topIcon(cheer));
        // Cheering again after the undo makes a new cheer.
        cheer.performClick();
        AppHost.await(() -> !dm.getSetting(cheerKey).isEmpty());
        assertEquals("1", ann.call("location/onResume").get("score").getAsString());
        controller.pause().stop().destroy();
    }

    /** Without a network the cheer is taken back on the card, and the server holds none. */
    @Test
    public void cheerWithoutNetworkIsTakenBack() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550226001", "Kit Offline");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550226002", "Ann Unreached");
        befriend(activity, ann);
        ann.share(HOME_LAT + 0.002, HOME_LON);
        resume(controller);
        View cheer = cardView(activity, ann.id).findViewById(R.id.cheer_text);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            cheer.performClick();
            AppHost.idle();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        assertEquals(R.drawable.icon_event_card_cheer, topIcon(cheer));
        assertEquals("0", ann.call("location/onResume").get("score").getAsString());
        controller.pause().stop().destroy();
    }

    @Test
    public void cheerListShowsWhoCheeredMyLocation() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550220001", "Zoe Star");
        MainActivity activity = controller.get();
        Phone ann = Phone.signUp("5550220002", "Ann Fan");
        Phone bob = Phone.signUp("5550220003", "Bob Fan");
        befriend(activity, ann, bob);
        ann.share(HOME_LAT + 0.002, HOME_LON);
        bob.share(HOME_LAT - 0.002, HOME_LON);
        resume(controller);
        String me = Phone.me().id;

        ann.call("location/cheer", "forUserId", me, "placemark", place(HOME_LAT, HOME_LON, "Home"));
        JsonObject bobs = bob.call("location/cheer", "forUserId", me, "placemark", place(HOME_LAT, HOME_LON, "Home"));
        TextView bar = awaitValue(() -> {
            TextView text = activity.findViewById(R.id.jlsnack_text);
            return text != null && text.isShown() && text.getText().toString().contains("2") ? text : null;
        });
        String text = bar.getText().toString();
        assertTrue(text, text.equals("Ann Fan and Bob Fan cheered your location 2 times")
                || text.equals("Bob Fan and Ann Fan cheered your location 2 times"));

        activity.findViewById(R.id.snackbar_container).performClick();
        RecyclerView list = awaitValue(() -> {
            RecyclerView r = activity.findViewById(R.id.recycler_view);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 2 ? r : null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Ann Fan", "Bob Fan"), names);

        // Bob takes his cheer back: the list follows.
        bob.call("location/uncheer", "cheerId", bobs.get("cheerId").getAsString(), "forUserId", me);
        AppHost.await(() -> list.getAdapter().getItemCount() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).findViewById(R.id.container).performClick();
        AppHost.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("cheer_list_fragment"));
        ViewPager pager = activity.findViewById(R.id.eventsList);
        assertEquals(cardIndex(activity, ann.id), pager.getCurrentItem());

        // The own card counts the cheers and opens the list too.
        View own = cardView(activity, me);
        assertEquals("1", ((TextView) own.findViewById(R.id.cheer_count)).getText().toString());
        own.findViewById(R.id.cheer_text).performClick();
        AppHost.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("cheer_list_fragment"));
        controller.pause().stop().destroy();
    }

    // ---- helpers

    /** Another phone: talks to the stub server by raw HTTP as its own user. */
    static final class Phone {
        final String id;
        final String token;

        Phone(String id, String token) {
            this.id = id;
            this.token = token;
        }

        static Phone signUp(String phone, String name) {
            post("user/phoneCheck", obj("phone", phone));
            JsonObject pin = post("user/validatePin", obj("key", phone, "pin", AppHost.SERVER.pinFor(phone)));
            JsonObject made = post("user/create", obj("kh", pin.get("kh").getAsString(), "name", name, "phone", phone));
            return new Phone(made.getAsJsonObject("user").get("userId").getAsString(),
                    made.getAsJsonObject("token").get("value").getAsString());
        }

        /** The signed-in app's own user, to set up what other screens of the app would do. */
        static Phone me() {
            DataManager dm = ManagerFactory.getSharedContext().getDataManager();
            return new Phone(dm.getCurrentUserId(), dm.getCurrentUserToken());
        }

        JsonObject call(String path, Object... pairs) {
            JsonObject in = obj(pairs);
            in.addProperty("userId", id);
            in.addProperty("token", token);
            return post(path, in);
        }

        void share(double lat, double lon) {
            call("location/share", "placemark", place(lat, lon, null), "batteryLevel", "0.5", "wifiOn", true);
        }
    }

    static JsonObject place(double lat, double lon, String name) {
        return obj("lat", lat, "lon", lon, "name", name, "subThor", "7", "thor", "Oak Road", "loc", "Springfield");
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1]
                        : GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    static JsonObject post(String path, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.restUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return GSON.fromJson(s.hasNext() ? s.next() : "{}", JsonObject.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's user asks each to be friends and each accepts; waits until the app shows each as
     * a card ("contact update" over MQTT, then user/contact).
     */
    static void befriend(MainActivity activity, Phone... others) {
        AppHost.await(() -> !cards(activity).isEmpty());
        for (Phone other : others) {
            Phone.me().call("user/addContact", "contactUserId", other.id);
            other.call("user/addContact", "contactUserId", Phone.me().id);
            AppHost.await(() -> cardIndex(activity, other.id) >= 0);
        }
    }

    /** What friend sees of userId's position in its own location/onResume, or null. */
    static JsonObject placemarkOf(Phone friend, String userId) {
        for (JsonElement u : friend.call("location/onResume").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("userId").getAsString().equals(userId) && user.has("location")
                    && user.getAsJsonObject("location").has("placemark")) {
                return user.getAsJsonObject("location").getAsJsonObject("placemark");
            }
        }
        return null;
    }

    /** The app comes back to the front: location/onResume fills the map and the cards. */
    static void resume(ActivityController<MainActivity> controller) {
        final ViewPager pager = controller.get().findViewById(R.id.eventsList);
        final Object before = pager.getAdapter();
        controller.pause().resume();
        // Its answer rebuilds the card pager with a new adapter.
        AppHost.await(() -> pager.getAdapter() != before);
        settle();
    }

    /** Polls until the supplier gives a value, running the main looper in between. */
    static <T> T awaitValue(Supplier<T> value) {
        final List<T> found = new ArrayList<>();
        AppHost.await(() -> {
            T t = value.get();
            if (t != null) {
                found.add(t);
            }
            return t != null;
        });
        return found.get(0);
    }

    /** Runs what the app posts for later (the cards' 300 ms refresh) and waits for the network. */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            AppHost.await(() -> true);
        }
    }

    static MapboxMap map(MainActivity activity) {
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppHost.idle();
        return map[0];
    }

    /** The user ids (feature "image") of a GeoJSON source of the map, with their positions. */
    static Map<String, LatLng> pins(MapboxMap map, String source) {
        Map<String, LatLng> pins = new HashMap<>();
        GeoJsonSource s = map.getSourceAs(source);
        if (s != null) {
            for (Feature f : s.getFeatureCollection().getFeatures()) {
                Position p = ((Point) f.getGeometry()).getCoordinates();
                pins.put(f.getStringProperty("image"), new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        return pins;
    }

    static void tap(MainActivity activity, MapboxMap map, double lat, double lon) {
        PointF p = map.getProjection().toScreenLocation(new LatLng(lat, lon));
        View v = activity.findViewById(R.id.mapView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        AppHost.idle();
    }

    static EventsSliderAdapter pagerAdapter(MainActivity activity) {
        return (EventsSliderAdapter) ((ViewPager) activity.findViewById(R.id.eventsList)).getAdapter();
    }

    static List<GCCData> cards(MainActivity activity) {
        List<GCCData> cards = new ArrayList<>();
        EventsSliderAdapter adapter = pagerAdapter(activity);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            cards.add(adapter.getGCC(i));
        }
        return cards;
    }

    static boolean hasCard(MainActivity activity, GCCData.GCCType type) {
        return card(activity, type) != null;
    }

    static GCCData card(MainActivity activity, GCCData.GCCType type) {
        for (GCCData card : cards(activity)) {
            if (card.type == type) {
                return card;
            }
        }
        return null;
    }

    static int cardIndex(MainActivity activity, String userId) {
        return pagerAdapter(activity) == null ? -1 : pagerAdapter(activity).getUserIndex(userId);
    }

    /** Swipes the pager to the friend's card and returns the card's view. */
    static View cardView(MainActivity activity, String userId) {
        ViewPager pager = activity.findViewById(R.id.eventsList);
        int index = cardIndex(activity, userId);
        pager.setCurrentItem(index);
        AppHost.idle();
        return pagerAdapter(activity).mFragmentTable.get(index).getView();
    }

    static int topIcon(View textView) {
        return shadowOf(((TextView) textView).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    static Switch invisibleSwitch(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return (Switch) nav.getMenu().findItem(R.id.nav_invisible).getActionView();
    }

    /** Picks the option (0: 1 h, 1: 3 h, 2: until 8 am) in the invisible dialog and confirms. */
    static void chooseInvisibleFor(int option) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(option, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** A location fix of the device's GPS, the host's part. */
    static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location(lat, lon));
        AppHost.idle();
    }

    /**
     * Hands the FCM messages the server sent to userId to the app's messaging service, as Google
     * Play services would, and starts the ReportLocationService it asks for.
     */
    static ReportLocationService deliverPushes(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        for (Map<String, String> push : AppHost.SERVER.pushesFor(userId)) {
            deliver(push);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ReportLocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<ReportLocationService> service = Robolectric.buildService(ReportLocationService.class, started);
        service.create().startCommand(0, 1);
        AppHost.idle();
        return service.get();
    }

    /** One FCM data message to the app's messaging service, as Google Play services delivers it. */
    static void deliver(Map<String, String> push) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : push.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MappenFirebaseMessagingService.class, new Intent().putExtras(extras))
                .create().startCommand(0, 1);
    }


}
