/*
 * Stores possible contacts in the app's content provider and turns rows back into PossibleContact
 * objects. Reads use URI_POSSIBLE_CONTACT with a selection that picks a subset,
 * URI_POSSIBLE_CONTACT_ITEM with an id for one row, or URI_POSSIBLE_CONTACT_SEARCH with a search
 * term. Writes convert objects with PossibleContact.toContentValues. insertOrUpdatePossibleContact
 * combines lookup, insert and update, keeping the stored invitation fields on update. The resolver
 * is set only in onAndroidContextChange, which must run before any other call.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;

public class PossibleContactManagerImpl extends MappenContextWrapper implements PossibleContactManager {
    private ContentResolver mContentResolver;

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mContentResolver = getAndroidContext().getContentResolver();
    }

    public PossibleContactManagerImpl(MappenContext mappenContext) {
        super(mappenContext);
    }

    @Override
    public void insertPossibleContacts(List<PossibleContact> items) {
        // Only adds rows and deletes none; the array is sized from items and filled in iteration
        // order.
        ContentValues[] cvs = new ContentValues[items.size()];
        int i = 0;
        Log.d("getPossibleContact", "insert:" + items.size());
        for (PossibleContact possibleContact : items) {
            Log.d("getPossibleContact", "add one to CV:" + possibleContact);
            cvs[i] = PossibleContact.toContentValues(possibleContact);
            i++;
        }
        mContentResolver.bulkInsert(MappenProvider.URI_POSSIBLE_CONTACT, cvs);
    }

    @Override
    public ArrayList<PossibleContact> getAllPossibleContacts() {
        ArrayList<PossibleContact> list = new ArrayList<>();


        // No selection, so every stored row is read; a null cursor or a read error is caught and
        // yields the rows gathered so far.
        final Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT, null, null, null, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PossibleContact possibleContact = PossibleContact.fromCursor(c);
                list.add(possibleContact);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public PossibleContact getPossibleContact(String id) {
        PossibleContact possibleContact = null;

        // The id goes in as the argument of the "possible_id" selection on the item URI; if
        // reading fails for any reason the exception is caught and null is returned.
        final Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT_ITEM,
                null, "possible_id", new String[]{id}, null);
        try {
            c.moveToFirst();
            possibleContact = PossibleContact.fromCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return possibleContact;
    }

    @Override
    public ArrayList<PossibleContact> getAllFriendRequests() {
        ArrayList<PossibleContact> list = new ArrayList<>();
        // Selection "invitation_received" with no arguments; the provider decides what it filters
        // on.
        final Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT,
                null, "invitation_received", null, null);

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PossibleContact possibleContact = PossibleContact.fromCursor(c);
                list.add(possibleContact);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public ArrayList<PossibleContact> getAllNotSelectedContacts() {
        ArrayList<PossibleContact> list = new ArrayList<>();
        // Selection "invited" with argument "0"; the provider interprets the pair.
        final Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT,
                null, "invited", new String[]{"0"}, null);

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PossibleContact possibleContact = PossibleContact.fromCursor(c);
                list.add(possibleContact);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public ArrayList<PossibleContact> getAllDeviceContact() {
        ArrayList<PossibleContact> list = new ArrayList<>();
        final Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT,
                null, "isDeviceContact", null, null);

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PossibleContact possibleContact = PossibleContact.fromCursor(c);
                list.add(possibleContact);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public void updatePossibleContact(PossibleContact possibleContact) {
        ContentValues cv = PossibleContact.toContentValues(possibleContact);

        // Selection is null and the id is the only argument, so the provider's item URI handling
        // must find the row from that argument alone.
        mContentResolver.update(MappenProvider.URI_POSSIBLE_CONTACT_ITEM, cv, null, new String[]{possibleContact.possibleId});
    }

    @Override
    public void insertOrUpdatePossibleContact(PossibleContact possibleContact) {
        PossibleContact p = null;
        // Looks the row up the same way updatePossibleContact addresses it: item URI, null
        // selection, id as the sole argument.
        Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT_ITEM,
                null, null, new String[]{possibleContact.possibleId}, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            p = PossibleContact.fromCursor(c);
        }
        c.close();
        // With no stored row the object is inserted as given. Otherwise invitationStatus and
        // invitationSent are copied from the stored row onto the incoming object, which is then
        // written, so an update keeps the stored invitation state. Example: stored invitationSent
        // true, incoming false, the row still holds true afterwards. The caller's object is
        // changed too.
        if (p == null) {
            mContentResolver.insert(MappenProvider.URI_POSSIBLE_CONTACT, PossibleContact.toContentValues(possibleContact));
        } else {
            PossibleContact dbContact = getPossibleContact(possibleContact);
            possibleContact.invitationStatus = dbContact.invitationStatus;
            possibleContact.invitationSent = dbContact.invitationSent;
            updatePossibleContact(possibleContact);
        }
    }

    @Override
    public ArrayList<PossibleContact> getSearchedPossibleContacts(String name) {
        ArrayList<PossibleContact> possibleContacts = new ArrayList<>();
        // name is the only selection argument; matching rules are left to the provider's search
        // URI.
        Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT_SEARCH,
                null, null, new String[]{name}, null);
        // A null cursor yields an empty list.
        if (c == null) return possibleContacts;
        // The cursor is closed on both branches; an empty result skips the read loop.
        if (c.getCount() > 0) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    PossibleContact possibleContact = PossibleContact.fromCursor(c);
                    possibleContacts.add(possibleContact);
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        } else {
            c.close();
        }
        return possibleContacts;
    }

    /**
     * Unlike getPossibleContact(String), returns a new empty PossibleContact instead of null when
     * no row matches, so callers can read its fields without a null check.
     */
    private PossibleContact getPossibleContact(PossibleContact possibleContact) {
        PossibleContact p = new PossibleContact();
        Cursor c = mContentResolver.query(MappenProvider.URI_POSSIBLE_CONTACT_ITEM,
                null, null, new String[]{possibleContact.possibleId}, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            p = PossibleContact.fromCursor(c);
        }
        c.close();
        return p;
    }

}
