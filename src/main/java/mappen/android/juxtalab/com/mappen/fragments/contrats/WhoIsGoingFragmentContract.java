package mappen.android.juxtalab.com.mappen.fragments.contrats;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;

/**
 * Pairs the view and presenter for the list of who is going.
 */
public interface WhoIsGoingFragmentContract {

    interface View {

        /**
         * Despite its name, position is a String; adapterPosition is the row to remove.
         */
        void removeItem(String position, int adapterPosition);
    }

    interface Presenter {
        /**
         * removeByType is an int code for how the user is removed.
         */
        void removeAndHideFromUser(User user, int removeByType);

        void removeUser(User user, final int removeByType);

        void addFriend(User user);

        void addMorePeopleClicked();

        /**
         * Returns the changes to the guest list for the calling screen.
         */
        EventUpdateData getEventUpdateData();
    }

}
