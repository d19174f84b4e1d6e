/*
 * Declares phrase storage: replacing the stored set and reading two groups back.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.db.data.Phrase;

public interface PhraseManager extends MappenContext {
    void insertPhrase(ArrayList<Phrase> items);
    ArrayList<Phrase> getPhrase();
    ArrayList<Phrase> getRecent();
}
