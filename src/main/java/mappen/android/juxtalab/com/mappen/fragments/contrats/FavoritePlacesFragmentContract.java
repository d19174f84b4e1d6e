/*
 * A View has one show method for each of four address slots, and a Presenter edits an item chosen
 * by int id.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public interface FavoritePlacesFragmentContract {

    interface View {
        void showHome(String address);

        void showWork(String address);

        void showSchool(String address);

        void showGym(String address);
    }

    interface Presenter {

        void editItemClicked(int itemId);

    }

}
