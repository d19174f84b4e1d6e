package mappen.android.juxtalab.com.mappen.db.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mappen.android.juxtalab.com.mappen.AppHost;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContext;
import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.Comment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The storage rules the jobs rest on, through the managers and MappenProvider as the app
 * calls them, each test on a fresh database file.
 */
@RunWith(RobolectricTestRunner.class)
public class MappenProviderTest {
    private MappenContext mContext;

    @Before
    public void setUp() throws Exception {
        AppHost.resetDatabase();
        mContext = ManagerFactory.getSharedContext();
        mContext.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsAreOneRowPerName() {
        mContext.getDataManager().saveSetting("swiperTitle", "first");
        mContext.getDataManager().saveSetting("swiperTitle", "second");
        assertEquals("second", mContext.getDataManager().getSetting("swiperTitle"));

        mContext.getDataManager().clearSetting("swiperTitle");
        assertEquals("", mContext.getDataManager().getSetting("swiperTitle"));
    }

    @Test
    public void usersAreReplacedExceptThroughTheNoReplaceUri() {
        mContext.getUserManager().insertUsers(new User[]{user("u1", "Ann", 1)});
        mContext.getUserManager().insertUsersNoUpdate(new User[]{user("u1", "Changed", 1), user("u2", "Bob", 0)});
        assertEquals("Ann", mContext.getDataManager().getUserById("u1").name);
        assertEquals(2, mContext.getUserManager().getUser().size());

        mContext.getUserManager().insertUsers(new User[]{user("u1", "Changed", 1)});
        assertEquals("Changed", mContext.getDataManager().getUserById("u1").name);
        List<User> friends = mContext.getUserManager().getFriends();
        assertEquals(1, friends.size());
        assertEquals("u1", friends.get(0).userId);
    }

    @Test
    public void friendRequestsAndNameSearchSelectPossibleContacts() {
        mContext.getPossibleContactManager().insertPossibleContacts(Arrays.asList(
                contact("p1", "Ann Lee", 1), contact("p2", "Bob Stone", 0), contact("p3", "Dana Annis", 0)));

        List<PossibleContact> requests = mContext.getPossibleContactManager().getAllFriendRequests();
        assertEquals(1, requests.size());
        assertEquals("p1", requests.get(0).possibleId);
        assertEquals(Arrays.asList("p1", "p3"),
                ids(mContext.getPossibleContactManager().getSearchedPossibleContacts("ann")));
    }

    @Test
    public void phrasesAreReplacedAsAWholeAndReadByType() {
        mContext.getPhraseManager().insertPhrase(new ArrayList<>(Arrays.asList(phrase("old", 1))));
        mContext.getPhraseManager().insertPhrase(new ArrayList<>(Arrays.asList(
                phrase("Coffee", 1), phrase("Lunch", 1), phrase("Gym", 0))));

        assertEquals(2, mContext.getPhraseManager().getPhrase().size());
        assertEquals("Gym", mContext.getPhraseManager().getRecent().get(0).name);
    }

    @Test
    public void commentsAreKeyedByGuidAndListedPerPlanOldestFirst() {
        mContext.getCommentManager().insertComments(new Comment[]{
                comment("g2", "e1", "later", 200), comment("g1", "e1", "first", 100), comment("g3", "e2", "other", 50)});
        mContext.getCommentManager().insertComment(comment("g2", "e1", "edited", 200));

        List<Comment> comments = mContext.getCommentManager().getComments("e1");
        assertEquals(2, comments.size());
        assertEquals("first", comments.get(0).message);
        assertEquals("edited", mContext.getCommentManager().getComment("g2").message);

        mContext.getCommentManager().removeComment("g2");
        assertNull(mContext.getCommentManager().getComment("g2"));
    }

    @Test
    public void cheersNewerThanTheSeenTimeAreCounted() {
        mContext.getCheerLocationManager().insertCheerLocation(cheer("c1", 100));
        mContext.getCheerLocationManager().insertCheerLocation(cheer("c2", 300));
        mContext.getCheerLocationManager().insertCheerLocation(cheer("c3", 200));
        mContext.getDataManager().saveCheerCountTime(150);

        long seen = mContext.getDataManager().getCheerCountTime();
        assertEquals(2, mContext.getCheerLocationManager().getCheersCountFromTime(seen).size());
        assertEquals("c2", mContext.getCheerLocationManager().getCheers().get(0).cheerId);

        mContext.getCheerLocationManager().removeCheerLocation("c2");
        assertEquals(1, mContext.getCheerLocationManager().getCheersCountFromTime(seen).size());
        mContext.getCheerLocationManager().removeAllCheerLocation();
        assertEquals(0, mContext.getCheerLocationManager().getCheers().size());
    }

    /** A version-2 file (the tables as MIGRATION_2_3 copies them) opens as version 4, rows kept. */
    @Test
    public void version2DatabaseIsMigratedThroughVersion3To4() throws Exception {
        AppHost.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("ex").getParentFile().mkdirs();
        SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ex"), null);
        for (String sql : VERSION_2_TABLES) {
            v2.execSQL(sql);
        }
        v2.execSQL("INSERT INTO User_Table (user_id, name, update_name_time, updated_time, is_user_contact, blocked, confirmed, invitation_received) VALUES ('u1', 'Ann', 0, 0, 1, 0, 0, 0)");
        v2.execSQL("INSERT INTO possible_contact (possible_id, name, invitation_sent, isDeviceContact, invited, invitation_received) VALUES ('p1', 'Bob', 0, 1, 0, 1)");
        v2.execSQL("INSERT INTO Local_Setting_Table (name, value) VALUES ('keyLoggedIn', 'true')");
        v2.execSQL("INSERT INTO Comment_Table (comment_id, event_id, message, comment_created, comment_type) VALUES ('g1', 'e1', 'hi', 100, 0)");
        v2.setVersion(2);
        v2.close();

        assertTrue(mContext.getDataManager().isLoggedIn());
        assertEquals("Ann", mContext.getDataManager().getUserById("u1").name);
        assertEquals("p1", mContext.getPossibleContactManager().getAllFriendRequests().get(0).possibleId);
        assertEquals("hi", mContext.getCommentManager().getComments("e1").get(0).message);
        mContext.getPossibleContactManager().insertPossibleContacts(Arrays.asList(contact("p2", "Cy", 0)));
        mContext.getCheerLocationManager().insertCheerLocation(cheer("c1", 100));
        assertEquals(2, mContext.getPossibleContactManager().getAllPossibleContacts().size());
        assertEquals(1, mContext.getCheerLocationManager().getCheers().size());
    }

    private static final String[] VERSION_2_TABLES = {
        "CREATE TABLE User_Table (user_id TEXT NOT NULL, name TEXT, push_token TEXT, user_name TEXT, update_name_time INTEGER NOT NULL, updated_time INTEGER NOT NULL, status TEXT, profile_image_url TEXT, is_user_contact INTEGER NOT NULL, blocked INTEGER NOT NULL, confirmed INTEGER NOT NULL, phone TEXT, place_mark TEXT, invitation_received INTEGER NOT NULL, PRIMARY KEY(user_id))",
        "CREATE TABLE possible_contact (possible_id TEXT NOT NULL, name TEXT, phone TEXT, email TEXT, invitation_sent INTEGER NOT NULL, isDeviceContact INTEGER NOT NULL, user_name TEXT, profile_image_url TEXT, invited INTEGER NOT NULL, record_id TEXT, source TEXT, invitation_received INTEGER NOT NULL, PRIMARY KEY(possible_id))",
        "CREATE TABLE Local_Setting_Table (name TEXT NOT NULL, value TEXT, PRIMARY KEY(name))",
        "CREATE TABLE Device_Contact_Table (record_id TEXT NOT NULL, name TEXT, phone TEXT, email TEXT, count INTEGER NOT NULL, isSuggestion INTEGER NOT NULL, type TEXT, suggestion_action INTEGER NOT NULL, PRIMARY KEY(record_id))",
        "CREATE TABLE Event_Table (event_id TEXT NOT NULL, updated_time TEXT, name TEXT, owner_user_id TEXT, user_name_ids TEXT, user_ids TEXT, blocked_user_ids TEXT, place_mark TEXT, viewed TEXT, event_invited TEXT, sponsored_by TEXT, am_i_going INTEGER NOT NULL, hidden INTEGER NOT NULL, is_sponsored INTEGER NOT NULL, interested INTEGER NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, PRIMARY KEY(event_id))",
        "CREATE TABLE phrase (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, image TEXT, place_mark TEXT, type INTEGER NOT NULL)",
        "CREATE TABLE Comment_Table (comment_id TEXT NOT NULL, event_id TEXT, message TEXT, sender_id TEXT, sender_name TEXT, sender_profile TEXT, comment_created INTEGER NOT NULL, comment_type INTEGER NOT NULL, PRIMARY KEY(comment_id))",
        "CREATE TABLE Event_updates (event_id TEXT NOT NULL, PRIMARY KEY(event_id))",
    };

    private static User user(String id, String name, int isContact) {
        User u = new User();
        u.userId = id;
        u.name = name;
        u.isContact = isContact;
        return u;
    }

    private static PossibleContact contact(String id, String name, int invitationReceived) {
        PossibleContact pc = new PossibleContact();
        pc.possibleId = id;
        pc.name = name;
        pc.invitationReceived = invitationReceived;
        return pc;
    }

    private static List<String> ids(List<PossibleContact> contacts) {
        List<String> ids = new ArrayList<>();
        for (PossibleContact pc : contacts) {
            ids.add(pc.possibleId);
        }
        return ids;
    }

    private static Phrase phrase(String name, int type) {
        Phrase p = new Phrase();
        p.name = name;
        p.type = type;
        return p;
    }

    private static Comment comment(String guid, String eventId, String message, long seconds) {
        Comment c = new Comment();
        c.commentGUID = guid;
        c.eventId = eventId;
        c.message = message;
        c.timeStamp = seconds;
        return c;
    }

    private static CheerLocationEntity cheer(String id, long seconds) {
        CheerLocationEntity c = new CheerLocationEntity();
        c.cheerId = id;
        c.senderId = "u1";
        c.cheeredTime = seconds;
        return c;
    }
}
