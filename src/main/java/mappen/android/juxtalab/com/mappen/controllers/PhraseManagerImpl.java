/*
 * Keeps phrases in the app's content provider through a ContentResolver, replacing the whole
 * stored set on insert and reading it back as two lists chosen by a type selection.
 * onAndroidContextChange must run before any other method, because it sets the resolver that every
 * insert and query uses. Both readers walk a cursor row by row into a new list and close it in a
 * finally block.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;

public class PhraseManagerImpl extends MappenContextWrapper implements PhraseManager {
    private ContentResolver mContentResolver;

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mContentResolver = getAndroidContext().getContentResolver();
    }

    public PhraseManagerImpl(MappenContext mappenContext) {
        super(mappenContext);
    }


    @Override
    public void insertPhrase(ArrayList<Phrase> items) {
        // A delete with null selection first clears every phrase row, so afterwards the table
        // holds exactly items; an empty list leaves it empty.
        mContentResolver.delete(MappenProvider.URI_PHRASE, null, null);
        ContentValues[] cvs = new ContentValues[items.size()];

        for (int i = 0; i < cvs.length; i++) {
            cvs[i] = Phrase._toContentValue(items.get(i));
        }
        // One bulkInsert writes every row in a single provider call instead of one insert per
        // phrase.
        mContentResolver.bulkInsert(MappenProvider.URI_PHRASE, cvs);
    }

    @Override
    public ArrayList<Phrase> getPhrase() {
        ArrayList<Phrase> list = new ArrayList<>();
        // The selection "type" and argument "1" are handed to the provider, which decides how they
        // filter; getRecent differs only by passing "0".
        final Cursor c = mContentResolver.query(MappenProvider.URI_PHRASE, null, "type", new String[]{"1"}, null);
        try {
            // If the query returned null, moveToFirst throws, the catch prints it and an empty
            // list is returned; an error during the walk returns the rows read so far.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final Phrase phrase = Phrase.fromCursor(c);
                list.add(phrase);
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
    public ArrayList<Phrase> getRecent() {
        ArrayList<Phrase> list = new ArrayList<>();
        final Cursor c = mContentResolver.query(MappenProvider.URI_PHRASE, null, "type", new String[]{"0"}, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final Phrase phrase = Phrase.fromCursor(c);
                list.add(phrase);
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
}
