/*
 * Nests a View and a Presenter interface: the Presenter takes a searched name or a User, and the
 * View shows one of three outcomes.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class AddByUserNameContract {

    public interface View {
        void showNoResultView();

        void showResultView(User user);

        void showSelfView();
    }

    public interface Presenter {
        void searchClicked(String userName);

        void addClicked(User user);

        void imageClicked();
    }

}
