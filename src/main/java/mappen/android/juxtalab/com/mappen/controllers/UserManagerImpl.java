/*
 * Reads and writes User rows through Android's ContentResolver, using the provider URIs defined on
 * MappenProvider. The resolver is taken from the Android context in onAndroidContextChange, and
 * every query or insert below depends on it. getUser(userId, eventId) answers from the local store
 * first. When the row is absent, it asks the network API for the user, and the callback later
 * feeds the reply into insertOrUpdateUser. That keeps later lookups local. The list readers walk a
 * cursor from first to last, turn each row into a User with User.fromCursor, and close the cursor
 * on both the success and error paths.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.DBEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;
import mappen.android.juxtalab.com.mappen.models.response.GetUserDataResponse;

public class UserManagerImpl extends MappenContextWrapper implements UserManager {
    /**
     * Stays null until onAndroidContextChange runs, so any insert, query or update before then
     * fails with a NullPointerException.
     */
    private ContentResolver mContentResolver;

    public UserManagerImpl(MappenContext context) {
        super(context);
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setAndroidContext(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        // Re-read on every context change so the resolver always belongs to the current Android
        // context.
        this.mContentResolver = getAndroidContext().getContentResolver();
    }

    public void insertUser(User user) {
        this.mContentResolver.insert(MappenProvider.URI_USER, User._toContentValue(user));
    }

    /**
     * Converts the users in array order into a parallel ContentValues array and hands them to the
     * provider in one bulkInsert; the return is whatever count the provider reports, and an empty
     * array sends an empty batch.
     */
    public int insertUsers(User[] users) {
        ContentValues[] cvs = new ContentValues[users.length];
        int index = 0;
        for (User user : users) {
            cvs[index] = User._toContentValue(user);
            index++;
        }
        int inserts = this.mContentResolver.bulkInsert(MappenProvider.URI_USER, cvs);
        return inserts;
    }

    /**
     * Same conversion as insertUsers; the only difference is the target URI_USER_NO_UPDATE, so any
     * different conflict handling comes from the provider behind that URI.
     */
    public int insertUsersNoUpdate(User[] users) {
        ContentValues[] cvs = new ContentValues[users.length];
        int index = 0;
        for (User user : users) {
            cvs[index] = User._toContentValue(user);
            index++;
        }
        int inserts = this.mContentResolver.bulkInsert(MappenProvider.URI_USER_NO_UPDATE, cvs);
        return inserts;
    }

    /**
     * The userId is the only selection argument, and only the first row is read; eventId is used
     * only for the network request.
     */
    public User getUser(String userId, String eventId) {
        User user = null;
        Cursor cur = this.mContentResolver.query(MappenProvider.URI_USER_ITEM, null, null, new String[]{userId}, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            user = User.fromCursor(cur);
        }
        if (cur != null) {
            cur.close();
        }
        if (user == null) {
            // Not stored locally: fetch it from the server and cache it for later calls
            ManagerFactory.getSharedContext().getNetworkApiManager().getUserData(null, userId, eventId, new JLResponseManagerListener<GetUserDataResponse>() {
                public void onResponse(GetUserDataResponse response) {
                    UserManagerImpl.this.insertOrUpdateUser(response.user);
                }

                // Failures are dropped, so nothing is cached and the next getUser for the same id
                // sends another request.
                public void onErrorResponse(VolleyError error) {
                }

                public GetUserDataResponse parseResponse(String responseString) {
                    return MappenContextWrapper.readValue(responseString, GetUserDataResponse.class);
                }
            });
        }
        return user;
    }

    /**
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop never runs
     * and an empty list is returned; an Exception thrown mid-walk is printed and the rows read so
     * far are returned.
     */
    public List<User> getUser() {
        List<User> data = new ArrayList();
        Cursor cur = this.mContentResolver.query(MappenProvider.URI_USER, null, null, null, null);
        try {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                User user = User.fromCursor(cur);
                data.add(user);
                cur.moveToNext();
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
        } catch (Throwable th) {
            if (cur != null) {
                cur.close();
            }
            throw th;
        }
        return data;
    }

    /**
     * Filters on the is_user_contact column, with "1" as its only argument, so only rows flagged
     * as the user's contacts come back.
     */
    public List<User> getFriends() {
        List<User> data = new ArrayList();
        Cursor cur = this.mContentResolver.query(MappenProvider.URI_USER, null, DBEntity.IS_USER_CONTACT, new String[]{"1"}, null);
        try {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                User user = User.fromCursor(cur);
                data.add(user);
                cur.moveToNext();
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
        } catch (Throwable th) {
            if (cur != null) {
                cur.close();
            }
            throw th;
        }
        return data;
    }

    /**
     * The row is chosen by user.userId passed as the selection argument; the result is the number
     * of rows the provider reports as changed, 0 when the id is not stored.
     */
    public int updateUser(User user) {
        return this.mContentResolver.update(MappenProvider.URI_USER_ITEM, User._toContentValue(user), null, new String[]{user.userId});
    }

    /**
     * Looks the id up first, then inserts or updates. The lookup and the write are separate
     * resolver calls, so another writer could add the same id between them.
     */
    public void insertOrUpdateUser(User user) {
        Cursor cur = this.mContentResolver.query(MappenProvider.URI_USER_ITEM, null, null, new String[]{user.userId}, null);
        User ret = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            ret = User.fromCursor(cur);
        }
        if (cur != null) {
            cur.close();
        }
        if (ret == null) {
            insertUser(user);
        } else {
            updateUser(user);
        }
    }

    /**
     * Returns an empty list at once when the query yields no cursor or zero rows; otherwise
     * finally closes the cursor, including after an Exception returns the partial list.
     */
    public ArrayList<User> getAllMappenUser() {
        ArrayList<User> data = new ArrayList();
        Cursor cur = this.mContentResolver.query(MappenProvider.URI_MAPPEN_USER, null, null, null, null);
        if (cur == null || cur.getCount() <= 0) {
            return data;
        }
        try {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                data.add(User.fromCursor(cur));
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        } finally {
            cur.close();
        }
        return data;
    }
}
