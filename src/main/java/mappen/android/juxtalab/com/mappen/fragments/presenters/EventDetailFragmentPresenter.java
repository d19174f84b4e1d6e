/*
 * Turns user actions on an event's detail screen into network calls, a share intent or navigation
 * requests. Cheer, join and unjoin go through the shared network API manager. Their callbacks
 * parse the reply, then update the view or the locally stored cheered flag. Navigation actions
 * build a Bundle with holder code 14, an action code and the data, and pass it to the fragment
 * interaction listener; each is skipped when that listener is null. A user list set through
 * setUpdateUsers is kept and takes precedence over the event's own users when the who-is-going
 * screen opens.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EventDetailFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.response.EventJointResponse;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.util.VibrateUtil;

public class EventDetailFragmentPresenter implements EventDetailFragmentContract.Presenter {

    /**
     * Latest user list from setUpdateUsers; read only by whoIsGoingClicked, which falls back to
     * event.users when it is null or empty.
     */
    private User[] mUsers;

    private Context mContext;
    private FragmentInteractionListener mListener;
    private EventDetailFragmentContract.View mView;

    public EventDetailFragmentPresenter(EventDetailFragmentContract.View view, FragmentInteractionListener listener, Context context) {
        mContext = context;
        mListener = listener;
        mView = view;
    }

    private void imageClicked() {

    }

    /**
     * The view changes before the request is sent, so the screen switches at once whatever the
     * server answers; the local cheered flag is written only in onResponse, as 1 after a cheer and
     * 0 after an uncheer.
     */
    @Override
    public void cheerClicked(final EventEntity eventEntity, final boolean cheeredAlready) {
        boolean cheerFlag = false;
        if (!cheeredAlready) {
            VibrateUtil.vibrate(mContext, 60);
            mView.showCheerClickedView(false);
        } else {
            mView.showUnCheerClickedView(false);
        }
        // cheerFlag stays false, so the flag sent is simply the opposite of cheeredAlready:
        // tapping an already cheered event sends false.
        ManagerFactory.getSharedContext().getNetworkApiManager().eventCheer(eventEntity.eventId, (!cheeredAlready) ? true : cheerFlag, null, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                if (!cheeredAlready) {
                    ManagerFactory.getSharedContext().getDataManager().setCheered(eventEntity.eventId, 1);
                } else {
                    ManagerFactory.getSharedContext().getDataManager().setCheered(eventEntity.eventId, 0);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            // Each callback in this class parses the raw reply with MappenContextWrapper.readValue
            // into the class given as its type argument.
            @Override
            public SimpleStatusResponse parseResponse(String responseString) {
                return MappenContextWrapper.readValue(responseString, SimpleStatusResponse.class);
            }
        });
    }

    @Override
    public void unjoinClicked(final EventEntity event) {
        ManagerFactory.getSharedContext().getNetworkApiManager().eventUnJoin(event.eventId, null, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse data) {
                // Only a status of exactly "removed" switches the view; any other status leaves
                // the screen unchanged.
                if (data.status.equals("removed")) {
                    mView.showUnJoinedView();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public SimpleStatusResponse parseResponse(String responseString) {
                return MappenContextWrapper.readValue(responseString, SimpleStatusResponse.class);
            }
        });
    }

    @Override
    public void joinClicked(final EventEntity event) {
        Log.d("EventDetail", "joinClicked:" + event);
        ManagerFactory.getSharedContext().getNetworkApiManager().eventJoin(event.eventId, null, new JLResponseManagerListener<EventJointResponse>() {
            @Override
            public void onResponse(EventJointResponse data) {
                // Only a status of exactly "rsvp" shows the joined state, and the whole response
                // is handed to the view.
                if (data.status.equals("rsvp")) {
                    mView.showJoinedView(data);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public EventJointResponse parseResponse(String responseString) {
                return MappenContextWrapper.readValue(responseString, EventJointResponse.class);
            }
        });
    }

    /**
     * Rewrites a relative time phrase in the event text as a clock time, fills the share template
     * with that text and the event link, and opens the share chooser.
     */
    @Override
    public void shareClicked(EventEntity event) {
        String body = ManagerFactory.getSharedContext().getDataManager().getShare();
        String result = event.getEventNameWithTime();
        // The phrase is replaced with the current time formatted as " h:mm aa", including the
        // leading space, so 15:05 becomes " 3:05 PM" in the formatter's default time zone.
        if (result.contains(mContext.getString(R.string.happening_now))) {
            SimpleDateFormat sdf = new SimpleDateFormat(" h:mm aa");
            Date date = new Date(TimeUtil.getCurrentGMTTime());
            result = result.replace(mContext.getString(R.string.happening_now), sdf.format(date));
        } else if (result.contains(mContext.getString(R.string.begins))) {
            SimpleDateFormat sdf = new SimpleDateFormat(" h:mm aa");
            // String.split treats the phrase as a regular expression; array[0] holds the text
            // before it and array[1] the text after it.
            String[] array = result.split(mContext.getString(R.string.begins));
            // The text after the phrase must start with a space so that token 1 is the number: "
            // 15 min" splits into "", "15", "min". A non-numeric token makes Integer.parseInt
            // throw NumberFormatException.
            String[] arrayTime = array[1].split(" ");
            // the number after the "begins" text is in minutes
            Date date = new Date(TimeUtil.getCurrentGMTTime() + Integer.parseInt(arrayTime[1]) * 60000);
            // In that example 15 * 60000 = 900000 ms is added to the current time, and the result
            // is the text before the phrase plus that clock time; anything after the number is
            // dropped.
            result = array[0] + sdf.format(date);
        }
        // The template from getShare gets the rewritten text as its first format argument and the
        // event link as its second.
        body = String.format(body, result, event.getEventLink());
        Log.d("EventDetail", "shareLink:" + body);
        shareit(body);
    }

    /**
     * Sends the text as a text/plain ACTION_SEND intent with a fixed subject, through a chooser so
     * the user picks the app.
     */
    private void shareit(String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBodyText = body;
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share your event");
        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        mContext.startActivity(Intent.createChooser(intent, "Choose sharing application"));
    }

    @Override
    public void navigationClicked() {

    }

    @Override
    public void commentsClicked(EventEntity event, List<Comment> commentList) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 228);
            bundle.putSerializable("event", event);
            // The comments are copied into a new ArrayList because putParcelableArrayList takes an
            // ArrayList; commentList must not be null, because the copy constructor throws on
            // null.
            bundle.putParcelableArrayList("event_comments", new ArrayList<>(commentList));
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Sends the event id, member and blocked arrays, friends-only value and owner id under action
     * code 222; addFriendsClicked sends the same keys under 225.
     */
    @Override
    public void eventSettingClicked(String eventId, String[] userIds, String[] blocked, int friendsOnly, String ownerId) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 222);
            bundle.putString("event_id", eventId);
            bundle.putSerializable("user_ids", userIds);
            bundle.putSerializable("blocked_ids", blocked);
            bundle.putInt("friends_only", friendsOnly);
            bundle.putString("owner_user_id", ownerId);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void cancelExitClicked() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Sends the keys used by eventSettingClicked, plus a user array, the mode and a flag for the
     * add-more-friends option, under action code 229.
     */
    @Override
    public void whoIsGoingClicked(EventEntity event, EventDetailFragment.UsageMode mode) {

        boolean showAddMoreFriends;

        // The owner always gets the option. A participant gets it only when event.hidden is 0 and
        // the owner counts as a friend, so a participant with hidden set to 1 never sees it.
        if ((event.hidden == 0 && mode == EventDetailFragment.UsageMode.PARTICIPANT
                && isEventOwnerFriend(event))
                || mode == EventDetailFragment.UsageMode.OWNER)
            showAddMoreFriends = true;
        else
            showAddMoreFriends = false;

        Log.d("testhhe", "whoIsGoingClicked called ");
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 229);
            bundle.putBoolean("show_add_more_friends", showAddMoreFriends);
            bundle.putSerializable("user_ids", event.getUserIds());
            bundle.putSerializable("blocked_ids", event.getBlocked());
            bundle.putInt("friends_only", event.hidden);
            bundle.putString("event_id", event.eventId);
            bundle.putString("owner_user_id", event.ownerUserId);

            // The stored users win when the array has at least one entry; otherwise the event's
            // own users are sent.
            if (mUsers != null && mUsers.length > 0) {
                bundle.putSerializable("users", mUsers);
            } else {
                bundle.putSerializable("users", event.users);
            }

            bundle.putSerializable("mode", mode);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * True only when the event is non-null and its owner, looked up by owner id and event id,
     * exists with invitationReceived and isContact both equal to 1.
     */
    private boolean isEventOwnerFriend(EventEntity event) {

        if (event != null) {
            User user = ManagerFactory.getSharedContext().getUserManager().getUser(event.ownerUserId, event.eventId);

            if (user != null && user.invitationReceived == 1
                    && user.isContact == 1)
                return true;
        }

        return false;
    }

    public void setUpdateUsers(User[] users) {
        mUsers = users;
    }

    @Override
    public void changeAddress(EventEntity event) {
        Log.d("EventDetail", "changeAddress");
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 219);
            bundle.putSerializable("event", event);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Sends the user array exactly as passed in; unlike whoIsGoingClicked, it does not use the
     * stored list.
     */
    @Override
    public void openCheeredFragment(EventEntity event, User[] users) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 233);
            bundle.putSerializable("event", event);
            bundle.putSerializable("users", users);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void addFriendsClicked(String eventId, String[] userIds, String[] blocked, int friendsOnly, String ownerId) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 225);
            bundle.putString("event_id", eventId);
            bundle.putSerializable("user_ids", userIds);
            bundle.putSerializable("blocked_ids", blocked);
            bundle.putInt("friends_only", friendsOnly);
            bundle.putString("owner_user_id", ownerId);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * suggestGo and sponsorGo send the same event payload and differ only in action code, 234
     * versus 235.
     */
    @Override
    public void suggestGo(EventEntity event) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 234);
            bundle.putSerializable("event", event);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void sponsorGo(EventEntity event) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 14);
            bundle.putInt("action_code", 235);
            bundle.putSerializable("event", event);
            mListener.onFragmentInteraction(bundle);
        }
    }
}
