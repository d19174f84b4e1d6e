/*
 * Declares an empty View and a Presenter with two argumentless actions.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class EditProfileFragmentContract {

    public interface View {

    }

    public interface Presenter {
        void changePhoto();

        void refreshDrawer();
    }

}
