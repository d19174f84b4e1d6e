// Stands in for the CountryCodePicker library (com.hbb20:ccp), whose served 2.7.3 is built on androidx
// and lacks changeLanguage: a text view showing the selected country, "(US) +1", starting at US; a tap
// lists the countries libphonenumber knows, named in the picker's language.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeMap;

public class CountryCodePicker extends TextView {

    private String selectedNameCode = "US";
    private Locale language = Locale.ENGLISH;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelected();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountries();
            }
        });
    }

    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.onCountryChangeListener = onCountryChangeListener;
    }

    public void changeLanguage(Language language) {
        this.language = new Locale(language.code);
    }

    private void showSelected() {
        setText("(" + selectedNameCode + ") +" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(selectedNameCode));
    }

    private void showCountries() {
        TreeMap<String, String> countries = new TreeMap<>();
        for (String nameCode : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.put(new Locale("", nameCode).getDisplayCountry(language) + " (" + nameCode + ") +"
                    + PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode), nameCode);
        }
        final String[] nameCodes = countries.values().toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setItems(countries.keySet().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedNameCode = nameCodes[which];
                        showSelected();
                        if (onCountryChangeListener != null) {
                            onCountryChangeListener.onCountrySelected();
                        }
                    }
                })
                .show();
    }

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    public enum Language {
        ENGLISH("en"), PORTUGUESE("pt");

        private final String code;

        Language(String code) {
            this.code = code;
        }
    }
}
