/*
 * Suggestions reply with a list, a last suggest time, a status and a total, along with a
 * multi-line toString.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.models.Suggestion;

public class SuggestionsResponse {

    public ArrayList<Suggestion> suggestions;
    public String lastSuggestTime;
    public String status;
    public int total;

    /**
     * The list starts empty so that code reading it before any parse does not get null. The total
     * starts at -1 until a value is assigned.
     */
    public SuggestionsResponse() {
        suggestions = new ArrayList<>();
        total = -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nstatus:")
                .append(status)
                .append("\n")
                .append("lastSuggestTime:")
                .append(lastSuggestTime)
                .append("\n")
                .append("total:")
                .append(total)
                .append("\nsuggests:")
                .append(suggestions.toString());
        return sb.toString();
    }
}
