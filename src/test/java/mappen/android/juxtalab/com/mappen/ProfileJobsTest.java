package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.DataManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;
import mappen.android.juxtalab.com.mappen.fragments.FavoritePlacesFragment;
import mappen.android.juxtalab.com.mappen.fragments.adapters.AutoCompleteAdapter;
import mappen.android.juxtalab.com.mappen.services.MappenFirebaseMessagingService;
import mappen.android.juxtalab.com.mappen.services.UploadService;
import mappen.android.juxtalab.com.mappen.services.location.ReportLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Favourite places, profile editing, the content provider seen from outside, push messages and
 * deep links, each from the app's start against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    // ---- favourite places

    @Test
    public void favouritePlacesAreSetFromASearchAndNameOwnLocation() {
        grantLocation();
        ActivityController<MainActivity> controller = AppHost.signUp("5550140001", "Fay Places");
        MainActivity activity = controller.get();
        String[] friend = phone("5550140011", "Fred Friend");
        befriend(friend);
        // With no favourite set, the own card names the street the user is on.
        ViewPager pager = activity.findViewById(R.id.eventsList);
        AppHost.await(() -> ownCardPlace(pager) != null && ownCardPlace(pager).trim().equals("12 Maple Ave"));
        openFavourites(activity);
        assertEquals(activity.getString(R.string.set_home), favouriteTitle(activity, 0));

        // "maple" finds the two Maple places nearby, not the far one.
        assertEquals(2, chooseFavourite(activity, 0, "maple", 0));
        chooseFavourite(activity, 1, "maple", 1);
        assertEquals(activity.getString(R.string.home), favouriteTitle(activity, 0));
        assertEquals("12 Maple Ave", favouriteBody(activity, 0));
        assertEquals(activity.getString(R.string.school), favouriteTitle(activity, 1));
        assertEquals("Maple High School", favouriteBody(activity, 1));
        assertEquals(activity.getString(R.string.set_work), favouriteTitle(activity, 2));

        fix(HostGeocoder.MAPLE_AVE.getLatitude(), HostGeocoder.MAPLE_AVE.getLongitude());
        AppHost.await(() -> {
            JsonObject me = as(friend, "user/contact", "contactId", me()).getAsJsonObject("contact");
            return me.has("location") && "Home".equals(me.getAsJsonObject("location").getAsJsonObject("placemark").get("type").getAsString());
        });
        activity.onBackPressed();
        controller.pause().resume();
        String atHome = "@" + activity.getString(R.string.home);
        AppHost.await(() -> ownCardPlace(pager) != null && ownCardPlace(pager).trim().equals(atHome));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFavouriteIsEditedFromItsNameAndOnlyAChosenPlaceReplacesIt() {
        grantLocation();
        ActivityController<MainActivity> controller = AppHost.signUp("5550140006", "Gus Places");
        MainActivity activity = controller.get();
        String[] friend = phone("5550140016", "Gail Friend");
        befriend(friend);
        openFavourites(activity);
        chooseFavourite(activity, 0, "maple", 0);
        chooseFavourite(activity, 1, "high", 0);

        favourites(activity).getChildAt(0).findViewById(R.id.img_edit).performClick();
        AppHost.idle();
        View search = activity.getFragmentManager().findFragmentByTag("event_location_fragment").getView();
        EditText field = search.findViewById(R.id.address);
        assertEquals("12 Maple Ave", field.getText().toString());
        field.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.addressRecyclerView).getVisibility());
        search.findViewById(R.id.back_icon).performClick();
        AppHost.idle();
        assertEquals("12 Maple Ave", favouriteBody(activity, 0));

        fix(HostGeocoder.MAPLE_SCHOOL.getLatitude(), HostGeocoder.MAPLE_SCHOOL.getLongitude());
        AppHost.await(() -> {
            JsonObject me = as(friend, "user/contact", "contactId", me()).getAsJsonObject("contact");
            return me.has("location") && me.getAsJsonObject("location").getAsJsonObject("placemark").has("type");
        });
        assertEquals("School", as(friend, "user/contact", "contactId", me()).getAsJsonObject("contact")
                .getAsJsonObject("location").getAsJsonObject("placemark").get("type").getAsString());
        controller.pause().stop().destroy();
    }

    // ---- edit profile


    @Test
    public void profileNameUsernameAndGalleryPhotoAreSaved() throws Exception {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140002", "Ed Profile");
        MainActivity activity = controller.get();
        String[] other = phone("5550140012", "Taken Person");
        as(other, "user/update", "username", "taken_one");
        activity.findViewById(R.id.nav_editView).performClick();
        AppHost.idle();
        View screen = activity.getFragmentManager().findFragmentByTag("edit_profile_fragment").getView();

        done(screen.findViewById(R.id.nameEdtxt), "Edith Profile");
        AppHost.await(() -> "Edith Profile".equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName()));
        String before = ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName();
        awaitRefusal(() -> done(screen.findViewById(R.id.usernameEdtxt), "Taken_One"));
        assertEquals(before, ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName());
        // The refused name is not left in the field as if it were saved.
        assertEquals(Objects.toString(before, ""), ((TextView) screen.findViewById(R.id.usernameEdtxt)).getText().toString());
        done(screen.findViewById(R.id.usernameEdtxt), "edith");
        AppHost.await(() -> "edith".equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName()));

        offerActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        photoMenu(screen.findViewById(R.id.profile_image), 1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg(800, 600)));
        answer(activity, new Intent().setData(picked));
        runCrop(activity);
        runUpload();
        ImageView shown = screen.findViewById(R.id.profile_image);
        AppHost.await(() -> shown.getDrawable() != null);

        JsonObject seen = as(other, "user/contact", "contactId", me()).getAsJsonObject("contact");
        assertEquals("Edith Profile", seen.get("name").getAsString());
        assertEquals("edith", seen.get("username").getAsString());
        assertEquals("taken_one", as(other, "user/contact", "contactId", other[0]).getAsJsonObject("contact").get("username").getAsString());
        String profile = ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile();
        assertEquals(profile, seen.get("profile").getAsString());
        Bitmap stored = BitmapFactory.decodeStream(new URL(profile).openStream());
        assertEquals(stored.getWidth(), stored.getHeight());
        assertEquals(stored.getWidth(), shown.getDrawable().getIntrinsicWidth());

        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Edith Profile", ((TextView) activity.findViewById(R.id.nav_user_fullname)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.nav_username)).getText().toString().startsWith("@edith"));
        ImageView drawer = activity.findViewById(R.id.nav_profileView);
        AppHost.await(() -> drawer.getDrawable() != null);
        assertEquals(stored.getWidth(), drawer.getDrawable().getIntrinsicWidth());
        controller.pause().stop().destroy();
    }

    @Test
    public void aCameraPhotoIsUploadedAsTakenAndNothingHappensWithoutOne() throws Exception {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140007", "Cam Era");
        MainActivity activity = controller.get();
        activity.findViewById(R.id.nav_editView).performClick();
        AppHost.idle();
        View photo = activity.getFragmentManager().findFragmentByTag("edit_profile_fragment").getView()
                .findViewById(R.id.profile_image);

        photoMenu(photo, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        offerActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        photoMenu(photo, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(startedService(UploadService.class));

        offerActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        photoMenu(photo, 0);
        Bitmap taken = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        answer(activity, new Intent().putExtra("data", taken));
        runUpload();
        AppHost.await(() -> ((ImageView) photo).getDrawable() != null);
        Bitmap stored = BitmapFactory.decodeStream(new URL(ManagerFactory.getSharedContext().getDataManager()
                .getCurrentUserProfile()).openStream());
        assertEquals(160, stored.getWidth());
        assertEquals(120, stored.getHeight());
        assertEquals(120, ((ImageView) photo).getDrawable().getIntrinsicHeight());
        activity.onBackPressed();
        AppHost.idle();
        controller.pause().stop().destroy();
    }

    // ---- the content provider, as another caller

    @Test
    public void anotherCallerReadsAndWritesTheAppsDataThroughTheProvider() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140005", "Otto Outside");
        MainActivity activity = controller.get();
        String[] ann = phone("5550140015", "Ann Friend");
        befriend(ann);
        controller.pause().resume();
        // Under Robolectric another app's resolver is this process's one: same provider, same URIs.
        ContentResolver outside = RuntimeEnvironment.getApplication().getContentResolver();
        AppHost.await(() -> rows(outside.query(MappenProvider.URI_USER, null, "is_user_contact", new String[]{"1"}, null), "name")
                .equals(Arrays.asList("Ann Friend")));
        assertEquals(Arrays.asList("Otto Outside"), rows(outside.query(MappenProvider.URI_LOCAL_SETTING_ITEM, null, null,
                new String[]{"keyCurrentUserName"}, null), "value"));
        int[] told = {0};
        outside.registerContentObserver(MappenProvider.URI_LOCAL_SETTING, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0]++;
            }
        });

        ContentValues home = new ContentValues();
        home.put("name", "keyHomeAddress");
        home.put("value", "Depot");
        outside.insert(MappenProvider.URI_LOCAL_SETTING, home);
        assertTrue(told[0] > 0);
        openFavourites(activity);
        assertEquals("Depot", favouriteBody(activity, 0));

        outside.update(MappenProvider.URI_LOCAL_SETTING_ITEM, new ContentValues(), null,
                new String[]{"keyHomeAddress", "Old Depot"});
        refreshFavourites(activity);
        assertEquals("Old Depot", favouriteBody(activity, 0));
        assertEquals("vnd.android.cursor.item/" + MappenProvider.AUTHORITY + ".User_Table",
                outside.getType(MappenProvider.URI_USER_ITEM));
        // Writes name a row of a known table: a whole table, an insert at a row or an unknown table is refused.
        assertRefused(() -> outside.delete(MappenProvider.URI_USER, null, null));
        assertRefused(() -> outside.update(MappenProvider.URI_USER, new ContentValues(), null, null));
        assertRefused(() -> outside.insert(MappenProvider.URI_LOCAL_SETTING_ITEM, home));
        assertRefused(() -> outside.query(Uri.parse("content://" + MappenProvider.AUTHORITY + "/Nothing"), null, null, null, null));
        assertEquals(1, ManagerFactory.getSharedContext().getUserManager().getFriends().size());

        outside.delete(MappenProvider.URI_LOCAL_SETTING_ITEM, "name", new String[]{"keyHomeAddress"});
        refreshFavourites(activity);
        assertEquals(activity.getString(R.string.set_home), favouriteTitle(activity, 0));
        controller.pause().stop().destroy();
    }

    private static void assertRefused(Runnable call) {
        try {
            call.run();
        } catch (IllegalArgumentException refused) {
            return;
        }
        throw new AssertionError("not refused");
    }

    // ---- push messages

    @Test
    public void pushesShowNotificationsAndTheCheerOneOpensTheCheerList() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140003", "Pia Push");
        String[] ann = phone("5550140013", "Ann Server");
        befriend(ann);
        // The app hears of its new friend ("contact update", then user/contact) before the cheer.
        AppHost.await(() -> ManagerFactory.getSharedContext().getUserManager().getUser(ann[0], null) != null);
        FriendJobsTest.Contacts.install().add("1", "Annie Contact", "+1 (555) 014-0013", FriendJobsTest.Contacts.MOBILE);


        as(ann, "location/cheer", "forUserId", me(), "push", 1);
        deliverPushes(me());
        Notification shown = notification();
        assertEquals("Annie Contact cheered your location", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The cheer itself comes over MQTT; the user taps once the app holds it.
        AppHost.await(() -> ManagerFactory.getSharedContext().getCheerLocationManager().getCheers().size() == 1);
        controller.pause().stop().destroy();

        ActivityController<MainActivity> opened = open(tap);
        Fragment cheers = opened.get().getFragmentManager().findFragmentByTag("cheer_list_fragment");
        assertTrue(cheers.isVisible());
        RecyclerView list = cheers.getView().findViewById(R.id.recycler_view);
        AppHost.await(() -> list.getChildCount() == 1);
        assertEquals("Ann Server", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        opened.pause().stop().destroy();
    }

    @Test
    public void eachPushKindShowsItsOwnNotificationAndNoneWhileSignedOut() {
        ActivityController<MainActivity> signedOut = AppHost.launch(null);
        push(message("gcm.notification.body", "Hello"));
        assertNull(notification());
        signedOut.pause().stop().destroy();
        ActivityController<MainActivity> controller = AppHost.signUp("5550140008", "Nia Note");

        push(message("gcm.notification.body", "Dinner at 8?", "message", "%s is near", "name-array", "[\"Ann\"]"));
        assertEquals("Dinner at 8?", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        push(message("message", "%s and %s are going", "name-array", "[\"Ann Server\",\"Bob Server\"]", "category", "plan"));
        assertEquals("Ann Server and Bob Server are going",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra("extraCheerList"));

        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        startedService(ReportLocationService.class);
        push(message("send location", "true"));
        assertNull(startedService(ReportLocationService.class));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        push(message("send location", "true"));
        assertNotNull(startedService(ReportLocationService.class));
        controller.pause().stop().destroy();
    }

    // ---- deep links (the cheer notification's intent: see push messages above)

    @Test
    public void linksOpenThePlanOnTheMapAndAddByUsername() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140004", "Lin Link");
        String[] ann = phone("5550140014", "Ann Planner");
        as(ann, "user/update", "username", "ann_plans");
        befriend(ann);
        for (String name : new String[]{"Picnic", "Movies"}) {
            as(ann, "event/create", "name", name, "startTime", System.currentTimeMillis() / 1000 + 3600,
                    "userIds", new String[]{me()}, "placemark", placemark(39.81, -98.55, name + " place"));
        }
        String movies = planId(ann, "Movies");
        controller.pause().stop().destroy();

        ActivityController<MainActivity> linked = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.example/e/" + android.util.Base64.encodeToString(movies.getBytes(), android.util.Base64.NO_WRAP))));
        MainActivity activity = linked.get();
        AppHost.await(() -> activity.getFragmentManager().findFragmentByTag("event_details_fragment") != null);
        View detail = activity.getFragmentManager().findFragmentByTag("event_details_fragment").getView();
        AppHost.await(() -> detail != null && "Movies".equals(((TextView) detail.findViewById(R.id.event_detail_title)).getText().toString()));
        linked.pause().stop().destroy();

        ActivityController<MainActivity> added = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/add/ann_plans")));
        MainActivity adding = added.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment byName = adding.getFragmentManager().findFragmentByTag("add_by_username_fragment");
        assertTrue(byName.isVisible());
        assertEquals("ann_plans", ((TextView) byName.getView().findViewById(R.id.add_by_username_search_editText)).getText().toString());
        added.pause().stop().destroy();
    }

    @Test
    public void linksWithoutAKnownTargetOpenNoPlanAndNoName() {
        ActivityController<MainActivity> controller = AppHost.signUp("5550140009", "Ned Nolink");
        String[] ann = phone("5550140019", "Ann Near");
        String[] stranger = phone("5550140029", "Stan Stranger");
        befriend(ann);
        as(ann, "event/create", "name", "Picnic", "startTime", System.currentTimeMillis() / 1000 + 3600,
                "placemark", placemark(39.81, -98.55, "Park"));
        as(stranger, "event/create", "name", "Party", "startTime", System.currentTimeMillis() / 1000 + 3600,
                "placemark", placemark(39.82, -98.56, "Hall"));
        String picnic = planId(ann, "Picnic");
        String party = planId(stranger, "Party");
        controller.pause().stop().destroy();

        ActivityController<MainActivity> linked = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://link.example/e/" + android.util.Base64.encodeToString(party.getBytes(), android.util.Base64.NO_WRAP))));
        AppHost.await(() -> ManagerFactory.getSharedContext().getEventPlanManager().getEventPlan(picnic) != null);
        AppHost.idle();
        assertNull(linked.get().getFragmentManager().findFragmentByTag("event_details_fragment"));
        linked.pause().stop().destroy();

        ActivityController<MainActivity> added = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/add/")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(added.get().getFragmentManager().findFragmentByTag("add_friends_fragment").isVisible());
        assertNull(added.get().getFragmentManager().findFragmentByTag("add_by_username_fragment"));
        added.pause().stop().destroy();
    }

    // ---- the host and other phones

    /** The host starts MainActivity for an intent (a tapped link or notification); the app keeps its data. */
    private static ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idle();
        return controller;
    }

    /** Another phone signs up on the server: its user id and session token. */
    private static String[] phone(String number, String name) {
        AppHost.call("user/phoneCheck", "phone", number);
        String kh = AppHost.call("user/validatePin", "key", number, "pin", AppHost.SERVER.pinFor(number))
                .get("kh").getAsString();
        JsonObject made = AppHost.call("user/create", "kh", kh, "name", name, "phone", number);
        return new String[]{made.getAsJsonObject("user").get("userId").getAsString(),
                made.getAsJsonObject("token").get("value").getAsString()};
    }

    /** A call to the server as that phone's user. */
    private static JsonObject as(String[] user, String path, Object... pairs) {
        Object[] all = Arrays.copyOf(pairs, pairs.length + 4);
        all[pairs.length] = "userId";
        all[pairs.length + 1] = user[0];
        all[pairs.length + 2] = "token";
        all[pairs.length + 3] = user[1];
        return AppHost.call(path, all);
    }

    /** The app's signed-in user, as the server knows it. */
    private static String[] mine() {
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        return new String[]{dm.getCurrentUserId(), dm.getCurrentUserToken()};
    }

    private static String me() {
        return mine()[0];
    }

    /** The app's user and other are friends (each asked the other). */
    private static void befriend(String[] other) {
        as(mine(), "user/addContact", "contactUserId", other[0]);
        as(other, "user/addContact", "contactUserId", me());
    }

    /** The id of the plan of that name the user is in. */
    private static String planId(String[] user, String name) {
        for (com.google.gson.JsonElement e : as(user, "location/onResume").getAsJsonArray("events")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("eventId").getAsString();
            }
        }
        throw new AssertionError("no plan " + name);
    }

    private static JsonObject placemark(double lat, double lon, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lon", lon);
        p.addProperty("name", name);
        p.addProperty("st", name);
        return p;
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS reports a position (as the host's location manager would). */
    private static void fix(double lat, double lon) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        AppHost.idle();
    }

    // ---- screens

    private static void openFavourites(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_favorite_places, 0);
        AppHost.idle();
    }

    private static RecyclerView favourites(MainActivity activity) {
        return activity.getFragmentManager().findFragmentByTag("favorite_fragment").getView()
                .findViewById(R.id.favorite_places_recycler_view);
    }

    private static String favouriteTitle(MainActivity activity, int row) {
        return ((TextView) favourites(activity).getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static String favouriteBody(MainActivity activity, int row) {
        return ((TextView) favourites(activity).getChildAt(row).findViewById(R.id.body)).getText().toString();
    }

    /** Taps the favourite's row, searches for query and picks the pick-th place found; the number listed. */
    private static int chooseFavourite(MainActivity activity, int row, String query, int pick) {
        View item = favourites(activity).getChildAt(row);
        View edit = item.findViewById(R.id.img_edit);
        (edit.isShown() ? edit : item.findViewById(R.id.title)).performClick();
        AppHost.idle();
        View search = activity.getFragmentManager().findFragmentByTag("event_location_fragment").getView();
        ((EditText) search.findViewById(R.id.address)).setText(query);
        RecyclerView found = search.findViewById(R.id.addressRecyclerView);
        AppHost.await(() -> found.getAdapter() instanceof AutoCompleteAdapter && found.getChildCount() > pick);
        int listed = found.getChildCount();
        found.getChildAt(pick).findViewById(R.id.container).performClick();
        AppHost.idle();
        return listed;
    }

    /** The place line of the first card of the slider (the user's own), once shown. */
    private static String ownCardPlace(ViewPager pager) {
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        Fragment card = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        View v = card.getView() == null ? null : card.getView().findViewById(R.id.user_location_detail);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Types text into a field and presses the keyboard's Done. */
    private static void done(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Does what the user does, then waits for the app's network-error broadcast (a refused request). */
    private static void awaitRefusal(Runnable action) {
        int[] count = {0};
        BroadcastReceiver errors = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(errors, new IntentFilter("network_error"));
        action.run();
        AppHost.await(() -> count[0] == 1);
        broadcasts.unregisterReceiver(errors);
    }

    /** Taps the profile photo and picks an entry of the menu it opens. */
    private static void photoMenu(View photo, int item) {
        photo.performClick();
        AppHost.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHost.idle();
    }

    /** The activity the app started for a result (camera, gallery) answers OK with data. */
    private static void answer(MainActivity activity, Intent data) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppHost.idle();
    }

    /** The crop screen the app started runs, and its result goes back to the app. */
    private static void runCrop(MainActivity activity) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(
                Class.forName(crop.intent.getComponent().getClassName()).asSubclass(Activity.class), crop.intent)
                .setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppHost.idle();
    }

    /** The upload service the app started handles its intent. */
    private static void runUpload() {
        Robolectric.buildIntentService(UploadService.class, startedService(UploadService.class))
                .create().handleIntent().destroy();
    }

    /** The last start of that service the app asked the host for (earlier starts are dropped). */
    private static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** An app on the device (camera, gallery) that answers intents like this one. */
    private static void offerActivity(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.media";
        info.activityInfo.name = "com.example.media.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A JPEG photo file of the given size, as a camera or gallery holds it. */
    private static File jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A column of every row of a cursor, which is closed. */
    private static List<String> rows(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /** The favourites screen is built again (as when it is shown anew). */
    private static void refreshFavourites(MainActivity activity) {
        ((FavoritePlacesFragment) activity.getFragmentManager().findFragmentByTag("favorite_fragment")).refresh();
        AppHost.idle();
    }

    // ---- push delivery

    /** An FCM message bundle of key, value pairs. */
    private static Bundle message(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    /** Hands the FCM messages the server sent to userId to the app, as Google Play services would. */
    private static void deliverPushes(String userId) {
        for (Map<String, String> push : AppHost.SERVER.pushesFor(userId)) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> e : push.entrySet()) {
                extras.putString(e.getKey(), e.getValue());
            }
            push(extras);
        }
    }

    /** One FCM message (its bundle as FCM delivers it) reaches the app's messaging service. */
    private static void push(Bundle message) {
        Robolectric.buildService(MappenFirebaseMessagingService.class, new Intent().putExtras(message))
                .create().startCommand(0, 1).destroy();
        AppHost.idle();
    }

    /** The notification the app shows (it always uses id 0). */
    private static Notification notification() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(0);
    }
}
