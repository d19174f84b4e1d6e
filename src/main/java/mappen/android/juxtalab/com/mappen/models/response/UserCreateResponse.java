/*
 * Status response after account creation, carrying the new user, their token, plan phrases and
 * recent plan suggestions, which are also fields of the login reply.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.PlanPhrases;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.models.Token;

public class UserCreateResponse extends SimpleStatusResponse {

    public User user;
    public Token token;
    public PlanPhrases phrases;
    public PlanSuggestion[] recent;
}
