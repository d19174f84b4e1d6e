/*
 * Presents the plan-creation screen by turning user actions into Bundles that carry holder code
 * 101 and an action code, and passing them to the FragmentInteractionListener. Contact loading and
 * plan submission go through the shared ManagerFactory context. initContacts reads the stored
 * possible contacts on a new thread and posts them back to the view on the UI thread. submit sends
 * the create request. On success the returned event is stored locally and passed to the listener,
 * and outside NORMAL mode it is also linked to the event it replaces.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.fragments.contrats.CreatePlanFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;
import mappen.android.juxtalab.com.mappen.models.response.EventCreateResponse;

public class CreatePlanFragmentPresenter implements CreatePlanFragmentContract.Presenter {

    private CreatePlanFragmentContract.View mView;
    /**
     * Must be an Activity, because getPossibleContactsFromLocal casts it in order to post results
     * to the UI thread.
     */
    private Context mContext;
    private FragmentInteractionListener mListener;

    public CreatePlanFragmentPresenter(CreatePlanFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        this.mView = view;
        this.mListener = listener;
        this.mContext = context;
    }
    /**
     * Like every navigation method here, this returns silently when no listener is attached; it
     * sends action code 208 with no extra data.
     */
    @Override
    public void searchClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 208);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Each call starts a new thread, so two calls run two loads and the view may receive the list
     * twice.
     */
    @Override
    public void initContacts() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPossibleContactsFromLocal();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


    @Override
    public void checkUser(PossibleContact possibleContact, int position) {
        mView.addNameToFlowLayout(possibleContact, position);
    }

    @Override
    public void unCheckUser(PossibleContact possibleContact, int position) {
        mView.removeNameFromFlowLayout(possibleContact, position);
    }

    /**
     * In NORMAL mode no event id is sent, so event may be null. In any other mode event must be
     * non-null, because its eventId is read here and again in updateExistingPin.
     */
    @Override
    public void submit(String[] selectedUsers, String[] blockedUsers, boolean privateEvent, String textName, PlaceMark placeMark, long startTime, final CreatePlanFragment.Mode mode, final EventEntity event) {
        ManagerFactory.getSharedContext().getNetworkApiManager().eventCreate(null, selectedUsers, blockedUsers, privateEvent, textName, placeMark, startTime, mode == CreatePlanFragment.Mode.NORMAL ? null : event.eventId, new JLResponseManagerListener<EventCreateResponse>() {
            @Override
            public void onResponse(EventCreateResponse  data) {
                // The server's copy of the event is stored and passed on, not the local one. It is
                // inserted before completePlanCreation, so the plan is already stored when the
                // listener receives action 221.
                EventEntity eventEntity = data.event.toEventEntity();
                ManagerFactory.getSharedContext().getEventPlanManager().insertEventPlan(eventEntity);
                completePlanCreation(eventEntity);
                if (mode != CreatePlanFragment.Mode.NORMAL) {
                    updateExistingPin(event, data.event.eventId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the submit button is re-enabled; no message is shown and nothing
                // is stored.
                mView.enableSubmitButton();
            }

            @Override
            public EventCreateResponse parseResponse(String response) {
                Log.d("CreatePlanTest", "response:" + response);
                return MappenContextWrapper.readValue(response, EventCreateResponse.class);
            }
        });
    }


    /**
     * Records the old and new event ids through insertBlockedSuggestedList, then sends action 236
     * carrying the old event, not the newly created one.
     */
    public void updateExistingPin(EventEntity event , String newEventId ) {
        ManagerFactory.getSharedContext().getDataManager().insertBlockedSuggestedList(event.eventId, newEventId);
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 236);
            bundle.putSerializable("event", event);
            mListener.onFragmentInteraction(bundle);
        }

    }

    /**
     * Sends action 221 with the newly created event under the key "event".
     */
    private void completePlanCreation(EventEntity eventEntity) {
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 221);
            bundle.putSerializable("event", eventEntity);
            mListener.onFragmentInteraction(bundle);
        }
    }


    @Override
    public void changeAddress() {
        Log.d("EventDetail", "changeAddress");
        if(mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 219);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void cancelClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void settingClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 101);
            bundle.putInt("action_code", 222);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Runs on the thread started by initContacts. The result is captured by the UI-thread
     * Runnable, so updateAdapter is only called on the UI thread.
     */
    private void getPossibleContactsFromLocal() {
        final ArrayList<PossibleContact> result = ManagerFactory.getSharedContext().getPossibleContactManager().getAllPossibleContacts();
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.updateAdapter(result);
            }
        });
    }
}
