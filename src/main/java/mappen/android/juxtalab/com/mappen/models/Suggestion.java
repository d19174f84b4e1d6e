/*
 * Contact suggestion for an app user, copied from a User. getSuggestionType always returns
 * SUGGESTION_TYPE_JOTT_USER, which is 1.
 */
package mappen.android.juxtalab.com.mappen.models;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class Suggestion implements ContactSuggestionType{
    public String name;
    public int confirmed;
    public String profile;
    public String userId;
    public String text;

    public Suggestion() {
    }

    /**
     * Copies the id, name, profile image URL and confirmed status; the profile comes from
     * getProfileImageUrl, not from a stored field.
     */
    public Suggestion(User user) {
        this.userId = user.userId;
        this.name = user.name;
        this.profile = user.getProfileImageUrl();
        this.confirmed = user.confirmed;
    }

    /**
     * Makes the same copy as the one-argument form and also keeps the extra text.
     */
    public Suggestion(User user, String text) {
        this.userId = user.userId;
        this.name = user.name;
        this.profile = user.getProfileImageUrl();
        this.confirmed = user.confirmed;
        this.text = text;
    }

    @Override
    public int getSuggestionType() {
        return SUGGESTION_TYPE_JOTT_USER;
    }
}
