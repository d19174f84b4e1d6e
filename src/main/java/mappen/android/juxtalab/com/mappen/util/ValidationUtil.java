package mappen.android.juxtalab.com.mappen.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Field checks for sign-up and contact import; the status methods return null when the input
 * passes and a message otherwise.
 */
public class ValidationUtil {
    public static final String BLOCKED = "blocked";
    public static final String SPAM = "spam";
    public static final String UNKOWN = "unkown";
    public static final String JUNKCALLS = "junkcalls";
    public static final String WHOSCALL = "whoscall";
    public static final String FRAUD = "fraud";
    public static final String TELLOWS = "tellows";
    public static final String UNDER_MANAGED = "under managed";
    public static final String MEAPP = "meapp";
    public static final String SCAM = "scam";
    public static final String HKJUNKCALL = "hkjunkcall";
    public static final String BLACKLIST = "blacklist";
    public static final String BUGANIZER = "buganizer";
    /**
     * Compared with contains(), so any address whose text includes one of these domains is
     * refused.
     */
    public static final String CRAIGSLIST_EMAIL = "craigslist.com";
    public static final String FACEBOOK_EMAIL = "facebook.com";
    public static final String LINKEDIN_EMAIL = "linkedin.com";

    /**
     * Rejects the whole inserted text if any character is not a letter, space or hyphen; returning
     * null keeps the input unchanged.
     */
    public static InputFilter fullNameFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String startString;

            for (int j = start; j < end; j++) {
                startString = Character.toString(source.charAt(j));
                if (!Character.isLetter(source.charAt(j)) && !startString.equals(" ") && !startString.equals("-")) {
                    return "";
                }
            }
            return null;
        }
    };


    /**
     * Types without a case here, such as EMAIL, yield null, which reads the same as passing.
     */
    public static String getValidationStatus(Type type, String str) {
        String status = null;

        switch (type) {
            case PHONE:
                status = getPhoneValidationStatus(str);
                break;
            case USER_NAME:
                status = getUserNameValidationStatus(str);
                break;
            case FULL_NAME:
                status = getFullNameValidationStatus(str);
                break;
            case PASSWORD:
                status = getPasswordValidationStatus(str);
                break;
        }

        return status;
    }

    /**
     * USER_NAME, FULL_NAME and PASSWORD always give false here; use getValidationStatus for those.
     */
    public static boolean isValid(Type type, String str) {
        boolean status = false;

        switch (type) {
            case PHONE:
                status = isPhoneValid(str);
                break;
            case EMAIL:
                status = isEmailValid(str);
                break;
            case USER_NAME:
            case FULL_NAME:
            case PASSWORD:
                break;
            case ACCEPT_EMAIL:
                status = isAcceptedEmail(str);
                break;
            case ACCEPT_PHONE:
                status = isAcceptedPhone(str);
                break;
            default:
                status = true;
        }

        return status;
    }

    public static boolean isAcceptedPhone(String phoneNumber) {
        if (isPhoneValid(phoneNumber)) {
            // A leading country code 1 is dropped so 1-800 numbers are caught; the prefix test
            // runs on the raw string, so formatting like "(800)" slips past.
            if (phoneNumber.startsWith("1")) phoneNumber = phoneNumber.substring(1);
            return !(phoneNumber.startsWith("800") || phoneNumber.startsWith("877") || phoneNumber.startsWith("888"));
        }
        return false;
    }

    public static boolean isAcceptedName(String name) {
        // Substring matches, so a name such as "Scammell" is also refused.
        name = name.toLowerCase();
        return !(name.contains(BLOCKED) || name.contains(SPAM) || name.contains(UNKOWN) || name.contains(JUNKCALLS) ||
                name.contains(WHOSCALL) || name.contains(FRAUD) || name.contains(TELLOWS) ||
                name.contains(UNDER_MANAGED) || name.contains(MEAPP) || name.contains(SCAM) ||
                name.contains(HKJUNKCALL) || name.contains(BLACKLIST) || name.contains(BUGANIZER));
    }

    public static boolean isAcceptedEmail(String email) {
        email = email.toLowerCase();
        return isEmailValid(email) && !(email.contains(FACEBOOK_EMAIL) || email.contains(LINKEDIN_EMAIL) || email.contains(CRAIGSLIST_EMAIL));
    }


    public static String getPhoneValidationStatus(String phoneNumber) {
        return null;
    }


    public static String getUserNameValidationStatus(String userName) {
        String status = null;
        if (userName.length() < 4) {
            status = "Username must be at least 4 characters.";
        }
        return status;
    }


    public static String getFullNameValidationStatus(String fullName) {
        String status = null;
        // Splitting on single spaces means "Ann" fails, while "Ann  " with trailing spaces also
        // yields one part, since split drops trailing empties.
        String[] splited = fullName.split(" ");

        if (splited.length < 2) {
            status = "You must include your first and last name.";
        } else if (getCharCount('-', fullName) > 1) {
            status = "Only one '-' allowed.";
        }
        return status;
    }

    public static String getPasswordValidationStatus(String password) {
        String status = null;

        // Seven characters pass this length check, despite the message wording.
        if (password.length() < 7) {
            status = "Password length needs to be greater than 7.";
        } else if (!hasEnoughDiversity(password)) {
            status = "Password is not valid. Use at least 1 letter and 1 number or symbol.";
        }


        return status;
    }

    public static boolean isPhoneValid(String phoneNO) {
        boolean status = false;
        // Only digits count, so "(555) 123-4567" has 10 and passes; there is no upper limit.
        if (getOnlyNumerics(phoneNO).length() >= 10) status = true;
        return status;
    }

    public static String getOnlyNumerics(String phoneNO) {
        return phoneNO.replaceAll("\\D+", "");
    }


    public static boolean isEmailValid(String email) {
        boolean status = false;

        if (email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            status = true;
        }

        return status;
    }

    private static int getCharCount(char ch, String word) {
        int charCount = 0;

        for (int i = 0; i < word.length(); i++) {
            if (word.charAt(i) == ch) {
                charCount++;
            }
        }

        return charCount;
    }

    /**
     * Counts three classes (digit, ASCII letter, anything else) and needs two; non-ASCII letters
     * count as symbols.
     */
    public static boolean hasEnoughDiversity(String pswd) {
        int diversity = 0;

        if (pswd.matches(".*\\d+.*")) {
            diversity = ++diversity;
        }

        if (pswd.matches(".*[a-zA-Z]+.*")) {
            diversity = ++diversity;

        }
        Pattern p = Pattern.compile("[^a-zA-Z0-9]");
        if (p.matcher(pswd).find()) {
            diversity = ++diversity;

        }
        return (diversity >= 2);
    }

    public enum Type {
        PHONE, EMAIL, USER_NAME, FULL_NAME, PASSWORD, ACCEPT_EMAIL, ACCEPT_PHONE
    }

}
