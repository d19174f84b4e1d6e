package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.activities.adapters.EventsSliderAdapter;
import mappen.android.juxtalab.com.mappen.controllers.DataManager;
import mappen.android.juxtalab.com.mappen.controllers.EventPlanManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.GCCData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sign in and sign up with a phone number, through the app's own screens, against the stubs/
 * server (the PIN is read from its outbox, as the SMS would bring it).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void newNumberSignsUpAndSeesTheMapWithOwnPin() {
        mController = AppHost.signUp("5550301001", "Ada Lovelace");
        MainActivity activity = mController.get();
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();

        assertNull(activity.getFragmentManager().findFragmentByTag("login_fragment"));
        assertTrue(activity.findViewById(R.id.myLocationButton).isShown());
        assertTrue(pins(activity).contains(dm.getCurrentUserId()));
        Map<String, String> account = AppHost.SERVER.account("5550301001");
        assertEquals("Ada Lovelace", account.get("name"));
        assertEquals(account.get("id"), dm.getCurrentUserId());
        assertEquals(account.get("token"), dm.getCurrentUserToken());
    }

    @Test
    public void existingNumberLogsInWithFriendsAndPlans() {
        String[] bea = account("5550301011", "Bea Brown");
        String[] cal = account("5550301012", "Cal Cole");
        call(bea, "user/addContact", "contactUserId", cal[0]);
        call(cal, "user/addContact", "contactUserId", bea[0]);
        call(cal, "location/share", "placemark", place(40.7, -74.0), "batteryLevel", "0.5");
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        String picnic = call(bea, "event/create", "name", "Picnic", "placemark", place(40.71, -74.01),
                "startTime", tomorrow).getAsJsonObject("event").get("eventId").getAsString();
        String movie = call(cal, "event/create", "name", "Movie night", "placemark", place(40.72, -74.02),
                "startTime", tomorrow, "userIds", new String[]{bea[0]}).getAsJsonObject("event").get("eventId").getAsString();

        MainActivity activity = openPinScreen("5550301011");
        enterPin(activity, AppHost.SERVER.pinFor("5550301011"));
        AppHost.await(() -> ManagerFactory.getSharedContext().getDataManager().isLoggedIn()
                && activity.getFragmentManager().findFragmentByTag("validate_pin_fragment") == null);

        assertEquals(bea[0], ManagerFactory.getSharedContext().getDataManager().getCurrentUserId());
        assertEquals(AppHost.SERVER.account("5550301011").get("token"),
                ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken());
        assertNull(activity.getFragmentManager().findFragmentByTag("enter_name_fragment"));
        ViewPager pager = activity.findViewById(R.id.eventsList);
        AppHost.await(() -> cards(pager).contains("Cal Cole") && pins(activity).contains(cal[0])
                && markers(activity).size() == 2);
        EventPlanManager plans = ManagerFactory.getSharedContext().getEventPlanManager();
        assertEquals("Picnic", plans.getEventPlan(picnic).name);
        assertEquals("Movie night", plans.getEventPlan(movie).name);
        assertTrue(markers(activity).contains("40.71,-74.01") && markers(activity).contains("40.72,-74.02"));
    }

    /** A wrong PIN is refused and cleared; "resend" issues a new PIN, which then passes. */
    @Test
    public void wrongPinIsRefusedAndResendIssuesANewOne() {
        MainActivity activity = openPinScreen("5550301021");
        String pin = AppHost.SERVER.pinFor("5550301021");
        enterPin(activity, String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        AppHost.await(() -> texts(activity, R.id.jlsnack_text).contains("Invalid PIN"));
        assertEquals("", ((EditText) activity.findViewById(R.id.code_one)).getText().toString());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("validate_pin_fragment"));

        activity.findViewById(R.id.resend).performClick();
        AppHost.await(() -> texts(activity, R.id.jlsnack_text).contains("A new PIN is on its way"));
        enterPin(activity, AppHost.SERVER.pinFor("5550301021"));
        AppHost.await(() -> activity.getFragmentManager().findFragmentByTag("enter_name_fragment") != null);
        assertFalse(ManagerFactory.getSharedContext().getDataManager().isLoggedIn());
    }

    /** A number too short for the country keeps "send PIN" off, and a click sends nothing. */
    @Test
    public void tooShortNumberGetsNoPin() {
        MainActivity activity = enterPhoneNumber("555030");
        View send = activity.findViewById(R.id.send_pin_button);
        assertFalse(send.isEnabled());
        send.performClick();
        AppHost.idle();
        assertNull(AppHost.SERVER.pinFor("555030"));
        assertNull(activity.getFragmentManager().findFragmentByTag("validate_pin_fragment"));
    }

    /** The PIN screen that the answer opens while the app is away (reading the SMS) is there on return. */
    @Test
    public void pinScreenOpenedWhileAwayIsOnTopOnReturn() {
        MainActivity activity = enterPhoneNumber("5550301031");
        mController.pause().saveInstanceState(new Bundle()).stop();
        activity.findViewById(R.id.send_pin_button).performClick();
        AppHost.await(() -> !ReflectionHelpers.<Queue<?>>getField(activity, "mUncommittedFragment").isEmpty());

        mController.restart().resume();
        AppHost.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("validate_pin_fragment"));
        assertTrue(activity.isFragmentOnTop("validate_pin_fragment"));
    }

    // ---- helpers

    /** Launches the app and goes through sign in to the phone number screen, with the number typed. */
    private MainActivity enterPhoneNumber(String phone) {
        mController = AppHost.launch(null);
        MainActivity activity = mController.get();
        activity.findViewById(R.id.sign_in_button).performClick();
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText(phone);
        return activity;
    }

    /** Launches the app and goes through sign in and the phone number to the PIN screen. */
    private MainActivity openPinScreen(String phone) {
        MainActivity activity = enterPhoneNumber(phone);
        activity.findViewById(R.id.send_pin_button).performClick();
        AppHost.await(() -> activity.getFragmentManager().findFragmentByTag("validate_pin_fragment") != null
                && activity.findViewById(R.id.code_four) != null);
        return activity;
    }

    private static void enterPin(Activity activity, String pin) {
        int[] boxes = {R.id.code_one, R.id.code_two, R.id.code_three, R.id.code_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        AppHost.idle();
    }

    /** An account made by another phone: {userId, token}. */
    static String[] account(String phone, String name) {
        AppHost.call("user/phoneCheck", "phone", phone);
        JsonObject pin = AppHost.call("user/validatePin", "key", phone, "pin", AppHost.SERVER.pinFor(phone));
        JsonObject made = AppHost.call("user/create", "kh", pin.get("kh").getAsString(), "name", name, "phone", phone);
        return new String[]{made.getAsJsonObject("user").get("userId").getAsString(),
                made.getAsJsonObject("token").get("value").getAsString()};
    }

    static JsonObject call(String[] user, String path, Object... pairs) {
        Object[] all = new Object[pairs.length + 4];
        System.arraycopy(pairs, 0, all, 0, pairs.length);
        all[pairs.length] = "userId";
        all[pairs.length + 1] = user[0];
        all[pairs.length + 2] = "token";
        all[pairs.length + 3] = user[1];
        return AppHost.call(path, all);
    }

    static JsonObject place(double lat, double lon) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lon", lon);
        p.addProperty("name", "Pier " + lat);
        p.addProperty("st", "1 Main St");
        return p;
    }

    /** The friends' names and plan names on the cards under the map. */
    private static Set<String> cards(ViewPager pager) {
        Set<String> names = new HashSet<>();
        if (pager.getAdapter() instanceof EventsSliderAdapter) {
            for (GCCData card : ((EventsSliderAdapter) pager.getAdapter()).getGCCData()) {
                if (card.user != null) {
                    names.add(card.user.name);
                }
                if (card.event != null) {
                    names.add(card.event.name);
                }
            }
        }
        return names;
    }

    private static MapboxMap map(MainActivity activity) {
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppHost.idle();
        return map[0];
    }

    /** "lat,lon" of each plan marker the app holds on its map. */
    private static Set<String> markers(MainActivity activity) {
        Set<String> at = new HashSet<>();
        Map<String, Marker> markers = ReflectionHelpers.getField(activity, "mMarkerTable");
        for (Marker marker : markers.values()) {
            at.add(marker.getPosition().getLatitude() + "," + marker.getPosition().getLongitude());
        }
        return at;
    }

    /** The user ids of the people pins on the map. */
    static Set<String> pins(MainActivity activity) {
        Set<String> ids = new HashSet<>();
        GeoJsonSource source = map(activity).getSourceAs("UsersSource");
        if (source != null) {
            for (Feature feature : source.getFeatureCollection().getFeatures()) {
                ids.add(feature.getStringProperty("image"));
            }
        }
        return ids;
    }

    /** Texts of every shown view with this id. */
    static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
