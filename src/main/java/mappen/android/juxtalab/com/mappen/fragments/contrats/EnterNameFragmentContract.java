/*
 * Declares a Presenter taking the entered name and a back action, and a View that shows a message.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public interface EnterNameFragmentContract {

    interface View {
        void showNotificationMessage(String message, boolean positiveAction);
    }

    interface Presenter {
        void finishButtonClicked(String name);

        void backClicked();
    }

}
