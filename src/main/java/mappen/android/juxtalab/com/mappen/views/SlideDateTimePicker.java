package mappen.android.juxtalab.com.mappen.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Picks a date, then a time, and hands the result to the SlideDateTimeListener. Themes: 1 dark,
 * anything else light.
 */
public class SlideDateTimePicker {

    public static final int HOLO_DARK = 1;

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private int mTheme;

    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.mPicker = this;
        fragment.show(mFragmentManager, "slide_date_time_picker");
    }

    public static class Builder {

        private SlideDateTimePicker mPicker = new SlideDateTimePicker();

        public Builder(FragmentManager fragmentManager) {
            mPicker.mFragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mPicker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            mPicker.mInitialDate = initialDate;
            return this;
        }

        public Builder setTheme(int theme) {
            mPicker.mTheme = theme;
            return this;
        }

        public SlideDateTimePicker build() {
            return mPicker;
        }
    }

    public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        private SlideDateTimePicker mPicker;
        private Calendar mCalendar = Calendar.getInstance();

        private int getDialogTheme() {
            return mPicker.mTheme == HOLO_DARK ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mCalendar.setTime(mPicker.mInitialDate);
            return new DatePickerDialog(getActivity(), getDialogTheme(), this,
                    mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mCalendar.set(year, month, dayOfMonth);
            new TimePickerDialog(getActivity(), getDialogTheme(), this,
                    mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mPicker.mListener.onDateTimeSet(new GregorianCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute).getTime());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Rebuilt by the FragmentManager after the activity was recreated, without its picker.
            if (mPicker == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mPicker.mListener.onDateTimeCancel();
        }
    }
}
