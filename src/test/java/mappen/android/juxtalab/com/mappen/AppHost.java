package mappen.android.juxtalab.com.mappen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.NetworkManagerImpl;
import mappen.android.juxtalab.com.mappen.db.MappenDatabase;
import mappen.android.juxtalab.com.mappen.services.location.LocationService;
import mappen.stubserver.StubServer;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixsatro.android.commonlibrary.networks.JLNetworkStack;
import com.ixsatro.android.commonlibrary.networks.JLRequestQueue;
import com.google.android.gms.common.internal.ICertData;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.eclipse.paho.android.service.MqttService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does what Android does for the app under Robolectric: the stubs/ server and broker run once per
 * JVM with the app pointed at them, a bound LocationService hands back its own binder, and
 * MainActivity is launched.
 */
public final class AppHost {

    public static final StubServer SERVER = start();

    private AppHost() {
    }

    private static StubServer start() {
        try {
            StubServer server = StubServer.start();
            System.setProperty("mappen.api.url", server.restUrl());
            System.setProperty("mappen.upload.url", server.uploadUrl());
            System.setProperty("mappen.mqtt.server", server.brokerUrl());
            System.setProperty("mappen.eta.url", server.etaUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The database is a process-wide singleton; each test opens its own file. */
    public static void resetDatabase() {
        try {
            Field f = MappenDatabase.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            MappenDatabase db = (MappenDatabase) f.get(null);
            if (db != null) {
                db.close();
            }
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        closeLeftOpen();
        resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
        // Android calls onServiceDisconnected only when a bound service's process dies, not on
        // unbindService (MqttAndroidClient unbinds and reuses the service it had).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // MqttAndroidClient starts and binds Paho's MqttService by class name.
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(app, MqttService.class.getName()),
                new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        // A device always holds the sticky battery broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        installPlayServices(app);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        sLaunched.add(controller);
        idle();
        return controller;
    }

    private static final List<ActivityController<MainActivity>> sLaunched = new ArrayList<>();
    private static RequestQueue sRequests;
    private static Application sApp;

    /** The Volley queue of the app's NetworkApiManager (made when the Application starts). */
    private static RequestQueue requestQueue() {
        try {
            Field network = NetworkManagerImpl.class.getDeclaredField("mNetwork");
            network.setAccessible(true);
            Object stack = network.get(ManagerFactory.getSharedContext().getNetworkApiManager());
            Field queue = JLNetworkStack.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            return ((JLRequestQueue) queue.get(stack)).getRequestQueue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first launch of a test is a fresh start of the app: an activity that an earlier test
     * left running (it failed before closing it) is closed, so it no longer hears the bus,
     * broadcasts and MQTT, and that test's requests still under way are dropped, not delivered.
     */
    private static void closeLeftOpen() {
        if (sApp == RuntimeEnvironment.getApplication()) {
            return;
        }
        sApp = RuntimeEnvironment.getApplication();
        if (sRequests != null) {
            sRequests.cancelAll(request -> true);
        }
        sRequests = requestQueue();
        for (ActivityController<MainActivity> old : sLaunched) {
            if (!old.get().isDestroyed()) {
                try {
                    old.pause().stop();
                } catch (RuntimeException e) {
                    // already paused or stopped
                }
                try {
                    old.destroy();
                } catch (RuntimeException e) {
                    // half torn down by the failure that left it open
                }
            }
        }
        sLaunched.clear();
    }

    /**
     * A device with Google Play services and the Play Store, both signed with the certificate the
     * served play-services library accepts, as GoogleApiAvailability looks for them.
     */
    private static void installPlayServices(Application app) {
        try {
            Field certs = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
            certs.setAccessible(true);
            byte[] cert = (byte[]) ObjectWrapper.unwrap(
                    ((ICertData) ((Object[]) certs.get(null))[0]).getBytesWrapped());
            for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                info.signatures = new Signature[]{new Signature(cert)};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.enabled = true;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A call another phone makes to the server (POST, JSON body of the key/value pairs): the
     * answer, or an AssertionError with the HTTP status of a refusal.
     */
    public static JsonObject call(String path, Object... pairs) {
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.restUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            try (Scanner in = new Scanner(code < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
                String answer = in.useDelimiter("\\A").hasNext() ? in.next() : "{}";
                if (code >= 400) {
                    throw new AssertionError(code + " " + answer);
                }
                return gson.fromJson(answer, JsonObject.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on other threads and
     * are posted to it); fails after a deadline.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** On the sign-in screen: sign in, the phone number, then the PIN from the server's outbox. */
    public static void signIn(MainActivity activity, String phone) {
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText(phone);
        activity.findViewById(R.id.send_pin_button).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("validate_pin_fragment") != null
                && activity.findViewById(R.id.code_four) != null);
        String pin = SERVER.pinFor(phone);
        int[] boxes = {R.id.code_one, R.id.code_two, R.id.code_three, R.id.code_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
    }

    /**
     * Launches the app and signs a new number up through its own screens: sign in, phone number,
     * the PIN from the server's outbox, name. Returns the signed-in MainActivity's controller.
     */
    public static ActivityController<MainActivity> signUp(String phone, String name) {
        ActivityController<MainActivity> controller = launch(null);
        final MainActivity activity = controller.get();
        signIn(activity, phone);
        await(() -> activity.getFragmentManager().findFragmentByTag("enter_name_fragment") != null
                && activity.findViewById(R.id.finish_button) != null);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        activity.findViewById(R.id.finish_button).performClick();
        // Signed in, and the first home refresh has put the cards under the map.
        await(() -> ManagerFactory.getSharedContext().getDataManager().isLoggedIn()
                && activity.getFragmentManager().findFragmentByTag("enter_name_fragment") == null
                && ((ViewPager) activity.findViewById(R.id.eventsList)).getAdapter() != null);
        return controller;
    }
}
