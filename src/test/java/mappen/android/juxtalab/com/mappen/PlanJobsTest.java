package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixsatro.android.commonlibrary.util.TimeUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plans, from MainActivity against the stubs/ server and broker. The app's user signs up
 * through the app; other users are other phones, made and driven through the server's HTTP calls
 * and, for what they receive and publish live, their own MQTT sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    private static final Address BLUE_BOTTLE = HostGeocoder.BLUE_BOTTLE;
    private static final Address DOLORES = HostGeocoder.DOLORES;
    private static final Address FERRY = HostGeocoder.FERRY;

    private static int sPhones;

    private ActivityController<MainActivity> mController;
    private MainActivity mApp;
    private final List<Inbox> mInboxes = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (Inbox inbox : mInboxes) {
            inbox.client.disconnect();
            inbox.client.close();
        }
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    // ---- create a plan

    @Test
    public void createPlanWithSearchedPlaceTimeAndFriends() throws Exception {
        signUp("Olive Owner");
        here(BLUE_BOTTLE);
        Peer ann = friend("Ann Able");
        Peer ben = friend("Ben Baker");

        mApp.findViewById(R.id.address).performClick();
        Fragment location = fragment("event_location_fragment");
        ((EditText) location.getView().findViewById(R.id.address)).setText("Blue Bottle");
        RecyclerView places = location.getView().findViewById(R.id.addressRecyclerView);
        AppHost.await(() -> places.getAdapter() != null && places.getAdapter().getItemCount() == 2);
        assertEquals("Use \"Blue Bottle\"", rowText(places, 0, R.id.title));
        assertEquals("Blue Bottle Coffee", rowText(places, 1, R.id.title));
        row(places, 1).findViewById(R.id.container).performClick();
        AppHost.await(() -> mApp.getFragmentManager().findFragmentByTag("create_plan_fragment") != null);

        View create = fragment("create_plan_fragment").getView();
        assertEquals("66 Mint St, San Francisco, CA", text(create, R.id.location));
        ((EditText) create.findViewById(R.id.event_name)).setText("Coffee");
        long start = pickDateTime(create.findViewById(R.id.time), 3, 18, 30);
        assertTrue(text(create, R.id.time).endsWith("@6:30 PM"));
        RecyclerView friends = create.findViewById(R.id.recycler_view);
        AppHost.await(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 5);
        check(friends, "Ann Able");
        check(friends, "Ben Baker");
        create.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> mApp.getFragmentManager().findFragmentByTag("create_plan_fragment") == null);

        JsonObject plan = only(ann.call("event/events"));
        assertEquals("Coffee", plan.get("name").getAsString());
        assertEquals(start, plan.get("startTime").getAsLong());
        assertEquals(BLUE_BOTTLE.getLatitude(), plan.getAsJsonObject("placemark").get("lat").getAsDouble(), 1e-6);
        assertEquals(ids(me(), ben.id, ann.id), sorted(plan.get("userIds")));
        assertNull(present("event_location_fragment"));

        refresh();
        AppHost.await(() -> texts(mApp.findViewById(R.id.eventsList), R.id.gcc_plan_title).contains("Coffee"));
        openPlanAt(BLUE_BOTTLE);
        assertEquals("Coffee", text(details(), R.id.event_detail_title));

        back();
        mApp.findViewById(R.id.address).performClick();
        RecyclerView offered = fragment("event_location_fragment").getView().findViewById(R.id.addressRecyclerView);
        AppHost.await(() -> offered.getAdapter() != null
                && listTexts(offered, R.id.hint).contains(mApp.getString(R.string.recent)));
        assertEquals("Coffee", rowText(offered, offered.getAdapter().getItemCount() - 1, R.id.title));
    }

    /** The typed text is the plan, the place where I am; the send icon does nothing before friends are chosen. */
    @Test
    public void typedTextIsUsedAsThePlanAndSendWaitsForFriends() throws Exception {
        signUp("Tina Typist");
        Peer ann = friend("Ann Able");
        here(FERRY);

        mApp.findViewById(R.id.address).performClick();
        Fragment location = fragment("event_location_fragment");
        ((EditText) location.getView().findViewById(R.id.address)).setText("Board games");
        RecyclerView rows = location.getView().findViewById(R.id.addressRecyclerView);
        AppHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.container).performClick();
        AppHost.await(() -> mApp.getFragmentManager().findFragmentByTag("create_plan_fragment") != null);

        View create = fragment("create_plan_fragment").getView();
        assertEquals("Board games", ((EditText) create.findViewById(R.id.event_name)).getText().toString());
        assertTrue(text(create, R.id.location).startsWith("1 Embarcadero"));
        create.findViewById(R.id.addFriendsDone).performClick();
        settle();
        assertNotNull(present("create_plan_fragment"));
        assertEquals(0, ann.call("event/events").getAsJsonArray("events").size());

        RecyclerView friends = create.findViewById(R.id.recycler_view);
        AppHost.await(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 4);
        check(friends, "Ann Able");
        create.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> ann.call("event/events").getAsJsonArray("events").size() == 1);
        JsonObject plan = only(ann.call("event/events"));
        assertEquals("Board games", plan.get("name").getAsString());
        assertEquals(FERRY.getLatitude(), plan.getAsJsonObject("placemark").get("lat").getAsDouble(), 1e-6);
        assertFalse(plan.has("startTime") && plan.get("startTime").getAsLong() != 0);
    }

    /** A saved favourite (the favourite-places screen keeps it; set here as that screen stores it) is offered and used as the place. */
    @Test
    public void favouritePlaceIsThePlansPlace() throws Exception {
        signUp("Hana Home");
        Peer ann = friend("Ann Able");
        ManagerFactory.getSharedContext().getDataManager().setHomeAddress("Dolores Park");
        ManagerFactory.getSharedContext().getDataManager().setFullHomeAddress("19 Dolores St, San Francisco, CA");

        mApp.findViewById(R.id.address).performClick();
        RecyclerView rows = fragment("event_location_fragment").getView().findViewById(R.id.addressRecyclerView);
        assertEquals(java.util.Arrays.asList(mApp.getString(R.string.meet_here), mApp.getString(R.string.home)),
                listTexts(rows, R.id.title).subList(0, 2));
        rowWith(rows, R.id.title, mApp.getString(R.string.home)).findViewById(R.id.container).performClick();
        View create = fragment("create_plan_fragment").getView();
        assertEquals("19 Dolores St, San Francisco, CA", text(create, R.id.location));
        EditText name = create.findViewById(R.id.event_name);
        assertEquals(mApp.getString(R.string.event_detail_no_plan_name), name.getHint().toString());
        name.setText("Frisbee");
        RecyclerView friends = create.findViewById(R.id.recycler_view);
        AppHost.await(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 4);
        check(friends, "Ann Able");
        create.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> present("create_plan_fragment") == null);

        JsonObject plan = only(ann.call("event/events"));
        assertEquals("Frisbee", plan.get("name").getAsString());
        assertEquals(DOLORES.getLatitude(), plan.getAsJsonObject("placemark").get("lat").getAsDouble(), 1e-6);
        assertNotNull(markerAt(DOLORES));
    }

    // ---- new plans and plan changes made by others

    @Test
    public void anotherUsersNewPlanAndItsChangesArriveLive() throws Exception {
        signUp("Rita Receiver");
        Peer ann = friend("Ann Able");

        String id = ann.createPlan("Picnic", DOLORES, 0, me());
        AppHost.await(() -> mApp.findViewById(R.id.jlsnack_text) != null
                && text(mApp.getWindow().getDecorView(), R.id.jlsnack_text).equals("Ann Able made a new plan"));
        assertNotNull(markerAt(DOLORES));
        mApp.findViewById(R.id.snackbar_container).performClick();
        awaitDetails();
        assertEquals("Picnic", text(details(), R.id.event_detail_title));
        back();

        ann.call("event/update", "eventId", id, "name", "Picnic & kites");
        settle();
        openPlanAt(DOLORES);
        assertEquals("Picnic & kites", text(details(), R.id.event_detail_title));
        ann.call("event/update", "eventId", id, "placemark", placemark(FERRY));
        AppHost.await(() -> text(details(), R.id.event_detail_address).startsWith("Ferry Building"));
        RecyclerView lines = details().findViewById(R.id.event_details_comments);
        AppHost.await(() -> listTexts(lines, R.id.comments_user_name).size() == 2);
        assertEquals(java.util.Arrays.asList(mApp.getString(R.string.comment_change_of_plans),
                mApp.getString(R.string.comment_location_change)), listTexts(lines, R.id.comments_user_name));
        assertEquals("Picnic & kites", listTexts(lines, R.id.comments_msg).get(0));
        back();
        assertNotNull(markerAt(FERRY));
    }

    // ---- view a plan: details, ETA, navigate, share

    @Test
    public void planDetailsForOwnerParticipantAndBystander() throws Exception {
        signUp("Vera Viewer");
        Peer ann = friend("Ann Able");
        Peer ben = friend("Ben Baker");
        String mine = myPlan("Dinner", BLUE_BOTTLE, 0, ann.id);
        ann.createPlan("Picnic", DOLORES, 0, me());
        ann.createPlan("Ferry ride", FERRY, 0, ben.id);
        refresh();
        // The phone 0.004° north of Blue Bottle: 445 m (0.3 mi) from it, 3.5 km (2.2 mi) from Dolores Park.
        Address near = new Address(Locale.US);
        near.setLatitude(37.7865);
        near.setLongitude(BLUE_BOTTLE.getLongitude());
        here(near);

        openPlanAt(BLUE_BOTTLE);
        View owner = details();
        // Under half a mile: the walking time, 445 m at 5 km/h.
        AppHost.await(() -> !text(owner, R.id.event_details_direction).isEmpty());
        assertEquals("5 mins", text(owner, R.id.event_details_direction));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.event_detail_edit_icon).getVisibility());
        assertEquals(View.VISIBLE, owner.findViewById(R.id.event_detail_setting).getVisibility());
        assertTrue(owner.findViewById(R.id.event_detail_title).isEnabled());
        assertEquals("Share", text(owner, R.id.event_details_share));
        owner.findViewById(R.id.event_details_share).performClick();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = "link.example/e/" + new String(org.apache.commons.codec.binary.Base64.encodeBase64(mine.getBytes()));
        assertEquals("Dinner - join me on Mappen: " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        owner.findViewById(R.id.event_details_direction).performClick();
        Intent navigation = shadowOf(mApp).getNextStartedActivity();
        assertEquals("google.navigation:q=37.7825,-122.407&mode=w", navigation.getDataString());
        back();

        openPlanAt(DOLORES);
        View participant = details();
        // Farther: the driving time, 3.5 km at 50 km/h (on foot it would be 42 mins).
        AppHost.await(() -> !text(participant, R.id.event_details_direction).isEmpty());
        assertEquals("4 mins", text(participant, R.id.event_details_direction));
        assertEquals(View.GONE, participant.findViewById(R.id.event_detail_setting).getVisibility());
        assertEquals(View.GONE, participant.findViewById(R.id.event_detail_edit_icon).getVisibility());
        assertFalse(participant.findViewById(R.id.event_detail_title).isEnabled());
        assertEquals("Going", text(participant, R.id.event_details_cheer_join));
        assertEquals("Ann's plan", text(participant, R.id.event_detail_toolbar_title));
        back();

        openPlanAt(FERRY);
        assertEquals("Join", text(details(), R.id.event_details_cheer_join));
        assertEquals("Ferry ride", text(details(), R.id.event_detail_title));
    }

    /** After 17:00, a plan within the hour counts down and a started one is happening now. */
    @Test
    public void startTimeAfterFivePmCountsDownOrIsHappeningNow() {
        TimeZone zone = TimeZone.getDefault();
        long now = TimeUtil.getCurrentGMTTime();
        // A zone in which it is now 18:00.
        long offset = (18 * 3600000L - now % 86400000L + 86400000L) % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "Evening"));
        try {
            assertEquals("Begins in 30 min", EventEntity.getStartTime(now / 1000 + 1800));
            assertEquals("Happening now", EventEntity.getStartTime(now / 1000 - 600));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- edit a plan (owner): name, time, place

    @Test
    public void ownerEditsNameTimeAndPlace() throws Exception {
        signUp("Eddie Editor");
        here(BLUE_BOTTLE);
        Peer ann = friend("Ann Able");
        Inbox annInbox = inbox(ann);
        String id = myPlan("Lunch", BLUE_BOTTLE, 0, ann.id);
        refresh();
        openPlanAt(BLUE_BOTTLE);

        EditText title = details().findViewById(R.id.event_detail_title);
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        title.setText("Late lunch");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.await(() -> "Late lunch".equals(plan(ann, id).get("name").getAsString()));
        AppHost.await(() -> annInbox.has("event update", "Late lunch"));
        assertEquals(1, annInbox.count("event update"));

        long start = pickDateTime(details().findViewById(R.id.event_detail_date_time), 2, 13, 15);
        AppHost.await(() -> plan(ann, id).get("startTime").getAsLong() == start);
        AppHost.await(() -> text(details(), R.id.event_detail_date_time).endsWith("@1:15 PM"));
        assertEquals("Late lunch", text(details(), R.id.event_detail_title));

        details().findViewById(R.id.event_detail_address).performClick();
        Fragment location = fragment("event_location_fragment");
        ((EditText) location.getView().findViewById(R.id.address)).setText("Ferry");
        RecyclerView rows = location.getView().findViewById(R.id.addressRecyclerView);
        AppHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("Ferry Building", rowText(rows, 0, R.id.title));
        row(rows, 0).findViewById(R.id.container).performClick();
        AppHost.await(() -> plan(ann, id).getAsJsonObject("placemark").get("lat").getAsDouble() == FERRY.getLatitude());
        AppHost.await(() -> text(details(), R.id.event_detail_address).startsWith("Ferry Building"));
        assertNull(present("event_location_fragment"));

        back();
        openPlanAt(BLUE_BOTTLE);
        AppHost.await(() -> "Late lunch".equals(text(details(), R.id.event_detail_title))
                && text(details(), R.id.event_detail_address).startsWith("Ferry Building"));
    }

    // ---- join or leave a plan

    @Test
    public void joinAndLeaveAFriendsPlan() throws Exception {
        signUp("Jo Joiner");
        Peer ann = friend("Ann Able");
        Inbox annInbox = inbox(ann);
        String id = ann.createPlan("Ferry ride", FERRY, 0);
        refresh();
        openPlanAt(FERRY);

        TextView third = details().findViewById(R.id.event_details_cheer_join);
        assertEquals("Join", third.getText().toString());
        third.performClick();
        AppHost.await(() -> "Going".equals(third.getText().toString()));
        assertTrue(strings(plan(ann, id).get("userIds")).contains(me()));
        AppHost.await(() -> annInbox.has("add users", "Jo Joiner"));

        third.performClick();
        AlertDialog going = (AlertDialog) ShadowDialog.getLatestDialog();
        going.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Going", third.getText().toString());
        assertTrue(strings(plan(ann, id).get("userIds")).contains(me()));

        third.performClick();
        going = (AlertDialog) ShadowDialog.getLatestDialog();
        going.getListView().setItemChecked(1, true);
        going.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> "Join".equals(third.getText().toString()));
        assertFalse(strings(plan(ann, id).get("userIds")).contains(me()));
        AppHost.await(() -> annInbox.has("remove users", me()));
    }

    // ---- cheer a plan

    @Test
    public void cheerAndUncheerAPlan() throws Exception {
        signUp("Chet Cheerer");
        Peer ann = friend("Ann Able");
        String annPlan = ann.createPlan("Picnic", DOLORES, 0, me());
        myPlan("Dinner", BLUE_BOTTLE, 0, ann.id);
        refresh();

        openPlanAt(DOLORES);
        TextView cheer = details().findViewById(R.id.event_details_share);
        AppHost.await(() -> cheer.hasOnClickListeners());
        int pressed = mApp.getResources().getColor(R.color.cheer_color);
        assertFalse(cheer.getCurrentTextColor() == pressed);
        cheer.performClick();
        assertEquals(pressed, cheer.getCurrentTextColor());
        AppHost.await(() -> strings(plan(ann, annPlan).getAsJsonArray("users")).contains(me() + ":1"));
        AppHost.await(() -> ManagerFactory.getSharedContext().getDataManager().getCheered(annPlan) == 1);
        cheer.performClick();
        assertFalse(cheer.getCurrentTextColor() == pressed);
        AppHost.await(() -> strings(plan(ann, annPlan).getAsJsonArray("users")).contains(me() + ":0"));
        AppHost.await(() -> ManagerFactory.getSharedContext().getDataManager().getCheered(annPlan) == 0);
        back();

        openPlanAt(BLUE_BOTTLE);
        assertEquals(View.GONE, details().findViewById(R.id.event_details_cheer_counts).getVisibility());
        ann.call("event/cheer", "eventId", myPlanId("Dinner"));
        AppHost.await(() -> details().findViewById(R.id.event_details_cheer_counts).getVisibility() == View.VISIBLE
                && "1".equals(text(details(), R.id.event_details_cheer_counts)));
    }

    // ---- comment on a plan, delete a comment

    @Test
    public void commentsAreSentRelayedReceivedAndDeleted() throws Exception {
        signUp("Cora Commenter");
        Peer ann = friend("Ann Able");
        Inbox annInbox = inbox(ann);
        String id = myPlan("Dinner", BLUE_BOTTLE, 0, ann.id);
        refresh();
        openPlanAt(BLUE_BOTTLE);

        details().findViewById(R.id.event_details_comments_send).performClick();
        View comments = fragment("event_comments_fragment").getView();
        EditText field = comments.findViewById(R.id.event_comments_send);
        tapSendIcon(field);
        settle();
        assertEquals(0, annInbox.count("\"t\":0"));

        field.setText("Table for three?");
        tapSendIcon(field);
        AppHost.await(() -> annInbox.has("\"t\":0", "Table for three?"));
        RecyclerView sent = comments.findViewById(R.id.event_comments);
        AppHost.await(() -> listTexts(sent, R.id.comments_msg).contains("Table for three?"));
        assertEquals("", field.getText().toString());
        assertEquals(1, plan(ann, id, true).getAsJsonArray("comments").size());

        annInbox.publish("event_comment/" + id, "{\"t\":0,\"m\":\"Yes please\",\"u\":\"ann-1\"}");
        AppHost.await(() -> listTexts(sent, R.id.comments_msg).contains("Yes please"));
        back();
        RecyclerView list = details().findViewById(R.id.event_details_comments);
        AppHost.await(() -> listTexts(list, R.id.comments_msg).containsAll(
                java.util.Arrays.asList("Table for three?", "Yes please")));

        assertTrue(rowWith(list, R.id.comments_msg, "Table for three?").performLongClick());
        clickContextItem(R.id.delete_comment);
        AppHost.await(() -> !listTexts(list, R.id.comments_msg).contains("Table for three?"));
        assertEquals(java.util.Arrays.asList("Yes please"), listTexts(list, R.id.comments_msg));
        assertEquals(1, plan(ann, id, true).getAsJsonArray("comments").size());
        AppHost.await(() -> annInbox.has("unsend event message"));
    }

    // ---- invite friends to a plan; who is going

    @Test
    public void inviteFriendsToAPlan() throws Exception {
        FriendJobsTest.Contacts.install().add("1", "Nadia Novak", "(628) 555-0147", FriendJobsTest.Contacts.MOBILE);
        signUp("Ivy Inviter");
        Peer ann = friend("Ann Able");
        Peer ben = friend("Ben Baker");
        Peer cid = friend("Cid Cole");
        Inbox cidInbox = inbox(cid);
        String id = myPlan("Dinner", BLUE_BOTTLE, 0, ann.id);
        refresh();
        openPlanAt(BLUE_BOTTLE);

        details().findViewById(R.id.add_friend_icon).performClick();
        View add = fragment("add_friends_to_event_fragment").getView();
        RecyclerView list = add.findViewById(R.id.addFriendsRecyclerView);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals(java.util.Arrays.asList("Ben Baker", "Cid Cole", mApp.getString(R.string.friends_on_mappen),
                mApp.getString(R.string.invite_friends_divider), "Nadia Novak"), sortedTexts(list, R.id.addFriendsToEventTitle));
        checkRow(list, R.id.addFriendsToEventTitle, "Ben Baker", R.id.addFriendsToEventCheckbox, true);
        checkRow(list, R.id.addFriendsToEventTitle, "Cid Cole", R.id.addFriendsToEventCheckbox, true);
        checkRow(list, R.id.addFriendsToEventTitle, "Nadia Novak", R.id.addFriendsToEventCheckbox, true);
        checkRow(list, R.id.addFriendsToEventTitle, "Ben Baker", R.id.addFriendsToEventCheckbox, false);
        add.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> strings(plan(ann, id).get("userIds")).contains(cid.id));
        assertFalse(strings(plan(ann, id).get("userIds")).contains(ben.id));
        AppHost.await(() -> cidInbox.has("new event", "Dinner"));
        assertNotNull(present("event_details_fragment"));

        // Nadia has no account: she stays pending, and "Remind" texts her the plan.
        details().findViewById(R.id.add_friend_icon).performClick();
        RecyclerView again = fragment("add_friends_to_event_fragment").getView().findViewById(R.id.addFriendsRecyclerView);
        AppHost.await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0);
        assertEquals(mApp.getString(R.string.pending), rowText(again, 0, R.id.addFriendsToEventTitle));
        rowWith(again, R.id.addFriendsToEventTitle, "Nadia Novak").findViewById(R.id.right_button).performClick();
        Intent sms = shadowOf(mApp).getNextStartedActivity();
        assertEquals("sms:6285550147", sms.getDataString());
        String link = "link.example/e/" + new String(org.apache.commons.codec.binary.Base64.encodeBase64(id.getBytes()));
        assertEquals("Don't forget: Dinner " + link, sms.getStringExtra("sms_body"));
    }

    @Test
    public void whoIsGoingListsMembersAndRemovesOne() throws Exception {
        signUp("Wes Who");
        Peer ann = friend("Ann Able");
        Peer ben = friend("Ben Baker");
        Peer cid = friend("Cid Cole");
        Inbox benInbox = inbox(ben);
        String id = myPlan("Dinner", BLUE_BOTTLE, 0, ann.id, ben.id, cid.id);
        refresh();
        openPlanAt(BLUE_BOTTLE);

        details().findViewById(R.id.event_user1_profile_image).performClick();
        View going = fragment("who_is_going_fragment").getView();
        RecyclerView list = going.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(java.util.Arrays.asList(mApp.getString(R.string.add_more_people), "Wes Who", "Ann Able", "Ben Baker", "Cid Cole"),
                texts(list, R.id.title));
        assertEquals(mApp.getString(R.string.host), text(rowWith(list, R.id.title, "Wes Who"), R.id.body));
        assertTrue(rowWith(list, R.id.title, "Ann Able").performLongClick());
        clickContextItem(R.id.action_remove);
        AppHost.await(() -> !listTexts(list, R.id.title).contains("Ann Able"));
        assertTrue(rowWith(list, R.id.title, "Ben Baker").performLongClick());
        clickContextItem(R.id.action_remove);
        AppHost.await(() -> !strings(plan(cid, id).get("userIds")).contains(ben.id));
        assertFalse(strings(plan(cid, id).get("userIds")).contains(ann.id));
        assertTrue(strings(plan(cid, id).get("userIds")).contains(cid.id));
        AppHost.await(() -> !listTexts(list, R.id.title).contains("Ben Baker"));
        AppHost.await(() -> benInbox.has("remove users", ben.id));

        back();
        details().findViewById(R.id.event_user1_profile_image).performClick();
        RecyclerView reopened = fragment("who_is_going_fragment").getView().findViewById(R.id.recycler_view);
        assertEquals(java.util.Arrays.asList(mApp.getString(R.string.add_more_people), "Wes Who", "Cid Cole"),
                listTexts(reopened, R.id.title));
    }

    // ---- plan settings (owner): privacy, hide from, cancel

    @Test
    public void planSettingsFriendsOnlyHideAndCancel() throws Exception {
        signUp("Sam Settings");
        Peer ann = friend("Ann Able");
        Peer ben = friend("Ben Baker");
        Inbox annInbox = inbox(ann);
        String id = myPlan("Dinner", BLUE_BOTTLE, 0, ann.id, ben.id);
        refresh();
        openPlanAt(BLUE_BOTTLE);

        details().findViewById(R.id.event_detail_setting).performClick();
        View settings = fragment("plan_setting_fragment").getView();
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        layout(rows);
        ((CompoundButton) rowWith(rows, R.id.title, mApp.getString(R.string.friends_of_friends_can_join))
                .findViewById(R.id.switcher)).setChecked(false);
        rowWith(rows, R.id.title, mApp.getString(R.string.hide_plan_form)).findViewById(R.id.container).performClick();
        View hide = fragment("hide_plan_fragment").getView();
        RecyclerView friends = hide.findViewById(R.id.hide_plan_recyclerView);
        layout(friends);
        ((CheckBox) rowWith(friends, R.id.title, "Ben Baker").findViewById(R.id.checkbox)).setChecked(true);
        back();
        layout(rows);
        assertEquals("1 " + mApp.getString(R.string.people),
                text(rowWith(rows, R.id.title, mApp.getString(R.string.hide_plan_form)), R.id.rightText));
        back();
        AppHost.await(() -> plan(ann, id).get("hidden").getAsInt() == 1);
        assertEquals(ids(ben.id), strings(plan(ann, id).get("blocked")));
        assertEquals(ids(me(), ann.id), sorted(plan(ann, id).get("userIds")));

        details().findViewById(R.id.event_detail_setting).performClick();
        settings = fragment("plan_setting_fragment").getView();
        RecyclerView again = settings.findViewById(R.id.recycler_view);
        layout(again);
        rowWith(again, R.id.title, mApp.getString(R.string.cancel_plan)).findViewById(R.id.container).performClick();
        clickContextItem(R.id.action_cancel);
        AppHost.await(() -> annInbox.has("cancel event", id));
        AppHost.await(() -> present("event_details_fragment") == null && markerAt(BLUE_BOTTLE) == null);
        assertEquals(0, ann.call("event/events").getAsJsonArray("events").size());
    }

    /** A member's map: the owner's cancel arrives over MQTT and takes the plan off it. */
    @Test
    public void cancelledPlanLeavesMembersMap() throws Exception {
        signUp("Mia Member");
        Peer ann = friend("Ann Able");
        String id = ann.createPlan("Picnic", DOLORES, 0, me());
        refresh();
        assertNotNull(markerAt(DOLORES));
        openPlanAt(DOLORES);
        ann.call("event/cancel", "eventId", id);
        AppHost.await(() -> present("event_details_fragment") == null && markerAt(DOLORES) == null);
    }

    // ---- start a plan from a suggested or sponsored event

    @Test
    public void startAPlanFromASuggestion() throws Exception {
        signUp("Sue Suggested");
        Peer ann = friend("Ann Able");
        Peer zed = peer("Zed Zimmer");
        zed.call("user/addContact", "contactUserId", ann.id);
        ann.call("user/addContact", "contactUserId", zed.id);
        String source = zed.createPlan("Jazz night", DOLORES, 0);
        refresh();

        openPlanAt(DOLORES);
        Fragment suggested = fragment("suggested_event_fragment");
        View view = suggested.getView();
        assertEquals("Suggested by Zed Zimmer", text(view, R.id.event_detail_toolbar_title));
        assertEquals("Jazz night", text(view, R.id.event_detail_title));
        AppHost.await(() -> view.findViewById(R.id.event_details_direction).hasOnClickListeners());
        view.findViewById(R.id.event_details_cheer_join).performClick();
        View create = fragment("create_plan_fragment").getView();
        assertEquals("Jazz night", ((EditText) create.findViewById(R.id.event_name)).getText().toString());
        assertEquals(View.VISIBLE, create.findViewById(R.id.suggest_hint).getVisibility());
        RecyclerView friends = create.findViewById(R.id.recycler_view);
        AppHost.await(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 4);
        check(friends, "Ann Able");
        create.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> present("create_plan_fragment") == null);

        JsonObject clone = null;
        for (JsonElement e : ann.call("event/events").getAsJsonArray("events")) {
            if (me().equals(e.getAsJsonObject().get("ownerUserId").getAsString())) {
                clone = e.getAsJsonObject();
            }
        }
        assertNotNull(clone);
        assertEquals("Jazz night", clone.get("name").getAsString());
        assertEquals(DOLORES.getLatitude(), clone.getAsJsonObject("placemark").get("lat").getAsDouble(), 1e-6);
        assertEquals(ids(me(), ann.id), sorted(clone.get("userIds")));
        assertNull(present("suggested_event_fragment"));
        openPlanAt(DOLORES);
        assertNotNull(present("event_details_fragment"));
        assertEquals("Jazz night", text(details(), R.id.event_detail_title));
        assertEquals(1, strings(plan(zed, source).get("userIds")).size());
        back();

        // A sponsored plan near the phone: its SPONSOR details, and a plan started from it.
        Inbox annInbox = inbox(ann);
        String ad = AppHost.SERVER.sponsor("Oyster tasting", 0, placemark(FERRY), "Bay Oysters",
                "android.resource://" + mApp.getPackageName() + "/" + R.drawable.graphic_plan_card_blue);
        MapJobsTest.fix(FERRY.getLatitude(), FERRY.getLongitude());
        AppHost.await(() -> ann.call("user/contact", "contactId", me()).getAsJsonObject("contact").has("location"));
        refresh();
        openPlanAt(FERRY);
        View sponsored = fragment("suggested_event_fragment").getView();
        assertEquals("Sponsored by Bay Oysters", text(sponsored, R.id.event_detail_toolbar_title));
        assertEquals("0 going", text(sponsored, R.id.suggestedNumber));
        sponsored.findViewById(R.id.event_details_cheer_join).performClick();
        View sponsor = fragment("create_plan_fragment").getView();
        assertEquals("Sponsored by Bay Oysters", text(sponsor, R.id.event_detail_toolbar_title));
        assertFalse(sponsor.findViewById(R.id.event_name).isEnabled());
        RecyclerView again = sponsor.findViewById(R.id.recycler_view);
        AppHost.await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 4);
        check(again, "Ann Able");
        sponsor.findViewById(R.id.addFriendsDone).performClick();
        AppHost.await(() -> annInbox.has("new event", "Oyster tasting", "\"eventParentId\":\"" + ad + "\""));
    }

    // ---- the app and its screens

    private void signUp(String name) {
        mController = AppHost.signUp(phone(), name);
        mApp = mController.get();
    }

    private static String me() {
        return ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
    }

    /**
     * A new user who asks me; once the request has reached the app, it accepts through the
     * add-by-username message (7/28).
     */
    private Peer friend(String name) throws Exception {
        Peer peer = peer(name);
        peer.call("user/addContact", "contactUserId", me());
        AppHost.await(() -> {
            for (mappen.android.juxtalab.com.mappen.db.data.PossibleContact request
                    : ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts()) {
                if (peer.id.equals(request.possibleId) && request.invitationReceived == 1) {
                    return true;
                }
            }
            return false;
        });
        settle();
        User user = new User();
        user.userId = peer.id;
        Bundle b = new Bundle();
        b.putInt("fragment_holder", 7);
        b.putInt("action_code", 28);
        b.putSerializable("user", user);
        mApp.onFragmentInteraction(b);
        AppHost.await(() -> {
            for (User friend : ManagerFactory.getSharedContext().getUserManager().getFriends()) {
                if (peer.id.equals(friend.userId)) {
                    return true;
                }
            }
            return false;
        });
        return peer;
    }

    /** The map comes back to the front: location/onResume brings the plans. */
    private void refresh() {
        mController.pause().resume();
        settle();
    }

    /** The device reports where it is. */
    private static void here(Address place) {
        Location l = new Location("network");
        l.setLatitude(place.getLatitude());
        l.setLongitude(place.getLongitude());
        ManagerFactory.getSharedContext().getDataManager().setLastLocation(l);
    }

    private MapboxMap map() {
        MapView view = mApp.findViewById(R.id.mapView);
        MapboxMap[] map = new MapboxMap[1];
        view.getMapAsync(m -> map[0] = m);
        AppHost.idle();
        return map[0];
    }

    /** The event marker the map holds at a place, or null. */
    private com.mapbox.mapboxsdk.annotations.Marker markerAt(Address place) {
        for (Object m : markers()) {
            com.mapbox.mapboxsdk.annotations.Marker marker = (com.mapbox.mapboxsdk.annotations.Marker) m;
            if (Math.abs(marker.getPosition().getLatitude() - place.getLatitude()) < 1e-6
                    && Math.abs(marker.getPosition().getLongitude() - place.getLongitude()) < 1e-6) {
                return marker;
            }
        }
        return null;
    }

    private List<?> markers() {
        try {
            java.lang.reflect.Field f = MapboxMap.class.getDeclaredField("markers");
            f.setAccessible(true);
            return new ArrayList<>((List<?>) f.get(map()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the map where the place is drawn and waits for the plan's details to load. */
    private void openPlanAt(Address place) {
        AppHost.await(() -> markerAt(place) != null);
        MapView view = mApp.findViewById(R.id.mapView);
        PointF at = map().getProjection().toScreenLocation(new LatLng(place.getLatitude(), place.getLongitude()));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y, 0));
        awaitDetails();
    }

    private void awaitDetails() {
        AppHost.await(() -> {
            Fragment f = mApp.getFragmentManager().findFragmentByTag("event_details_fragment");
            if (f == null) {
                f = mApp.getFragmentManager().findFragmentByTag("suggested_event_fragment");
            }
            return f != null && f.getView() != null
                    && f.getView().findViewById(R.id.event_details_direction).hasOnClickListeners();
        });
    }

    private View details() {
        return fragment("event_details_fragment").getView();
    }

    private Fragment fragment(String tag) {
        AppHost.await(() -> {
            Fragment f = mApp.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return mApp.getFragmentManager().findFragmentByTag(tag);
    }

    /** The fragment now in the manager, or null. */
    private Fragment present(String tag) {
        return mApp.getFragmentManager().findFragmentByTag(tag);
    }

    private void back() {
        mApp.onBackPressed();
        settle();
    }

    /** Lets the server, the broker and the main looper finish what is under way. */
    private static void settle() {
        long end = System.currentTimeMillis() + 300;
        AppHost.await(() -> System.currentTimeMillis() > end);
    }

    /** Date in days from today, then the time of day, through the picker's two dialogs. */
    private static long pickDateTime(View field, int days, int hour, int minute) {
        field.performClick();
        AppHost.idle();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, days);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when.getTimeInMillis() / 1000;
    }

    /** Touches the send icon at the right end of the comment field. */
    private static void tapSendIcon(EditText field) {
        float x = field.getRight() - 5;
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        AppHost.idle();
    }

    /** The context menu the long press opened: picks the item. */
    private void clickContextItem(int itemId) {
        AppHost.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        android.widget.ListView items = ((AlertDialog) menu).getListView();
        android.view.MenuItem found = null;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                items.performItemClick(items, i, item.getItemId());
                found = item;
                break;
            }
        }
        assertNotNull("no item in the context menu", found);
        AppHost.idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                view.getTop() + view.getMeasuredHeight());
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static View rowWith(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row reading " + text + " in " + texts(list, id));
    }

    /** Ticks the friend's box in the create-plan list. */
    private static void check(RecyclerView friends, String name) {
        checkRow(friends, R.id.title, name, R.id.checkbox, true);
    }

    private static void checkRow(RecyclerView list, int titleId, String name, int boxId, boolean checked) {
        ((CompoundButton) rowWith(list, titleId, name).findViewById(boxId)).setChecked(checked);
        AppHost.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of every shown view with the id under root. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root == null) {
            return out;
        }
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static List<String> listTexts(RecyclerView list, int id) {
        layout(list);
        return texts(list, id);
    }

    private static List<String> sortedTexts(RecyclerView list, int id) {
        layout(list);
        List<String> out = texts(list, id);
        java.util.Collections.sort(out);
        return out;
    }

    // ---- the server, as other phones see it

    private static String phone() {
        return String.format(Locale.US, "55513%05d", ++sPhones);
    }

    /** The app's own user and session, for plans set up without the screens under test. */
    private static String myPlan(String name, Address place, long start, String... invited) throws Exception {
        Peer self = new Peer();
        self.id = me();
        self.token = ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken();
        return self.createPlan(name, place, start, invited);
    }

    private static String myPlanId(String name) throws Exception {
        Peer self = new Peer();
        self.id = me();
        self.token = ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken();
        for (JsonElement e : self.call("event/events").getAsJsonArray("events")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("eventId").getAsString();
            }
        }
        throw new AssertionError("no plan " + name);
    }

    private static JsonObject plan(Peer viewer, String id) {
        return plan(viewer, id, false);
    }

    private static JsonObject plan(Peer viewer, String id, boolean comments) {
        try {
            return viewer.call("event/details", "eventId", id, "sendComments", comments ? "1" : "0")
                    .getAsJsonObject("event");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject only(JsonObject events) {
        assertEquals(1, events.getAsJsonArray("events").size());
        return events.getAsJsonArray("events").get(0).getAsJsonObject();
    }

    /** Ids, and "id:cheered" for user objects. */
    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("userId").getAsString() + ":"
                    + e.getAsJsonObject().get("cheered").getAsInt() : e.getAsString());
        }
        return out;
    }

    private static List<String> sorted(JsonElement array) {
        List<String> out = strings(array);
        java.util.Collections.sort(out);
        return out;
    }

    private static List<String> ids(String... ids) {
        List<String> out = new ArrayList<>(java.util.Arrays.asList(ids));
        java.util.Collections.sort(out);
        return out;
    }

    static Peer peer(String name) throws Exception {
        String phone = phone();
        post("user/phoneCheck", json("phone", phone));
        JsonObject pin = post("user/validatePin", json("key", phone, "pin", AppHost.SERVER.pinFor(phone)));
        JsonObject created = post("user/create", json("kh", pin.get("kh").getAsString(), "phone", phone,
                "name", name, "username", name.toLowerCase(Locale.US).replace(' ', '_') + sPhones));
        Peer p = new Peer();
        p.id = created.getAsJsonObject("user").get("userId").getAsString();
        p.token = created.getAsJsonObject("token").get("value").getAsString();
        return p;
    }

    /** Another phone's user, signed up through the server's calls. */
    static final class Peer {
        String id;
        String token;

        JsonObject call(String path, Object... pairs) {
            JsonObject body = new JsonObject();
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] instanceof JsonElement) {
                    body.add((String) pairs[i], (JsonElement) pairs[i + 1]);
                } else {
                    body.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
                }
            }
            body.addProperty("userId", id);
            body.addProperty("token", token);
            try {
                return post(path, body);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        String createPlan(String name, Address place, long start, String... invited) {
            com.google.gson.JsonArray users = new com.google.gson.JsonArray();
            for (String u : invited) {
                users.add(u);
            }
            JsonObject body = new JsonObject();
            body.addProperty("name", name);
            body.add("placemark", placemark(place));
            body.addProperty("hidden", 0);
            body.add("userIds", users);
            body.add("ignoreUserIds", new com.google.gson.JsonArray());
            if (start > 0) {
                body.addProperty("startTime", start);
            }
            body.addProperty("userId", id);
            body.addProperty("token", token);
            try {
                return post("event/create", body).getAsJsonObject("event").get("eventId").getAsString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What another phone's MQTT session receives, and a way for it to publish. */
    private Inbox inbox(Peer peer) throws Exception {
        Inbox inbox = new Inbox();
        String clientId = "peer-" + peer.id;
        AppHost.SERVER.prepareSession(clientId, peer.id);
        inbox.client = new MqttClient(AppHost.SERVER.brokerUrl(), clientId, new MemoryPersistence());
        inbox.client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                inbox.messages.add(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setUserName(peer.id);
        inbox.client.connect(options);
        mInboxes.add(inbox);
        return inbox;
    }

    static final class Inbox {
        MqttClient client;
        final List<String> messages = new CopyOnWriteArrayList<>();

        boolean has(String... parts) {
            for (String m : messages) {
                boolean all = true;
                for (String p : parts) {
                    all &= m.contains(p);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        int count(String part) {
            int n = 0;
            for (String m : messages) {
                n += m.contains(part) ? 1 : 0;
            }
            return n;
        }

        void publish(String topic, String json) throws Exception {
            client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
        }
    }

    static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.restUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        JsonObject out = new Gson().fromJson(new String(bytes.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        if (c.getResponseCode() >= 400) {
            throw new IllegalStateException(path + " " + c.getResponseCode() + " " + out);
        }
        return out;
    }

    /** The placemark the app would send for the place. */
    static JsonObject placemark(Address a) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", a.getLatitude());
        p.addProperty("lon", a.getLongitude());
        p.addProperty("name", a.getFeatureName());
        p.addProperty("subThor", a.getSubThoroughfare());
        p.addProperty("thor", a.getThoroughfare());
        p.addProperty("loc", a.getLocality());
        p.addProperty("adminArea", a.getAdminArea());
        p.addProperty("isoCountry", a.getCountryCode());
        p.addProperty("st", a.getFeatureName() + " " + a.getThoroughfare() + ", " + a.getLocality() + ", "
                + a.getAdminArea() + " , " + a.getCountryCode());
        return p;
    }
}
