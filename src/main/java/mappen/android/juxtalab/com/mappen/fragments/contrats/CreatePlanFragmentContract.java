/*
 * Pairs the View and Presenter for a plan creation screen. Contact selection works through check
 * and uncheck calls that carry a contact and its position. The View adds or removes that name in a
 * flow layout and can enable the submit button.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.CreatePlanFragment;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public interface CreatePlanFragmentContract {

    interface View {
        void updateAdapter(List<PossibleContact> possibleContacts);

        void addNameToFlowLayout(PossibleContact contact, int position);

        void removeNameFromFlowLayout(PossibleContact contact, int position);

        void enableSubmitButton();
    }

    interface Presenter {
        void cancelClicked();

        void searchClicked();

        void settingClicked();

        void initContacts();

        void checkUser(PossibleContact contact, int position);

        void unCheckUser(PossibleContact contact, int position);

        /**
         * Carries both the new plan's fields and a CreatePlanFragment.Mode with an EventEntity, so
         * a single method takes whichever mode the fragment is in.
         */
        void submit(String[] checkedUserIds, String[] unCheckedUserIds, boolean privateEvent,
                    String name, PlaceMark placeMark, long dateTime, CreatePlanFragment.Mode mode, EventEntity theEvent);

        void changeAddress();

    }

}
