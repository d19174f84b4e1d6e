package mappen.android.juxtalab.com.mappen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.db.MappenDatabase;
import mappen.android.juxtalab.com.mappen.services.location.LocationService;
import mappen.stubserver.StubServer;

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
        resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
