/*
 * Declares local storage of possible contacts: bulk and single inserts, updates, lookup by id,
 * search by name, and reads filtered as friend requests, unselected entries or device contacts.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

public interface PossibleContactManager extends MappenContext {
    void insertPossibleContacts(List<PossibleContact> items);
    void insertOrUpdatePossibleContact(PossibleContact possibleContact);
    void updatePossibleContact(PossibleContact possibleContact);

    ArrayList<PossibleContact> getAllPossibleContacts();
    ArrayList<PossibleContact> getAllFriendRequests();
    ArrayList<PossibleContact> getAllNotSelectedContacts();
    ArrayList<PossibleContact> getSearchedPossibleContacts(String name);
    ArrayList<PossibleContact> getAllDeviceContact();

    PossibleContact getPossibleContact(String id);
}
