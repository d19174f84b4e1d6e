package mappen.android.juxtalab.com.mappen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Network;
import android.net.Uri;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.DataManager;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.services.JobDispatcherService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Friends and contacts, against the stubs/ server and broker. Other users are
 * other phones: they talk to the server over HTTP, as the app does. A tall screen shows whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class FriendJobsTest {

    private static int sNextPhone = 20000;
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    // ---- the friend-request card: a friend request arrives over MQTT

    @Test
    public void friendRequestOverMqttIsAcceptedAndBothBecomeFriends() {
        MainActivity app = signUp("Ann Able");
        Phone bob = Phone.signUp("Bob Baker", "bob" + sNextPhone).shares(40.7, -74.0);
        bob.call("user/addContact", "contactUserId", me());

        await(() -> texts(app, R.id.gcc_friend_request_title).contains("Bob Baker wants to be friends"));
        click(app, R.id.gcc_friend_request_accept_button);

        await(() -> pins(app).contains(bob.id) && texts(app, R.id.user_name).contains("Bob Baker"));
        assertTrue(ids(bob.call("location/onResume"), "friendIds").contains(me()));
        assertFalse(texts(app, R.id.gcc_friend_request_title).contains("Bob Baker wants to be friends"));
    }

    @Test
    public void ignoredRequestsShowTheNextOneThenLeave() {
        MainActivity app = signUp("Ann Able");
        Phone bob = Phone.signUp("Bob Baker", null);
        Phone cara = Phone.signUp("Cara Cole", null);
        bob.call("user/addContact", "contactUserId", me());
        await(() -> texts(app, R.id.gcc_friend_request_title).contains("Bob Baker wants to be friends"));
        cara.call("user/addContact", "contactUserId", me());
        await(() -> requests().contains(cara.id));

        click(app, R.id.gcc_friend_request_ignore_button);
        await(() -> texts(app, R.id.gcc_friend_request_title).contains("Cara Cole wants to be friends"));
        click(app, R.id.gcc_friend_request_ignore_button);
        await(() -> !possibleContacts().has(cara.id));

        assertEquals(asList(), texts(app, R.id.gcc_friend_request_title));
        assertFalse(possibleContacts().has(bob.id));
        assertFalse(ids(bob.call("location/onResume"), "friendIds").contains(me()));
    }

    @Test
    public void answeredRequestsStayAnsweredWhenTheAppStartsAgain() {
        MainActivity app = signUp("Ann Able");
        befriend(app, Phone.signUp("Bob Baker", null).shares(40.7, -74.0));
        Phone cara = Phone.signUp("Cara Cole", null);
        cara.call("user/addContact", "contactUserId", me());
        await(() -> texts(app, R.id.gcc_friend_request_title).contains("Cara Cole wants to be friends"));
        click(app, R.id.gcc_friend_request_ignore_button);
        await(() -> !possibleContacts().has(cara.id));

        MainActivity again = reopen(null);
        await(() -> texts(again, R.id.user_name).contains("Bob Baker"));
        assertEquals(asList(), texts(again, R.id.gcc_friend_request_title));
    }

    // ---- remove a friend from the card menu

    @Test
    public void friendRemovedFromCardMenuAfterConfirming() {
        MainActivity app = signUp("Ann Able");
        Phone cara = befriend(app, Phone.signUp("Cara Cole", null).shares(41.0, -70.0));
        Phone bob = befriend(app, Phone.signUp("Bob Baker", null).shares(40.7, -74.0));

        click(app, R.id.friend_card_more);
        clickPopupItem(app, app.getString(R.string.remove_friend));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.remove_friend_title), "Bob Baker"),
                ((TextView) confirm.findViewById(R.id.text_title)).getText().toString());
        confirm.findViewById(R.id.btn_positive).performClick();

        await(() -> !pins(app).contains(bob.id) && !texts(app, R.id.user_name).contains("Bob Baker"));
        assertFalse(ids(bob.call("location/onResume"), "friendIds").contains(me()));
        // The map lets go of him: the highlighted pin and the camera go to the card now shown.
        MapboxMap map = MapJobsTest.map(app);
        assertEquals(cara.id + "selected", ((GeoJsonSource) map.getSourceAs("SelectedSource"))
                .getFeatureCollection().getFeatures().get(0).getStringProperty("image"));
        assertEquals(41.0, map.getCameraPosition().target.getLatitude(), 1e-9);

        // Making a plan, he is not offered among the friends.
        startPlan(app, "Coffee");
        await(() -> texts(app, R.id.title).contains("Cara Cole"));
        assertFalse(texts(app, R.id.title).contains("Bob Baker"));
    }

    // ---- the add-friends screen

    @Test
    public void addFriendsScreenShowsRequestsAppUsersAndContactsToInvite() {
        String annPhone = nextPhone();
        Phone bob = Phone.signUp("Bob Baker", null);
        bob.call("user/addDeviceContacts", "deviceContacts", book("1", "Ann", annPhone));
        Phone dan = new Phone(nextPhone(), "Dan Dial");
        Contacts contacts = Contacts.install();
        contacts.add("7", "Dan Dial", dan.phone, Contacts.MOBILE);
        MainActivity app = signUp(annPhone, "Ann Able");
        closeSwiper(app);
        Phone cara = Phone.signUp("Cara Cole", null);
        Phone eve = Phone.signUp("Eve Evans", null);
        cara.call("user/addContact", "contactUserId", me());
        eve.call("user/addContact", "contactUserId", me());
        await(() -> requests().contains(cara.id) && requests().contains(eve.id));

        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.addFriendsTitle).containsAll(
                asList("Cara Cole", "Eve Evans", "Bob Baker", "Dan Dial")));
        assertEquals(asList(app.getString(R.string.friend_requests),
                app.getString(R.string.friends_on_mappen), app.getString(R.string.invite_friends_divider)),
                texts(app, R.id.dividerTitle));

        clickInRow(app, "Bob Baker", R.id.addFriendsInvite);
        clickInRow(app, "Cara Cole", R.id.addFriendsInvite);
        clickInRow(app, "Eve Evans", R.id.addFriendsX);
        clickInRow(app, "Dan Dial", R.id.addFriendsInvite);

        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:" + dan.phone, sms.getDataString());
        assertEquals(app.getString(R.string.invite_text), sms.getStringExtra("sms_body"));
        await(() -> "Sent".equals(rowText(app, "Bob Baker")) && "Accepted".equals(rowText(app, "Cara Cole")));
        assertEquals("Invited", rowText(app, "Dan Dial"));
        assertFalse(texts(app, R.id.addFriendsTitle).contains("Eve Evans"));
        await(() -> ids(cara.call("location/onResume"), "friendIds").contains(me()));
        assertTrue(ids(bob.call("location/onResume"), "users").contains(me()));
        await(() -> !possibleContacts().has(eve.id));
    }

    // ---- add a friend by username, from the screen and from a link

    @Test
    public void friendAddedByUsernameFromTheScreenAndFromALink() {
        Phone bob = Phone.signUp("Bob Baker", "bob" + sNextPhone);
        Phone cara = Phone.signUp("Cara Cole", "cara" + sNextPhone);
        MainActivity app = signUp("Ann Able");
        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.item_text).contains(app.getString(R.string.add_by_username)));
        clickText(app, R.id.item_text, app.getString(R.string.add_by_username));

        search(app, "no_such_user_" + sNextPhone);
        await(() -> "NO Result".equals(ShadowToast.getTextOfLatestToast()));
        search(app, bob.username);
        await(() -> texts(app, R.id.addFriendsSubTitle).contains("@" + bob.username));
        assertEquals("Add", rowText(app, "Bob Baker"));
        clickInRow(app, "Bob Baker", R.id.addFriendsInvite);
        assertEquals("Added", rowText(app, "Bob Baker"));
        await(() -> ids(bob.call("user/possibleContacts"), "contacts").contains(me()));

        MainActivity linked = reopen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/add/" + cara.username)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(cara.username, ((TextView) linked.findViewById(R.id.add_by_username_search_editText)).getText().toString());
        click(linked, R.id.add_by_username_search_icon);
        await(() -> texts(linked, R.id.addFriendsTitle).contains("Cara Cole"));
        clickInRow(linked, "Cara Cole", R.id.addFriendsInvite);
        await(() -> ids(cara.call("user/possibleContacts"), "contacts").contains(me()));
    }

    // ---- the friend swiper

    @Test
    public void swiperOpensAfterSignUpAndSavesYesAndNoToTheServer() {
        String annPhone = nextPhone();
        Phone bob = Phone.signUp("Bob Baker", "bob" + sNextPhone);
        Phone cara = Phone.signUp("Cara Cole", null);
        Phone dan = Phone.signUp("Dan Dial", null);
        for (Phone p : new Phone[]{bob, cara, dan}) {
            p.call("user/addDeviceContacts", "deviceContacts", book("1", "Ann", annPhone));
        }
        MainActivity app = signUp(annPhone, "Ann Able");
        await(() -> texts(app, R.id.friends_swiper_name_top).contains("Bob Baker"));
        assertEquals("Do you know Bob Baker?", texts(app, R.id.friends_swiper_title).get(0));
        assertEquals("@" + bob.username, texts(app, R.id.friends_swiper_sub_name_top).get(0));
        assertEquals("Cara Cole", texts(app, R.id.friends_swiper_name_bottom).get(0));

        click(app, R.id.btn_add);
        assertEquals("Cara Cole", texts(app, R.id.friends_swiper_name_top).get(0));
        click(app, R.id.btn_cancel);
        click(app, R.id.btn_add);
        // Undo on the end screen takes back the last card's answer.
        click(app, R.id.no_suggestions_undo);
        assertEquals("Dan Dial", texts(app, R.id.friends_swiper_name_top).get(0));
        click(app, R.id.btn_add);
        click(app, R.id.no_suggestions_button);

        await(() -> find(app.getWindow().getDecorView(), R.id.no_suggestions_button) == null);
        assertFalse(app.isFinishing());
        assertTrue(find(app.getWindow().getDecorView(), R.id.planContainer) != null);
        assertTrue(ids(bob.call("user/possibleContacts"), "contacts").contains(me()));
        assertTrue(ids(dan.call("user/possibleContacts"), "contacts").contains(me()));
        assertFalse(possibleContacts().has(cara.id));
        assertTrue(possibleContacts().has(bob.id) && possibleContacts().has(dan.id));
    }

    @Test
    public void swiperComesBackADayLaterUntilSkippedTwice() {
        String annPhone = nextPhone();
        Phone.signUp("Bob Baker", null).call("user/addDeviceContacts", "deviceContacts", book("1", "Ann", annPhone));
        MainActivity app = signUp(annPhone, "Ann Able");
        closeSwiper(app);

        assertFalse(swiperOnResume(app));
        aDayPasses();
        assertTrue(swiperOnResume(app));
        closeSwiper(app);
        aDayPasses();
        assertFalse(swiperOnResume(app));
    }

    // ---- the phone's contacts, uploaded after sign-up and by the daily job

    @Test
    public void contactsAreUploadedAfterSignUpAndDailyAndComeBackAsPossibleContacts() {
        Phone bob = Phone.signUp("Bob Baker", null);
        Phone hal = Phone.signUp("Hal Hart", null);
        Phone fay = Phone.signUp("Fay Fox", null);
        String dan = nextPhone();
        String eve = nextPhone();
        Contacts contacts = Contacts.install();
        contacts.add("1", "Bob Baker", "(" + bob.phone.substring(0, 3) + ") " + bob.phone.substring(3, 6) + "-" + bob.phone.substring(6), Contacts.MOBILE);
        contacts.add("1", "Bob Baker", "+1 " + nextPhone(), Contacts.WORK);
        contacts.add("2", "Dan Dial", bob.phone, Contacts.MOBILE);
        contacts.add("2", "Dan Dial", dan, Contacts.HOME);
        contacts.add("3", "Eve Evans", eve, Contacts.WORK);
        contacts.addEmail("4", "Gil Gray", "gil@example.com");
        for (int i = 0; i < 5; i++) {
            contacts.add("5", "Max Many", nextPhone(), Contacts.MOBILE);
        }
        contacts.add("5", "Max Many", hal.phone, Contacts.HOME);

        MainActivity app = signUp("Ann Able");
        await(() -> possibleContacts().size() == 3);
        JsonObject book = possibleContacts();
        assertEquals("1", book.getAsJsonObject(bob.id).get("recordId").getAsString());
        assertEquals(1, book.getAsJsonObject(bob.id).get("isDc").getAsInt());
        assertEquals("Dan Dial", book.getAsJsonObject("1" + dan).get("name").getAsString());
        assertEquals(eve, book.getAsJsonObject("1" + eve).get("phone").getAsString());

        contacts.add("6", "Fay Fox", fay.phone, Contacts.MOBILE);
        mController.pause().stop();
        runJob(app, "sync_up_contacts");
        await(() -> possibleContacts().has(fay.id)
                && ManagerFactory.getSharedContext().getUserManager().getUser(fay.id, null) != null);
        JobDispatcherService down = runJob(app, "sync_down_contacts");
        // The job is reported done only once the contacts are written.
        await(() -> localPossibleContacts().contains(fay.id) && localPossibleContacts().contains("1" + dan)
                && shadowOf(down).getIsJobFinished());

        mController.restart().resume();
        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.addFriendsTitle).containsAll(
                asList("Bob Baker", "Fay Fox", "Dan Dial", "Eve Evans")));
        assertEquals(4, texts(app, R.id.addFriendsTitle).size());
    }

    @Test
    public void contactsReadAfterTheAccountIsMadeStillUploadWithTheSignUpKey() {
        Phone bob = Phone.signUp("Bob Baker", null);
        String phone = nextPhone();
        Contacts contacts = Contacts.install();
        contacts.add("1", "Bob Baker", bob.phone, Contacts.MOBILE);
        contacts.slowUntil = () -> AppHost.SERVER.account(phone) != null;

        MainActivity app = signUp(phone, "Ann Able");
        await(() -> possibleContacts().has(bob.id));
        AppHost.idle();
        assertTrue(ManagerFactory.getSharedContext().getDataManager().isLoggedIn());
        assertTrue(app.findViewById(R.id.myLocationButton).isShown());
    }

    // ---- search people by name and username

    @Test
    public void peopleSearchedOnTheAddFriendsAndCreatePlanScreens() {
        Phone bob = Phone.signUp("Bob Baker", "bob" + sNextPhone);
        Phone cara = Phone.signUp("Cara Cole", "cara" + sNextPhone);
        MainActivity app = signUpWithContacts(cara);
        befriend(app, bob.shares(40.7, -74.0));

        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.addFriendsTitle).contains("Dan Dial"));
        shadowOf(app).clickMenuItem(R.id.action_search);
        await(() -> found(app, "a").equals(asList("Cara Cole", "Dan Dial")));
        assertEquals(asList("Dan Dial"), found(app, "DIAL"));
        assertEquals(asList("Cara Cole"), found(app, cara.username));
        assertEquals(asList(), found(app, "zzz"));
        app.onBackPressed();
        app.onBackPressed();

        startPlan(app, "Coffee");
        click(app, R.id.event_detail_setting);
        await(() -> found(app, bob.username).equals(asList("Bob Baker")));
        assertEquals(asList("Dan Dial"), found(app, "dan"));
        assertEquals(asList(), found(app, "cole"));
    }

    @Test
    public void peopleSearchedOnTheAddToPlanAndHidePlanScreens() {
        Phone bob = Phone.signUp("Bob Baker", "bob" + sNextPhone);
        MainActivity app = signUpWithContacts(Phone.signUp("Cara Cole", null));
        befriend(app, bob.shares(40.7, -74.0));
        await(() -> localPossibleContacts().contains(bob.id));
        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.addFriendsTitle).contains("Dan Dial"));
        app.onBackPressed();
        // The plan is where the user is, in the middle of the map, where a tap opens it.
        Location near = ManagerFactory.getSharedContext().getDataManager().getLastLocation();
        String plan = mine("event/create", "name", "Lunch", "placemark", place(near.getLatitude(), near.getLongitude()), "hidden", 0,
                "userIds", new String[0], "ignoreUserIds", new String[0]).getAsJsonObject("event").get("eventId").getAsString();
        mController.pause().resume();
        await(() -> ReflectionHelpers.<Map<String, ?>>getField(app, "mMarkerTable").containsKey(plan));
        MapJobsTest.tap(app, MapJobsTest.map(app), near.getLatitude(), near.getLongitude());
        await(() -> find(app.getWindow().getDecorView(), R.id.event_details_direction) != null
                && find(app.getWindow().getDecorView(), R.id.event_details_direction).hasOnClickListeners());
        click(app, R.id.add_friend_icon);
        // The screen reads the people to offer off the main thread; search opens on the list shown.
        await(() -> texts(app, R.id.addFriendsToEventTitle).contains("Bob Baker"));
        shadowOf(app).clickMenuItem(R.id.action_search);
        await(() -> found(app, "baker").equals(asList("Bob Baker")));
        assertEquals(asList("Dan Dial"), found(app, "dial"));
        assertEquals(asList(), found(app, "cara"));
        app.onBackPressed();
        app.onBackPressed();

        click(app, R.id.event_detail_setting);
        clickText(app, 0, app.getString(R.string.hide_plan_form));
        shadowOf(app).clickMenuItem(R.id.action_search);
        await(() -> found(app, bob.username).equals(asList("Bob Baker")));
        assertEquals(asList(), found(app, "dial"));
    }

    @Test
    public void requestIgnoredFromTheSearchScreen() {
        MainActivity app = signUp("Ann Able");
        Phone eve = Phone.signUp("Eve Evans", null);
        eve.call("user/addContact", "contactUserId", me());
        await(() -> requests().contains(eve.id));
        openDrawerItem(app, R.id.nav_add_friends);
        await(() -> texts(app, R.id.addFriendsTitle).contains("Eve Evans"));
        shadowOf(app).clickMenuItem(R.id.action_search);
        await(() -> found(app, "eve").equals(asList("Eve Evans")));

        View screen = app.getFragmentManager().findFragmentByTag("search_fragment").getView();
        find(screen, R.id.addFriendsX).performClick();
        await(() -> !possibleContacts().has(eve.id));
        assertFalse(ids(eve.call("location/onResume"), "friendIds").contains(me()));
    }

    // ---- errors the friend screens check for

    @Test
    public void someoneWhoLeftCanBeNeitherAcceptedNorAddedFromTheSwiper() {
        String annPhone = nextPhone();
        Phone bob = Phone.signUp("Bob Baker", null);
        bob.call("user/addDeviceContacts", "deviceContacts", book("1", "Ann", annPhone));
        MainActivity app = signUp(annPhone, "Ann Able");
        await(() -> texts(app, R.id.friends_swiper_name_top).contains("Bob Baker"));
        bob.call("user/deactivate");
        click(app, R.id.btn_add);
        click(app, R.id.swiper_exit_button);
        await(() -> "Unable to contact server".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(app.getWindow().getDecorView(), R.id.swiper_exit_button) != null);
        app.onBackPressed();

        Phone cara = Phone.signUp("Cara Cole", null);
        cara.call("user/addContact", "contactUserId", me());
        await(() -> texts(app, R.id.gcc_friend_request_title).contains("Cara Cole wants to be friends"));
        cara.call("user/deactivate");
        click(app, R.id.gcc_friend_request_accept_button);
        await(() -> app.getString(R.string.network_issue).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(app, R.id.gcc_friend_request_title).contains("Cara Cole wants to be friends"));
        assertFalse(texts(app, R.id.user_name).contains("Cara Cole"));
    }

    // ---- helpers

    /**
     * Signs up a user whose address book holds Dan Dial (on no account) and who is in the address
     * book of other (so the swiper opens, and is left).
     */
    private MainActivity signUpWithContacts(Phone other) {
        String phone = nextPhone();
        other.call("user/addDeviceContacts", "deviceContacts", book("1", "Ann", phone));
        Contacts.install().add("7", "Dan Dial", nextPhone(), Contacts.MOBILE);
        MainActivity app = signUp(phone, "Ann Able");
        closeSwiper(app);
        return app;
    }

    private static JsonObject place(double lat, double lon) {
        JsonObject placemark = new JsonObject();
        placemark.addProperty("lat", lat);
        placemark.addProperty("lon", lon);
        placemark.addProperty("st", "1 Main St");
        placemark.addProperty("time", System.currentTimeMillis() / 1000);
        return placemark;
    }

    /** Types into the action bar's search field; the names the search screen lists. */
    private static List<String> found(MainActivity app, String text) {
        ((TextView) app.findViewById(R.id.toolbarSearchView)).setText(text);
        AppHost.idle();
        List<String> names = new ArrayList<>();
        View screen = app.getFragmentManager().findFragmentByTag("search_fragment").getView();
        for (int id : new int[]{R.id.addFriendsTitle, R.id.addFriendsToEventTitle}) {
            collect(screen, id, names);
        }
        return names;
    }

    /** The signed-in user's possible contacts as the server computes them, by id. */
    private static JsonObject possibleContacts() {
        JsonObject byId = new JsonObject();
        for (JsonElement e : mine("user/possibleContacts").getAsJsonArray("contacts")) {
            byId.add(e.getAsJsonObject().get("userId").getAsString(), e);
        }
        return byId;
    }

    private static List<String> localPossibleContacts() {
        List<String> ids = new ArrayList<>();
        for (PossibleContact pc : ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts()) {
            ids.add(pc.possibleId);
        }
        return ids;
    }

    /** Runs a job the app scheduled, as JobScheduler does once its time and network come. */
    private static JobDispatcherService runJob(Activity app, String tag) {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (tag.equals(job.getExtras().getString("com.firebase.jobdispatcher.tag"))) {
                // The platform's JobScheduler takes only jobs of a service guarded by this permission.
                assertEquals(android.app.job.JobService.PERMISSION_BIND, app.getPackageManager()
                        .resolveService(new Intent().setComponent(job.getService()), 0).serviceInfo.permission);
                JobDispatcherService service = Robolectric.buildService(JobDispatcherService.class).create().get();
                service.onStartJob(ReflectionHelpers.callConstructor(android.app.job.JobParameters.class,
                        ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                        ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                        ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                        ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                        ClassParameter.from(Network.class, null)));
                return service;
            }
        }
        throw new AssertionError("no job " + tag);
    }

    /**
     * The launch time is kept as a wall-clock time that the host cannot move on: move it back.
     */
    private static void aDayPasses() {
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        dm.saveSetting("keySwiperLaunchTime", String.valueOf(Long.parseLong(dm.getSetting("keySwiperLaunchTime")) - 86400001L));
    }

    /**
     * Back to the app: whether the home refresh (location/onResume, whose phrases are stored again
     * each time) opened the swiper.
     */
    private boolean swiperOnResume(MainActivity app) {
        DataManager dm = ManagerFactory.getSharedContext().getDataManager();
        String launched = dm.getSetting("keySwiperLaunchTime");
        dm.saveSetting("plut", "");
        mController.pause().resume();
        await(() -> "Plans".equals(dm.getSetting("plut")));
        if (launched.equals(dm.getSetting("keySwiperLaunchTime"))) {
            return false;
        }
        await(() -> find(app.getWindow().getDecorView(), R.id.swiper_exit_button) != null);
        return true;
    }

    private static void search(MainActivity app, String username) {
        ((TextView) app.findViewById(R.id.add_by_username_search_editText)).setText(username);
        click(app, R.id.add_by_username_search_icon);
    }

    /** The user leaves the app, then Android starts it again with this intent; its data stay. */
    private MainActivity reopen(Intent intent) {
        mController.get().finish();
        mController.pause().stop().destroy();
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idle();
        return mController.get();
    }

    /** Clicks the shown view with this id (0: any) and text, or the row holding it. */
    private static void clickText(Activity activity, int id, String text) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), TextView.class, views);
        for (View view : views) {
            if ((id == 0 || view.getId() == id) && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        AppHost.idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing to click for " + text);
    }

    private static JsonArray book(String recordId, String name, String phone) {
        JsonObject number = new JsonObject();
        number.addProperty("type", "mobile");
        number.addProperty("number", phone);
        JsonObject contact = new JsonObject();
        contact.addProperty("recordId", recordId);
        contact.addProperty("name", name);
        contact.add("phones", new JsonArray());
        contact.getAsJsonArray("phones").add(number);
        contact.add("emails", new JsonArray());
        JsonArray book = new JsonArray();
        book.add(contact);
        return book;
    }

    /** The swiper opens by itself after sign-up when the server has suggestions; leave it. */
    private static void closeSwiper(MainActivity app) {
        await(() -> find(app.getWindow().getDecorView(), R.id.swiper_exit_button) != null);
        click(app, R.id.swiper_exit_button);
    }

    /** On the map's plan field, types what to do and takes it as typed: the create-plan screen opens. */
    private static void startPlan(MainActivity app, String what) {
        click(app, R.id.address);
        ((TextView) app.getFragmentManager().findFragmentByTag("event_location_fragment").getView()
                .findViewById(R.id.address)).setText(what);
        await(() -> find(app.getWindow().getDecorView(), R.id.container) != null);
        click(app, R.id.container);
        await(() -> app.getFragmentManager().findFragmentByTag("create_plan_fragment") != null);
    }

    private static void openDrawerItem(MainActivity app, int id) {
        ((NavigationView) app.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        AppHost.idle();
    }

    /** The shown row (of a list) whose addFriendsTitle reads title. */
    private static View row(Activity activity, String title) {
        List<View> titles = new ArrayList<>();
        all(activity.getWindow().getDecorView(), TextView.class, titles);
        for (View view : titles) {
            if (view.getId() == R.id.addFriendsTitle && view.isShown() && title.equals(((TextView) view).getText().toString())) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void clickInRow(Activity activity, String title, int id) {
        row(activity, title).findViewById(id).performClick();
        AppHost.idle();
    }

    /** The row's button text. */
    private static String rowText(Activity activity, String title) {
        return ((TextView) row(activity, title).findViewById(R.id.addFriendsInvite)).getText().toString();
    }


    /** other asks to be friends and the user accepts on the request card. */
    private Phone befriend(MainActivity app, Phone other) {
        other.call("user/addContact", "contactUserId", me());
        await(() -> texts(app, R.id.gcc_friend_request_title).contains(other.name + " wants to be friends"));
        click(app, R.id.gcc_friend_request_accept_button);
        await(() -> texts(app, R.id.user_name).contains(other.name));
        return other;
    }

    /** A server call made with the signed-in user's own session, to read what the server holds. */
    private static JsonObject mine(String path, Object... pairs) {
        Phone self = new Phone(null, null);
        self.id = me();
        self.token = ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken();
        return self.call(path, pairs);
    }

    /** Ids of the friend requests the app holds. */
    private static List<String> requests() {
        List<String> ids = new ArrayList<>();
        for (PossibleContact pc : ManagerFactory.getSharedContext().getPossibleContactManager().getAllFriendRequests()) {
            ids.add(pc.possibleId);
        }
        return ids;
    }

    /** Clicks the item with this title in the shown popup menu. */
    private static void clickPopupItem(Activity activity, String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            List<View> lists = new ArrayList<>();
            all(root, ListView.class, lists);
            for (View view : lists) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                        AppHost.idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static void all(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private MainActivity signUp(String name) {
        return signUp(nextPhone(), name);
    }

    /**
     * Signs up through the app's own screens, then waits for its broker connection and for the
     * home refresh's last step, which MainActivity.updateGCC runs 300 ms later: the time passes
     * as on a phone, and its possible-contacts load (it rebuilds the cards from what it stores)
     * is answered, so what other phones do next reaches a settled app.
     */
    private MainActivity signUp(String phone, String name) {
        mController = AppHost.signUp(phone, name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> ManagerFactory.getSharedContext().getHydraManager().isConnected()
                && !ManagerFactory.getSharedContext().getDataManager().IsPossibleContactAllow());
        return mController.get();
    }

    private static String me() {
        return ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
    }

    private static String nextPhone() {
        return "41555" + (sNextPhone++);
    }

    private static void await(BooleanSupplier condition) {
        AppHost.await(condition);
    }

    /** Texts of every shown view with this id. */
    private static List<String> texts(Activity activity, int id) {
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

    /** Clicks the first shown view with this id. */
    private static void click(Activity activity, int id) {
        View found = find(activity.getWindow().getDecorView(), id);
        assertTrue("no shown view " + activity.getResources().getResourceEntryName(id), found != null);
        found.performClick();
        AppHost.idle();
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user ids of the people pins on the map. */
    private static Set<String> pins(MainActivity activity) {
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppHost.idle();
        Set<String> ids = new HashSet<>();
        GeoJsonSource source = map[0].getSourceAs("UsersSource");
        if (source != null) {
            for (Feature feature : source.getFeatureCollection().getFeatures()) {
                ids.add(feature.getStringProperty("image"));
            }
        }
        return ids;
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) {
            ids.add(e.isJsonObject() ? e.getAsJsonObject().get("userId").getAsString() : e.getAsString());
        }
        return ids;
    }

    /**
     * The phone's address book as the platform's contacts provider serves it: to ContactsUtil, rows
     * of the Data table (one per number) with the contact's display name; to a phone lookup (the
     * push service's), the contacts whose number ends in the same ten digits.
     */
    public static final class Contacts extends ContentProvider {
        static final int MOBILE = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        static final int WORK = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        static final int HOME = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        private final List<Object[]> mRows = new ArrayList<>();

        static Contacts install() {
            return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        /** A phone number of type (ContactsContract.CommonDataKinds.Phone.TYPE_*). */
        void add(String contactId, String name, String number, int type) {
            mRows.add(new Object[]{contactId, name, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, type});
        }

        /** Another kind of row, e.g. an e-mail address (its type in DATA2 too). */
        void addEmail(String contactId, String name, String address) {
            mRows.add(new Object[]{contactId, name, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, address,
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME});
        }

        /** A slow phone: reading the contacts takes until this holds. */
        volatile BooleanSupplier slowUntil = () -> true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            for (long end = System.currentTimeMillis() + 20000; !slowUntil.getAsBoolean() && System.currentTimeMillis() < end; ) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            List<String> columns = asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2);
            List<Object[]> rows = new ArrayList<>(mRows);
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                columns = asList(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME);
                rows.removeIf(row -> !ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(row[2])
                        || !tenDigits((String) row[3]).equals(tenDigits(uri.getLastPathSegment())));
            }
            rows.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int at = columns.indexOf(projection[i]);
                    values[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private static String tenDigits(String number) {
            String digits = number.replaceAll("[^0-9]", "");
            return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** Another user's phone: signs up and calls the server over HTTP, as the app does. */
    static final class Phone {
        final String phone;
        final String name;
        String username;
        String id;
        String token;

        Phone(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }

        static Phone signUp(String name, String username) {
            Phone p = new Phone(nextPhone(), name);
            p.id = "0";
            p.token = "device-" + p.phone;
            p.call("user/phoneCheck", "phone", p.phone);
            JsonObject pin = p.call("user/validatePin", "pin", AppHost.SERVER.pinFor(p.phone), "key", p.phone);
            JsonObject created = p.call("user/create", "kh", pin.get("kh").getAsString(), "name", name,
                    "phone", p.phone, "username", username);
            p.id = created.getAsJsonObject("user").get("userId").getAsString();
            p.token = created.getAsJsonObject("token").get("value").getAsString();
            p.username = username;
            return p;
        }

        Phone shares(double lat, double lon) {
            call("location/share", "placemark", place(lat, lon), "batteryLevel", 0.5, "wifiOn", true);
            return this;
        }

        JsonObject call(String path, Object... pairs) {
            Object[] session = Arrays.copyOf(pairs, pairs.length + 4);
            session[pairs.length] = "userId";
            session[pairs.length + 1] = id;
            session[pairs.length + 2] = "token";
            session[pairs.length + 3] = token;
            return AppHost.call(path, session);
        }
    }
}
