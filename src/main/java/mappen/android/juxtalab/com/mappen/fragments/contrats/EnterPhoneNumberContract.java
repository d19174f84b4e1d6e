/*
 * Defines the contract for entering a phone number. The Presenter takes a country code and a
 * number. The View toggles the send-PIN button, the progress indicator and the keyboard.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import com.hbb20.CountryCodePicker;
import com.ixsatro.android.commonlibrary.views.JLEditText;

public class EnterPhoneNumberContract {

    public interface View {

        void showSnackNotification(String message, boolean positiveAction);

        void enableSendPinButton();

        void disableSendPinButton();

        void showProgress();

        void dismissProgress();

        void showPhoneKeyboard();

    }

    public interface Presenter {
        void setCountryCode(String code);

        void sendPinClicked(String phoneNumber);

        void backClicked();

        /**
         * Hands the widget itself to the Presenter, not its text.
         */
        void handlePhoneEditText(JLEditText phoneEditText);

        void handleCountryPicker(CountryCodePicker countryCodePicker, JLEditText phoneNumber);
    }

}
