/*
 * A Presenter offers four argumentless setting actions, and a View shows logout, feedback and
 * deactivate-account items.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class SettingFragmentContract {

    public interface View {
        void showLogout();

        void showFeedback();

        void showDeactivateAccount();
    }

    public interface Presenter {
        void logoutClicked();

        void feedbackClicked();

        void deactivateAccountClicked();

        void linkInstagramClicked();
    }

}
