package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixsatro.android.commonlibrary.util.MiscUtil;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.DataManager;
import mappen.android.juxtalab.com.mappen.controllers.HydraManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.hydra.MQTTIntentService;
import mappen.android.juxtalab.com.mappen.hydra.MQTTUtil;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings, the real-time channel and the network-error dialogs: the app signed up
 * through its own screens, against the stubs/ server and broker.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    // ---- settings

    @Test
    public void settingsShowVersionAndSendFeedbackWithThePushTokenRegistered() {
        MainActivity activity = signUp("5550302001", "Fay Feedback");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppHost.SERVER.account("5550302001").get("pushToken"));

        openSettings(activity);
        assertEquals("Version:1.0", ((TextView) activity.findViewById(R.id.setting_appInfo)).getText().toString());
        activity.findViewById(R.id.setting_feedback).performClick();
        AppHost.idle();
        View send = activity.findViewById(R.id.fab);
        assertTrue(send.isShown());
        send.performClick();
        AppHost.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("feedback_fragment"));

        ((EditText) activity.findViewById(R.id.feedback)).setText("Love the map");
        AppHost.idle();
        // The send icon shows on the button.
        assertNotEquals(((FloatingActionButton) send).getBackgroundTintList().getDefaultColor(),
                ((GradientDrawable) ((FloatingActionButton) send).getDrawable()).getColor().getDefaultColor());
        send.performClick();
        AppHost.await(() -> AppHost.SERVER.feedback().contains("Love the map"));
        assertNull(activity.getFragmentManager().findFragmentByTag("feedback_fragment"));
        assertFalse(send.isShown());
        assertTrue(activity.findViewById(R.id.setting_appInfo).isShown());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() {
        MainActivity activity = signUp("5550302011", "Lou Logout");
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) != null && hydra().isConnected());
        MapJobsTest.Phone ann = MapJobsTest.Phone.signUp("5550302013", "Ann Lou");
        MapJobsTest.befriend(activity, ann);
        ann.share(41.0, -96.0);
        MapJobsTest.resume(mController);
        assertTrue(MapJobsTest.pins(MapJobsTest.map(activity), "UsersSource").containsKey(ann.id));
        openSettings(activity);
        activity.findViewById(R.id.setting_logout).performClick();
        confirm("Log out");

        awaitSignInScreen(activity);
        assertNull(AppHost.SERVER.account("5550302011").get("token"));
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        assertTrue(dm.getCurrentUserId() == null || dm.getCurrentUserId().isEmpty());
        assertNull(ManagerFactory.getSharedContext().getUserManager().getUser(
                AppHost.SERVER.account("5550302011").get("id"), null));
        assertFalse(hydra().isConnected());
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) == null);

        // Another number signs in on the same screens: the channel is that user's.
        SignInJobsTest.account("5550302012", "Nia Next");
        AppHost.signIn(activity, "5550302012");
        AppHost.await(() -> dm.isLoggedIn() && hydra().isConnected());
        assertEquals(AppHost.SERVER.account("5550302012").get("id"), dm.getCurrentUserId());
        assertArrayEquals(new String[]{dm.getCurrentUserId(), dm.getCurrentUserToken()}, AppHost.SERVER.mqttLogin(CLIENT_ID));
        // The map is the new user's: the last user's friends are gone from it.
        MapJobsTest.resume(mController);
        Map<String, ?> pins = MapJobsTest.pins(MapJobsTest.map(activity), "UsersSource");
        assertTrue(pins.containsKey(dm.getCurrentUserId()));
        assertFalse(pins.containsKey(ann.id));
    }

    @Test
    public void deactivateRemovesTheAccountAndLogsOut() {
        MainActivity activity = signUp("5550302021", "Dee Gone");
        openSettings(activity);
        activity.findViewById(R.id.setting_deactivate).performClick();
        confirm("Deactivate");

        awaitSignInScreen(activity);
        assertNull(AppHost.SERVER.account("5550302021"));
    }

    // ---- the real-time channel

    @Test
    public void mqttConnectsWithUserIdAndTokenAndDisconnectsWhenTheActivityGoes() {
        signUp("5550302101", "Max Mqtt");
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        String[] expected = {dm.getCurrentUserId(), dm.getCurrentUserToken()};
        AppHost.await(() -> Arrays.equals(expected, AppHost.SERVER.mqttLogin(CLIENT_ID)));

        mController.pause().stop().destroy();
        mController = null;
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) == null);
    }

    @Test
    public void aLostConnectionIsMadeAgainAndQueuedMessagesArrive() {
        MainActivity activity = signUp("5550302111", "Rey Connect");
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) != null && hydra().isConnected());
        String[] bob = SignInJobsTest.account("5550302112", "Bob Again");

        assertTrue(AppHost.SERVER.dropMqttClient(CLIENT_ID));
        SignInJobsTest.call(bob, "user/addContact", "contactUserId", me());
        AppHost.await(() -> SignInJobsTest.texts(activity, R.id.gcc_friend_request_title)
                .contains("Bob Again wants to be friends"));
        assertTrue(hydra().isConnected());
    }

    /** Dropped while offline, the channel stays down until the keep-alive alarm finds it so. */
    @Test
    public void keepAliveAlarmReconnectsAfterADropWhileOffline() {
        signUp("5550302121", "Kip Alive");
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) != null && hydra().isConnected()
                && "connected".equals(pahoState()));
        NetworkInfo online = goOffline();
        AppHost.SERVER.dropMqttClient(CLIENT_ID);
        AppHost.await(() -> hydra().getStatus() == MQTTUtil.Status.ERROR && "lost".equals(pahoState()));
        network().setActiveNetworkInfo(online);
        AppHost.idle();
        assertNull(AppHost.SERVER.mqttLogin(CLIENT_ID));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm keepAlive = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && MQTTIntentService.ACTION_MQTT_KEEP_ALIVE.equals(
                    shadowOf(a.operation).getSavedIntent().getAction())) {
                keepAlive = a;
            }
        }
        assertNotNull(keepAlive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(keepAlive.getTriggerAtMs() - SystemClock.elapsedRealtime()));
        alarms.fireAlarm(keepAlive);
        AppHost.idle();
        Intent alarm = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MQTTIntentService.ACTION_MQTT_KEEP_ALIVE.equals(started.getAction())) {
                alarm = started;
            }
        }
        assertNotNull(alarm);
        Robolectric.buildIntentService(MQTTIntentService.class, alarm).create().handleIntent();
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) != null && hydra().isConnected());
    }

    @Test
    public void aSignInOnAnotherDeviceForcesLogoutOverMqtt() {
        MainActivity activity = signUp("5550302131", "Ida Device");
        AppHost.await(() -> AppHost.SERVER.mqttLogin(CLIENT_ID) != null && hydra().isConnected());
        goOffline(); // for new requests: no 401 can log out; the open MQTT connection stays
        loginElsewhere("5550302131", "another-phone");
        awaitSignInScreen(activity);
    }

    // ---- network-error dialogs

    /** The session was replaced on another phone: the app's next call gets 401 and logs out. */
    @Test
    public void anExpiredSessionForcesLogout() {
        MainActivity activity = signUp("5550302201", "Sid Session");
        loginElsewhere("5550302201", null);
        mController.pause().resume();
        awaitSignInScreen(activity);
    }

    @Test
    public void anOutdatedAppGetsTheUpdateDialogOnce() {
        signUp("5550302211", "Upton Date");
        int[] refusals = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refusals[0] += "force_update".equals(intent.getStringExtra("action")) ? 1 : 0;
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(counter, new IntentFilter("network_error"));
        AppHost.SERVER.setMinimumVersion("a1.1");
        try {
            mController.pause().resume();
            AppHost.await(() -> dialogShows("Update required"));
            int shown = ShadowDialog.getShownDialogs().size();
            int seen = refusals[0];
            mController.pause().resume();
            AppHost.await(() -> refusals[0] > seen);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            assertTrue(ManagerFactory.getSharedContext().getDataManager().isLoggedIn());
        } finally {
            AppHost.SERVER.setMinimumVersion(null);
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(counter);
        }
    }

    @Test
    public void maintenanceShowsTheBackEndDialog() {
        signUp("5550302221", "Mai Tenance");
        AppHost.SERVER.setMaintenance(true);
        try {
            mController.pause().resume();
            AppHost.await(() -> dialogShows("We'll be right back"));
            assertTrue(ManagerFactory.getSharedContext().getDataManager().isLoggedIn());
        } finally {
            AppHost.SERVER.setMaintenance(false);
        }
    }

    /** Logout is a blocking request: after a 503 the retry dialog's dismissal sends it again. */
    @Test
    public void anOverloadedServerGetsTheBlockingRequestRetried() {
        MainActivity activity = signUp("5550302231", "Tri Again");
        openSettings(activity);
        AppHost.SERVER.overload("user/logout", 1);
        activity.findViewById(R.id.setting_logout).performClick();
        confirm("Log out");
        AppHost.await(() -> dialogShows("Connection problem"));
        assertTrue(ManagerFactory.getSharedContext().getDataManager().isLoggedIn());
        assertNotNull(AppHost.SERVER.account("5550302231").get("token"));

        ShadowDialog.getLatestDialog().dismiss();
        awaitSignInScreen(activity);
        assertNull(AppHost.SERVER.account("5550302231").get("token"));
    }

    /** Offline when its owner cancelled it, the plan is opened later: 430, and it leaves the map. */
    @Test
    public void aPlanCancelledMeanwhileLeavesTheMapWhenOpened() {
        MainActivity activity = signUp("5550302241", "Pat Plans");
        String[] owner = SignInJobsTest.account("5550302242", "Olga Owner");
        String[] me = {me(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken()};
        SignInJobsTest.call(me, "user/addContact", "contactUserId", owner[0]);
        SignInJobsTest.call(owner, "user/addContact", "contactUserId", me[0]);
        Location here = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        String plan = SignInJobsTest.call(owner, "event/create", "name", "Barbecue", "placemark",
                SignInJobsTest.place(here.getLatitude() + 0.001, here.getLongitude()), "startTime",
                System.currentTimeMillis() / 1000 + 3600).getAsJsonObject("event").get("eventId").getAsString();
        AppHost.await(() -> planMarker(activity) != null);

        NetworkInfo online = goOffline();
        AppHost.SERVER.dropMqttClient(CLIENT_ID);
        AppHost.await(() -> hydra().getStatus() == MQTTUtil.Status.ERROR);
        SignInJobsTest.call(owner, "event/cancel", "eventId", plan);
        network().setActiveNetworkInfo(online);

        tap(activity, planMarker(activity));
        AppHost.await(() -> planMarker(activity) == null);
        assertEquals("This plan was cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("event_details_fragment"));
    }

    // ---- helpers

    private static final String CLIENT_ID = MiscUtil.getAndroidAppVersionName();

    private static ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** The phone loses its network; returns the network it had. */
    private static NetworkInfo goOffline() {
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
        return online;
    }

    /**
     * "connected", "lost" or "settling": Paho's MqttService settles its connection's state a
     * little after it tells the app. A keep-alive 30 s later finds it settled, so the test waits
     * for that before time jumps ahead.
     */
    private static String pahoState() {
        try {
            Object service = field(field(hydra(), "mClient"), "mqttService");
            for (Object connection : ((Map<?, ?>) field(service, "connections")).values()) {
                boolean connecting = (Boolean) field(connection, "isConnecting");
                boolean lost = (Boolean) field(connection, "disconnected");
                boolean up = ((MqttAsyncClient) field(connection, "myClient")).isConnected();
                return connecting || lost == up ? "settling" : lost ? "lost" : "connected";
            }
            return "lost";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static HydraManager hydra() {
        return ManagerFactory.getSharedContext().getHydraManager();
    }

    private static String me() {
        return ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
    }

    /** The same number signs in on another phone (with this device id, or none). */
    private static void loginElsewhere(String phone, String deviceId) {
        AppHost.call("user/phoneCheck", "phone", phone);
        String pin = AppHost.SERVER.pinFor(phone);
        if (deviceId == null) {
            AppHost.call("user/login", "identifier", phone, "password", pin);
        } else {
            AppHost.call("user/login", "identifier", phone, "password", pin, "deviceId", deviceId);
        }
    }

    private static MapboxMap map(MainActivity activity) {
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppHost.idle();
        return map[0];
    }

    /** The one plan marker the app holds on its map, or null. */
    private static Marker planMarker(MainActivity activity) {
        Map<String, Marker> markers = ReflectionHelpers.getField(activity, "mMarkerTable");
        return markers.isEmpty() ? null : markers.values().iterator().next();
    }

    /** A finger's tap on the map where the marker is drawn. */
    private static void tap(MainActivity activity, Marker marker) {
        PointF at = map(activity).getProjection().toScreenLocation(marker.getPosition());
        View mapView = activity.findViewById(R.id.mapView);
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        AppHost.idle();
    }

    /** Whether the dialog on screen shows this text. */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private MainActivity signUp(String phone, String name) {
        mController = AppHost.signUp(phone, name);
        return mController.get();
    }

    private static void openSettings(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        AppHost.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("setting_fragment"));
    }

    /** Presses the confirm button, labelled positive, of the confirmation dialog on screen. */
    private static void confirm(String positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.btn_positive);
        assertEquals(positive, button.getText().toString());
        button.performClick();
        AppHost.idle();
    }

    private static void awaitSignInScreen(MainActivity activity) {
        AppHost.await(() -> !ManagerFactory.getSharedContext().getDataManager().isLoggedIn()
                && activity.findViewById(R.id.sign_in_button) != null
                && activity.findViewById(R.id.sign_in_button).isShown());
    }
}
