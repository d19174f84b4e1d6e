package mappen.android.juxtalab.com.mappen.fragments.contrats;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;

/**
 * Pairs the view and presenter for the list of who is going.
 */
public interface WhoIsGoingFragmentContract {

    interface View {

        /**
         * adapterPosition is the row to remove.
         */
        void removeItem(String userId, int adapterPosition);
    }

    interface Presenter {
        /**
         * position is the user's row in the list.
         */
        void removeAndHideFromUser(User user, int position);

        void removeUser(User user, final int position);

        void addFriend(User user);

        void addMorePeopleClicked();

        /**
         * Returns the changes to the guest list for the calling screen.
         */
        EventUpdateData getEventUpdateData();
    }

}
