/*
 * Defines the contract for a friends screen. The Presenter loads possible contacts and handles
 * add, accept, ignore and invite actions on a PossibleContact. The View receives either the full
 * list or a single changed contact.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

public class AddFriendsFragmentContract {

    public interface View {
        void showFriends(ArrayList<PossibleContact> friends);

        void updateStatus(PossibleContact possibleContact);
    }

    public interface Presenter {
        void getPossibleContacts();

        void FriendSuggestionClicked();

        void addClicked(PossibleContact possibleContact);

        void acceptClicked(PossibleContact possibleContact);

        void ignoreClicked(PossibleContact possibleContact);

        void inviteClicked(PossibleContact possibleContact);

        void addByUserNameClicked();

        void shareYourUserNameClicked();
    }

}
