/*
 * The Presenter takes check changes for one user or for all friends, and the View checks or
 * unchecks one user id or all users.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class HidePlanFragmentContract {

    public interface View {
        void checkUser(String userId);

        void unCheckUser(String userId);

        void checkAllUsers();

        void unCheckAllUsers();
    }

    public interface Presenter {
        void friendsCheck(boolean isChecked);

        void userCheck(boolean isChecked, String userId);
    }

}
