/*
 * Declares an empty View and a Presenter with one back action.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class EventLocationFragmentContract {

    public interface View {

    }

    public interface Presenter {
        void backIconClicked();
    }

}
