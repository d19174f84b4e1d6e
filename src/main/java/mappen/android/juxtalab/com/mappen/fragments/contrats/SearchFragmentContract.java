/*
 * Defines the contract for searching contacts by name. The Presenter runs the search and handles
 * add, accept, ignore and invite on a PossibleContact. The View takes the results, one changed
 * contact, or a no-result state.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

public class SearchFragmentContract {

    public interface View {
        void updateSearchResult(List<PossibleContact> possibleContacts);

        void updateStatus(PossibleContact possibleContact);

        void updateNoSearchResult();
    }

    public interface Presenter {
        void searchContacts(String name);

        void addClicked(PossibleContact possibleContact);

        void acceptClicked(PossibleContact possibleContact);

        void ignoreClicked(PossibleContact possibleContact);

        void inviteClicked(PossibleContact possibleContact);
    }

}
