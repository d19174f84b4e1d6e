/*
 * Formats timestamps for chat lists and message details, reformats date strings and counts hours
 * until an expiry. The chat-list formatter accepts seconds or milliseconds and picks time of day,
 * weekday or full date from how long ago the moment was. Formatter instances are static and shared
 * by all callers.
 */
package com.ixsatro.android.commonlibrary.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * 518,400,000 ms, small enough that the int arithmetic does not overflow.
     */
    private static final long SIX_DAYS_IN_MILLI_SECONDS = 6 * 24 * 60 * 60 * 1000;
    /**
     * No locale given, so the AM/PM marker follows the device's default locale.
     */
    private final static DateFormat CHAT_TIME_FORMAT = new SimpleDateFormat("h:mm a");
    private static final DateFormat CHAT_DATE_FORMAT = new SimpleDateFormat("MM/dd/yy", Locale.US);

    public static String getFormattedChatTime(long rawTimestamp) {
        long timestamp = rawTimestamp;
        // values of up to 12 digits are taken as seconds
        if (String.valueOf(timestamp).length() <= 12)
            timestamp = rawTimestamp * 1000;
        long diff = System.currentTimeMillis() - timestamp;
        String displayText;
        // Timestamps at or after now show the current time of day, not the timestamp.
        if (diff <= 0) {
            displayText = CHAT_TIME_FORMAT.format(new Date());
        } else if (isDateToday(timestamp)) {
            displayText = CHAT_TIME_FORMAT.format(new Date(timestamp));
        } else if (isDateThisWeek(timestamp)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            displayText = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            displayText = CHAT_DATE_FORMAT.format(cal.getTime());
        }
        return displayText;
    }

    /**
     * Compares against today's local midnight with the millisecond field left at its current
     * value. The comparison is strict, and any future time also counts as today.
     */
    public static boolean isDateToday(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date getDate = calendar.getTime();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startDate = calendar.getTime();

        return getDate.compareTo(startDate) > 0;
    }

    /**
     * Elapsed time, not a calendar week: anything up to 6 × 24 hours back qualifies, and future
     * times also pass because the difference is negative.
     */
    public static boolean isDateThisWeek(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Calendar todayCalendar = Calendar.getInstance();

        long diff = todayCalendar.getTimeInMillis() - calendar.getTimeInMillis();

        return diff <= SIX_DAYS_IN_MILLI_SECONDS;
    }

    public static String getMessageDetailsTime(long timestamp) {
        // Lowercases the marker, so "3:05 PM" becomes "3:05 pm".
        String displayText = CHAT_TIME_FORMAT.format(new Date(timestamp));
        if (displayText.startsWith("0")) {
            displayText = displayText.substring(1);
        }
        return displayText.toLowerCase();
    }

    /**
     * Builds "weekday, month day+suffix, year" in US English, e.g. day 22 gives "22nd".
     */
    public static String getMessageDetailsDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + ", "
                + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " "
                + cal.get(Calendar.DAY_OF_MONTH)
                + getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH)) + ", " + cal.get(Calendar.YEAR);
    }

    /**
     * 11 to 13 are special-cased before the last-digit switch, so 12 gives "th" while 22 gives
     * "nd" and 23 gives "rd".
     */
    private static String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Epoch milliseconds do not depend on the calendar's time zone, so this equals the current
     * system time.
     */
    public static long getCurrentGMTTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return c.getTime().getTime();
    }

    /**
     * Only 1 to 9 get a leading zero: 0 stays "0", and negatives are unchanged.
     */
    public static String padSingleDigit(int i) {
        String s = "";
        if (i > 0 && i < 10) {
            s = "0" + i;
        } else {
            s = String.valueOf(i);
        }
        return s;
    }

    /**
     * Null, empty or non-numeric input yields 0.
     */
    public static long getLongTime(String lastSync) {
        long time = 0;
        if (!TextUtils.isEmpty(lastSync)) {
            try {
                time = Long.valueOf(lastSync);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Expects yyyy-MM-dd; if parsing fails, the initial new Date() is kept and today's date is
     * formatted instead.
     */
    public static String getDateInMMDDYYYY(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
        java.util.Date _date = new java.util.Date();
        try {
            _date = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf2.format(_date);
    }

    /**
     * Formats as full English month, two-digit day and year; the first letter is forced to
     * uppercase, and a parse failure also falls back to today.
     */
    public static String getDataInProfileMMDDYYYY(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        java.util.Date _date = new java.util.Date();
        try {
            _date = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf2.format(_date).substring(0, 1).toUpperCase() + sdf2.format(_date).substring(1);
    }

    /**
     * Empty input returns "" before any parsing; otherwise MM-dd becomes the full English month
     * and day.
     */
    public static String getDateInProfileActivityMMDD(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
        java.util.Date _date = new java.util.Date();
        try {
            _date = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf2.format(_date).substring(0, 1).toUpperCase() + sdf2.format(_date).substring(1);
    }

    // hours left until the given expiration time in seconds, rounded
    public static int getExpiration(long expiration) {
        // The current time is divided into whole seconds before subtracting. Example: 5400 s ahead
        // gives 1.5 + 0.5 = 2.0, so 2. The cast truncates toward zero, so -1.2 hours gives -0.7
        // and becomes 0.
        return (int) ((expiration - TimeUtil.getCurrentGMTTime() / 1000) / 60.0 /
                60.0 + 0.5);
    }
}
