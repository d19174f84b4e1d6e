/*
 * Declares a View that shows a context menu and a Presenter for plan setting actions that also
 * returns EventUpdateData.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import mappen.android.juxtalab.com.mappen.models.EventUpdateData;

public interface PlanSettingsFragmentContract {

    interface View {
        void showContextMenu();
    }

    interface Presenter {

        void addMorePeopleClicked();

        void friendsOfFriendsJoinChecked();

        void friendsOfFriendsJoinUnChecked();

        void hidePlanClicked();

        void cancelPlanClicked();

        /**
         * Kept as a separate argumentless method from cancelPlanClicked.
         */
        void cancelPlan();

        EventUpdateData getUpdateData();
    }

}
