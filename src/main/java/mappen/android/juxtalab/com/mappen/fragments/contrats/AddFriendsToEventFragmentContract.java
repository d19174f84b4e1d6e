/*
 * Pairs the View and Presenter for picking contacts to add to an event. Presenter check and
 * uncheck calls carry a contact and its list position. The View's addNameToFlowLayout and
 * removeNameFromFlowLayout take the same contact and position pair.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import android.location.Geocoder;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.models.EventUpdateData;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class AddFriendsToEventFragmentContract {

    public interface View {
        void updateAdapter(List<PossibleContact> possibleContacts);

        void addNameToFlowLayout(PossibleContact contact, int position);

        void removeNameFromFlowLayout(PossibleContact contact, int position);

        void showHidePlanFrom();
    }

    public interface Presenter {

        void initContacts();

        void checkUser(PossibleContact contact, int position);

        void unCheckUser(PossibleContact contact, int position);

        void friendsfriendsCanJoin(boolean value);

        void submit(String[] checkedUserIds, String[] uncheckedUserIds, boolean canFriendsJoin, String title,
                    PlaceMark place, Geocoder geocoder);

        void hidePlanFromClicked();

        void remindClicked(final PossibleContact possibleContact);

        void setEventId(String eventId);

        EventUpdateData getUpdateData();

        /**
         * Takes the same id arrays and join flag as submit, but no title, place or Geocoder.
         */
        void update(String[] checkedUserIds, String[] uncheckedUserIds, boolean canFriendsJoin);
    }

}
