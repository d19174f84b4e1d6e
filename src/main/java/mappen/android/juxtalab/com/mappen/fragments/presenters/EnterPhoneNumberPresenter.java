/*
 * Drives the phone-number entry screen. It keeps the chosen country code, watches the phone field
 * to format the number as it is typed, and enables Send PIN only once the number is complete. On
 * Send PIN it checks the number with the server, and any success sends holder 1 and action 21 with
 * the phone and a flag saying whether the number belongs to an existing user. The country picker
 * listener clears the field and, for the two countries handled, switches language and maximum
 * length. setCountryCode must run before any text change, because the watcher reads mCountryCode.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EnterPhoneNumberContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.models.response.SimpleStatusResponse;
import mappen.android.juxtalab.com.mappen.util.ValidationUtil;

public class EnterPhoneNumberPresenter implements EnterPhoneNumberContract.Presenter {

    private PhoneNumberUtil mPhoneUtil;
    /**
     * True only when the text length matches the full length for the country: 14 for US, 15 for
     * BR, and any non-empty text for other countries.
     */
    private boolean mPhoneFilled = false;
    private String mCountryCode;
    private Context mContext;
    private FragmentInteractionListener mListener;
    private EnterPhoneNumberContract.View mView;

    public EnterPhoneNumberPresenter(EnterPhoneNumberContract.View view, FragmentInteractionListener listener, Context context) {
        this.mListener = listener;
        this.mView = view;
        this.mPhoneUtil = PhoneNumberUtil.getInstance();
        this.mContext = context;
    }
    @Override
    public void backClicked() {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 1);
            bundle.putInt("action_code", 20);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void sendPinClicked(final String phoneNumber) {
        // A number that fails ValidationUtil returns here with no progress shown and no message.
        if (!ValidationUtil.isValid(ValidationUtil.Type.PHONE, phoneNumber)) {
            return;
        }
        mView.showProgress();
        ManagerFactory.getSharedContext().getNetworkApiManager().phoneCheck(null, phoneNumber, new JLResponseManagerListener<SimpleStatusResponse>() {
            @Override
            public void onResponse(SimpleStatusResponse success) {
                mView.dismissProgress();
                // Any status other than "user", including an empty one, is treated as a new number
                // and passes false.
                if (success.status.equals("user")) {
                    submitPhone(phoneNumber, true);
                } else {
                    submitPhone(phoneNumber, false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismissProgress();
                mView.showPhoneKeyboard();
                // Without a networkResponse no message is shown at all; the progress is still
                // dismissed and the keyboard reopened.
                if(error != null && error.networkResponse != null) {
                    // For code 421 with a body, the server text is swapped for a local string when
                    // it contains the matching resource text. Only the phone_not_valid check
                    // lowercases the message first, and any other 421 text is shown unchanged.
                    if (error.networkResponse.statusCode == 421 && error.networkResponse.data != null) {
                        if (error.message.toLowerCase().contains(mContext.getString(R.string.phone_not_valid))) {
                            error.message = mContext.getString(R.string.phone_not_valid);
                        } else if (error.message.contains(mContext.getString(R.string.already_have_an_account))) {
                            error.message = mContext.getString(R.string.error_phone_number_taken);
                        }
                        mView.showSnackNotification(error.message, false);
                    } else if (error.message.contains(mContext.getString(R.string.can_not_connect_internet))) {
                        mView.showSnackNotification(error.message, false);
                    } else {
                        mView.showSnackNotification(mContext.getString(R.string.generic_error_msg), false);
                    }
                }
            }

            @Override
            public SimpleStatusResponse parseResponse(String response) {
                Log.d("sendPinClicked", "responseString:" + response);
                return MappenContextWrapper.readValue(response, SimpleStatusResponse.class);
            }
        });
    }

    private void submitPhone(String phoneNumber, boolean isUser) {
        if(mListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("fragment_holder", 1);
            bundle.putInt("action_code", 21);
            bundle.putString("phone", phoneNumber);
            bundle.putBoolean("user", isUser);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void handleCountryPicker(final CountryCodePicker countryCodePicker, final JLEditText phoneEditTex) {
        // Each country change clears the field. That empty text goes through the text watcher, so
        // for US or BR the Send PIN button is disabled again.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (phoneEditTex == null || countryCodePicker == null) {
                    return;
                }
                String countryCode = countryCodePicker.getSelectedCountryNameCode();
                setCountryCode(countryCode);
                phoneEditTex.setText("");
                // Countries other than BR and US keep whatever length filter and picker language
                // were set before.
                if (countryCode.equals(mContext.getString(R.string.BR))) {
                    countryCodePicker.changeLanguage(CountryCodePicker.Language.PORTUGUESE);
                    phoneEditTex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else if (countryCode.equals(mContext.getString(R.string.US))) {
                    countryCodePicker.changeLanguage(CountryCodePicker.Language.ENGLISH);
                    phoneEditTex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                }
                mView.showPhoneKeyboard();

            }
        });
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
        // The code is also stored through the data manager, not only kept in mCountryCode.
        ManagerFactory.getSharedContext().getDataManager().setCountryCode(mCountryCode);
    }

    @Override
    public void handlePhoneEditText(final JLEditText phoneEditText) {
        // Both steps run in onTextChanged. The setText in handlePhoneFormat fires this watcher
        // again, and the loop stops once the formatted text equals the field's text.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handlePhoneFilled(s);
                handlePhoneFormat(s, start, count, phoneEditText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Example: with US selected, "(555) 123-456" is 13 characters and leaves the button disabled;
     * one more digit makes it 14 and enables it.
     */
    private void handlePhoneFilled(CharSequence s) {
        if (mCountryCode.equals(mContext.getString(R.string.US))) {
            mPhoneFilled = s.length() == 14;
        } else if (mCountryCode.equals(mContext.getString(R.string.BR))) {
            mPhoneFilled = s.length() == 15;
        } else {
            mPhoneFilled = s.length() > 0;
        }
        handleSendPinButton();
    }

    private void handleSendPinButton() {
        if (mPhoneFilled) {
            mView.enableSendPinButton();
        } else {
            mView.disableSendPinButton();
        }
    }

    /**
     * If parsing fails, the text is left as it is. When the formatted text differs, the field is
     * replaced and the cursor is moved to the end, so an edit in the middle also jumps to the end.
     */
    private void handlePhoneFormat(CharSequence s, int start, int count, EditText phoneEditText) {
        String numberStr = s.toString();
        try {
            Phonenumber.PhoneNumber numberProto = mPhoneUtil.parse(numberStr, mCountryCode);
            String formattedString;
            if (s.length() == 15 && mCountryCode.equals(mContext.getString(R.string.BR))) {
                formattedString = getBrazilString(s);
            } else {
                formattedString = mPhoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
            if (!formattedString.equals(numberStr)) {
                // Typing the fifteenth character of a BR number (start 14, count 1) always applies
                // the Brazil layout rather than the national format.
                if (mCountryCode.equals(mContext.getString(R.string.BR)) && count == 1 && start == 14) {
                    formattedString = getBrazilString(s);
                }
                phoneEditText.setText(formattedString);
                phoneEditText.setSelection(phoneEditText.getText().length());
            }
        } catch (NumberParseException e) {
        }
    }

    /**
     * Parses the input minus its last character and formats it nationally. It keeps the first 9
     * characters, skips index 9, appends the character at index 10 and a hyphen, then adds the
     * input's last four characters. If parsing fails, the input is returned unchanged, because sb
     * still holds it.
     */
    private String getBrazilString(CharSequence s) {
        String result = "";
        StringBuilder sb = new StringBuilder(s);
        try {
            Phonenumber.PhoneNumber numberProto = mPhoneUtil.parse(s.toString().substring(0, s.length() - 1), mCountryCode);
            String formattedString = mPhoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            sb = new StringBuilder(formattedString.substring(0, 9));
            sb.append(formattedString.charAt(10));
            sb.append('-');
            sb.append(s.toString().substring(s.length() - 4, s.length()));
            result = sb.toString();
        } catch (NumberParseException e) {
            result = sb.toString();
        }
        return result;
    }
}
