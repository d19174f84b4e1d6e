/*
 * Supplies the contact list searched on the search screen and forwards contact actions to the
 * FragmentInteractionListener with holder 13. initData fills mContacts according to the
 * SearchAdapter mode. It draws either on locally stored contacts and friends or, in ADD_FRIENDS
 * mode, on a network request merged with the local store through mMap. searchContacts filters
 * mContacts by name or username and hands sorted matches to the view. Invite and accept also write
 * the new invitation state through the possible-contact manager before notifying the listener.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.adapters.SearchAdapter;
import mappen.android.juxtalab.com.mappen.fragments.contrats.SearchFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;

public class SearchFragmentPresenter implements SearchFragmentContract.Presenter {

    /**
     * Holds the searchable contacts; in ADD_FRIENDS mode the list is replaced wholesale when the
     * network response arrives.
     */
    private List<PossibleContact> mContacts;
    private FragmentInteractionListener mListener;
    private SearchFragmentContract.View mView;
    private Context mContext;
    /**
     * Local contacts keyed by possibleId, filled by generateMap and read in the response handler
     * to carry local invitation state onto the fresh data.
     */
    private HashMap<String, PossibleContact> mMap = new HashMap<String, PossibleContact>();

    public SearchFragmentPresenter(Context context, SearchFragmentContract.View view, FragmentInteractionListener listener){
        mContext = context;
        mListener = listener;
        mView = view;
        mContacts = new ArrayList<PossibleContact>();
    }

    @Override
    public void searchContacts(String searchPhase) {
        // An empty or null phrase clears the results instead of searching, so search never
        // receives an empty string.
        if (!TextUtils.isEmpty(searchPhase)) {
            mView.updateSearchResult(search(searchPhase));
        }else {
            mView.updateNoSearchResult();
        }
    }

    public void initData(SearchAdapter.Mode mode){
        // Both of these modes take local contacts that have no received invitation and are not app
        // users, then append every friend converted to a PossibleContact. Entries are appended to
        // whatever mContacts already holds.
        if (mode == SearchAdapter.Mode.ADD_FRIENDS_TO_EVENT || mode == SearchAdapter.Mode.CREATE_PLAN){
            List<PossibleContact> contacts =  ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts();
            for (PossibleContact possibleContact : contacts){
                if (possibleContact.invitationReceived == 0 && !possibleContact.isJottUser()) {
                    mContacts.add(possibleContact);
                }
            }
            List<User> friends = ManagerFactory.getSharedContext().getUserManager().getFriends();
            for (User user : friends) {
                mContacts.add(user.toPossibleContact());
            }

        }else if (mode == SearchAdapter.Mode.HIDE_FRIENDS_FROM_EVENT) {
            // Hide mode lists friends only.
            List<User> friends = ManagerFactory.getSharedContext().getUserManager().getFriends();
            for (User user : friends) {
                mContacts.add(user.toPossibleContact());
            }
        } else if (mode == SearchAdapter.Mode.ADD_FRIENDS){
            // generateMap loads the local contacts into mContacts first, so searches made before
            // the response arrives run over the local list.
            generateMap();
            ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, false,
                    new JLResponseManagerListener<GetPossibleContactsResponse>() {
                @Override
                public void onResponse(GetPossibleContactsResponse data) {
                    // Keep the locally stored invitation state for contacts already known
                    for (int i = 0; i < data.contacts.size(); i++){
                        PossibleContact possibleContact = data.contacts.get(i);
                        if (mMap.containsKey(possibleContact.possibleId)){
                            possibleContact.invitationStatus = mMap.get(possibleContact.possibleId).invitationStatus;
                            possibleContact.invitationSent = mMap.get(possibleContact.possibleId).invitationSent;
                        }
                    }
                    // The merged response replaces the local list, and ignored contacts are
                    // dropped only after that.
                    mContacts = data.contacts;
                    filterOutData();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("addFriendSearch", "getPossibleContacts error:" + error);
                }

                @Override
                public GetPossibleContactsResponse parseResponse(String response) {
                    return MappenContextWrapper.readValue(response, GetPossibleContactsResponse.class);
                }
            });
        }
    }

    /**
     * Removes contacts whose invitationStatus equals the IGNORE ordinal. Stepping i back after
     * each removal keeps the element that shifted into slot i from being skipped: with [x,
     * ignored, ignored, y], both ignored entries are removed and y is still checked.
     */
    private void filterOutData(){
        for (int i = 0; i < mContacts.size(); i++){
            if (mContacts.get(i).invitationStatus == PossibleContact.SuggestionAction.IGNORE.ordinal()){
                mContacts.remove(i);
                i--;
            }
        }
    }

    private void generateMap(){
        mContacts =  ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts();
        for(int i = 0; i < mContacts.size(); i++){
            mMap.put(mContacts.get(i).possibleId, mContacts.get(i));
        }
    }

    private List<PossibleContact> search(String search){
        List<PossibleContact> result = new ArrayList<PossibleContact>();
        for (PossibleContact contact : mContacts){
            // Case-insensitive substring match on name or username. Because && binds tighter than
            // ||, each side checks its own null first. Searching "an" matches a name "Ann" or a
            // username "dan".
            if (contact.name != null && contact.name.toLowerCase().contains(search.toLowerCase())
                    || contact.username != null && contact.username.toLowerCase().contains(search.toLowerCase())){
                result.add(contact);
            }
        }
        Collections.sort(result, new Comparator<PossibleContact>() {
            @Override
            public int compare(PossibleContact lhs, PossibleContact rhs) {
                // contacts without a name sort first
                if (lhs.name == null || rhs.name == null) {
                    // With lhs unnamed and rhs named this returns -1. Two unnamed contacts compare
                    // equal, and named pairs fall through to a case-insensitive name comparison.
                    return lhs.name == null ? (rhs.name == null ? 0 : -1) : 1;
                }
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        return result;
    }

    @Override
    public void addClicked(PossibleContact contact) {
        // Forwards the contact with action code 28 without changing its stored state.
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 13);
            bundle.putInt("action_code", 28);
            bundle.putSerializable("possible_contact", contact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void inviteClicked(PossibleContact contact) {
        // The status is set and saved through the possible-contact manager before the listener
        // runs, even when no listener is attached.
        contact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 13);
            bundle.putInt("action_code", 23);
            bundle.putSerializable("possible_contact", contact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void acceptClicked(PossibleContact contact) {
        // Accepting stores the same INVITE status as inviting; only the action code, 24 here and
        // 23 there, tells the two apart.
        contact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(contact);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 13);
            bundle.putInt("action_code", 24);
            bundle.putSerializable("possible_contact", contact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void ignoreClicked(PossibleContact contact) {
        // Ignore changes no local state here; it only forwards the contact with action code 25.
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 13);
            bundle.putInt("action_code", 25);
            bundle.putSerializable("possible_contact", contact);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
