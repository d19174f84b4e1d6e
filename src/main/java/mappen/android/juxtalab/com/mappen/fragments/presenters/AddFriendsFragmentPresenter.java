/*
 * Loads suggested contacts from both the local store and the server, merges locally saved
 * invitation state into the server list, filters the result and shows it on the view. Construction
 * reads the store synchronously into mMap and mPossibleContacts. getPossibleContacts then starts
 * the network request plus a background thread that reads the store again, and mNetworkLoaded
 * decides which list reaches the view. After a server response, each returned contact is written
 * back to the store on another thread. Invite, accept and ignore save a new invitation status
 * before notifying the listener, and every click is sent as a Bundle with holder 6.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;
import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.contrats.AddFriendsFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.util.ValidationUtil;

public class AddFriendsFragmentPresenter implements AddFriendsFragmentContract.Presenter {

    private Context mContext;
    private FragmentInteractionListener mListener;
    private AddFriendsFragmentContract.View mView;
    /**
     * The list handed to the view. It is replaced, never edited in place, by the local read, the
     * network response and filterOutEmails.
     */
    private ArrayList<PossibleContact> mPossibleContacts = new ArrayList<>();
    /**
     * Stored contacts keyed by possibleId, used to carry saved invitation fields onto server
     * contacts with the same id. The map is never cleared, and a repeated id overwrites the
     * earlier entry.
     */
    private HashMap<String, PossibleContact> mMap = new HashMap<>();
    /**
     * Set once the server list arrives. While true, the local list no longer replaces
     * mPossibleContacts or reaches the view.
     */
    private boolean mNetworkLoaded;

    public AddFriendsFragmentPresenter(Context context, AddFriendsFragmentContract.View view, FragmentInteractionListener listener) {
        mContext = context;
        mListener = listener;
        mView = view;
        // Fills mMap on the constructing thread, before any response can arrive, so the merge in
        // onResponse has stored state to copy from.
        generateMap();
    }

    @Override
    public void addByUserNameClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 26);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void shareYourUserNameClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 27);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void FriendSuggestionClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 30);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void inviteClicked(PossibleContact possibleContact) {
        // The status is stored as the enum ordinal, so reordering the SuggestionAction constants
        // changes what saved rows mean. The contact is changed in place and saved before the
        // listener receives it.
        possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 23);
            bundle.putSerializable("possible_contact", possibleContact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void acceptClicked(PossibleContact possibleContact) {
        possibleContact.invitationStatus = PossibleContact.SuggestionAction.INVITE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 24);
            bundle.putSerializable("possible_contact", possibleContact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void ignoreClicked(PossibleContact possibleContact) {
        // Same flow as inviteClicked, but the status saved is the IGNORE ordinal.
        possibleContact.invitationStatus = PossibleContact.SuggestionAction.IGNORE.ordinal();
        ManagerFactory.getSharedContext().getPossibleContactManager().updatePossibleContact(possibleContact);
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 25);
            bundle.putSerializable("possible_contact", possibleContact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void addClicked(PossibleContact possibleContact) {
        // Unlike invite, accept and ignore, this leaves the stored status untouched.
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 6);
            bundle.putInt("action_code", 28);
            bundle.putSerializable("possible_contact", possibleContact);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void getPossibleContacts() {
        // The network request and the local read run at the same time; the local list is shown
        // only if the network list has not arrived yet.
        mNetworkLoaded = false;
        ManagerFactory.getSharedContext().getNetworkApiManager()
                .possibleContacts(null, false, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(GetPossibleContactsResponse data) {
                // Locks on the presenter, the same monitor the synchronized generateMap holds. The
                // flag and the merged list are therefore set as one step relative to the local
                // read. If the local read finishes first, its list is shown and later replaced
                // here. If the response comes first, generateMap keeps this list and the UI task
                // returns early.
                synchronized (AddFriendsFragmentPresenter.this) {
                    mNetworkLoaded = true;
                    for (int i = 0; i < data.contacts.size(); i++) {
                        PossibleContact contact = data.contacts.get(i);
                        if (mMap.containsKey(contact.possibleId)) {
                            // Only invitationStatus and invitationSent are copied from the stored
                            // contact with the same possibleId. A contact ignored locally
                            // therefore keeps that status when the server sends it again.
                            contact.invitationStatus = mMap.get(contact.possibleId).invitationStatus;
                            contact.invitationSent = mMap.get(contact.possibleId).invitationSent;
                        }
                    }

                    mPossibleContacts = new ArrayList<>(data.contacts);
                }
                // Filtering and display run outside the lock, on the list just assigned.
                filterOutEmails();
                mView.showFriends(mPossibleContacts);
                // Saves the server contacts, which now carry the merged status, so the next local
                // read starts from them.
                updateContacts(data);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("testHer", "getPossibleContacts error:" + error);
            }

            @Override
            public GetPossibleContactsResponse parseResponse(String responseString) {
                Log.d("testHer", "getPossibleContacts responseString:" + responseString);
                return MappenContextWrapper.readValue(responseString, GetPossibleContactsResponse.class);
            }
        });
        // The store read runs on its own thread. Its result reaches the view only through
        // runOnUiThread in getPossibleContactsFromLocal.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPossibleContactsFromLocal();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Does nothing when the response or its contact list is null. Otherwise it inserts or updates
     * each contact one at a time on a new thread.
     */
    private void updateContacts(final GetPossibleContactsResponse data) {
        if (data != null && data.contacts != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < data.contacts.size(); i++) {
                        ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(data.contacts.get(i));
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Adds every stored contact to mMap by possibleId. It replaces mPossibleContacts with the
     * stored list only while mNetworkLoaded is false. Being synchronized keeps this check
     * consistent with the network callback.
     */
    private synchronized void generateMap() {
        ArrayList<PossibleContact> contacts = ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts();
        for (int i = 0; i < contacts.size(); i++) {
            mMap.put(contacts.get(i).possibleId, contacts.get(i));
        }
        if (!mNetworkLoaded) {
            mPossibleContacts = contacts;
        }
    }

    /**
     * Runs off the UI thread for the store read, then filters and shows the results on the UI
     * thread unless the network list has arrived; mContext must be an Activity.
     */
    private void getPossibleContactsFromLocal() {
        // The store read happens here on the background thread, before the switch to the UI
        // thread.
        generateMap();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the response may arrive between
                // generateMap and this task running.
                if (mNetworkLoaded) {
                    return;
                }
                filterOutEmails();
                mView.showFriends(mPossibleContacts);
            }
        });
    }

    private void filterOutEmails() {
        ArrayList<PossibleContact> result = new ArrayList<>();
        for (int i = 0; i < mPossibleContacts.size(); i++) {
            PossibleContact contact = mPossibleContacts.get(i);
            if (TextUtils.isEmpty(contact.email) && !TextUtils.isEmpty(contact.name) && !ValidationUtil.isEmailValid(contact.name)) {
                result.add(contact);
            }
        }
        mPossibleContacts = result;
    }
}
