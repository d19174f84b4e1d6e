/*
 * Defines the contract for PIN entry. The Presenter validates or resends a PIN for a phone number.
 * The View shows messages, controls the resend and other buttons, the keyboard and the PIN field,
 * and can start over.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public interface ValidatePinFragmentContact {

    interface View {

        void showNotificationMessage(String message, boolean positiveAction);

        void enableResendButton();

        void startOver();

        void showKeyBoard();

        void hideKeyBoard();

        void showResentNotification();

        void disableButton();

        void clearPin();
    }

    interface Presenter {
        /**
         * isExistingUser separates signing in to an account that exists from a new sign-up.
         */
        void validatePin(String pin, String phoneNumber, boolean isExistingUser);

        void resendClicked(String phoneNumber);

        void backClicked();
    }

}
