/*
 * Pairs the View and Presenter for an event detail screen. Presenter methods mostly take the
 * EventEntity the user acts on. The View answers with paired states: enableCheer and disableCheer,
 * joined and unjoined, cheered and uncheered.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.fragments.EventDetailFragment;
import mappen.android.juxtalab.com.mappen.models.Comment;
import mappen.android.juxtalab.com.mappen.models.response.EventJointResponse;

public class EventDetailFragmentContract {

    public interface View {
        void disableCheer();

        void enableCheer();

        void showCommentsMenu();

        void showSettingOptions();

        /**
         * Takes an EventJointResponse, while showUnJoinedView takes nothing.
         */
        void showJoinedView(EventJointResponse eventJointResponse);

        void showUnJoinedView();

        void showCommentsView();

        /**
         * fromUpdate tells a change that came from an update apart from the user's own tap.
         */
        void showCheerClickedView(boolean fromUpdate);

        /**
         * Takes the same fromUpdate flag as showCheerClickedView.
         */
        void showUnCheerClickedView(boolean fromUpdate);

        void showOwnerCheerView();

        void showSoftwareKeyboard(android.view.View commentLayout);
    }

    public interface Presenter {
        /**
         * friendsOnly is a plain int code that the receiver must read; ownerId is passed through
         * as given.
         */
        void eventSettingClicked(String eventId, String[] userIds, String[] blocked, int friendsOnly, String ownerId);

        void shareClicked(final EventEntity event);

        void navigationClicked();

        /**
         * isCheered travels with the event, so the Presenter gets the cheer state in the same
         * call.
         */
        void cheerClicked(EventEntity event, boolean isCheered);

        void joinClicked(EventEntity event);

        void unjoinClicked(EventEntity event);

        void cancelExitClicked();

        void suggestGo(EventEntity event);

        void sponsorGo(EventEntity event);

        void changeAddress(EventEntity event);

        void commentsClicked(EventEntity event, List<Comment> comments);

        /**
         * The EventDetailFragment.UsageMode value is passed along with the event.
         */
        void whoIsGoingClicked(EventEntity event, EventDetailFragment.UsageMode mode);

        /**
         * Takes the same five arguments, in the same order, as eventSettingClicked, including the
         * int friendsOnly code.
         */
        void addFriendsClicked(String eventId, String[] userIds, String[] blocked,
                               int friendsOnly, String ownerId);

        /**
         * Takes the users as an array, where commentsClicked takes a List.
         */
        void openCheeredFragment(EventEntity event, User[] users);
    }

}
