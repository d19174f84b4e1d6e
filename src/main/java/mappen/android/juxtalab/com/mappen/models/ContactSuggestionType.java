/*
 * Contract for list items that report which kind of contact suggestion they are, using one of
 * three int codes.
 */
package mappen.android.juxtalab.com.mappen.models;

public interface ContactSuggestionType {
    int SUGGESTION_TYPE_NOT_SUGGESTION = 0;
    int SUGGESTION_TYPE_JOTT_USER = 1;
    int SUGGESTION_TYPE_DEVICE_CONTACT = 2;
    int getSuggestionType();
}
