/*
 * Login reply holding the token and user, plan phrases, recent suggestions, events, friend and
 * sync-request ids, other users and an invite count. It has no status field. Because it is
 * Serializable, any non-null field must hold a Serializable object when it is written.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.PlanPhrases;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.models.Token;
import mappen.android.juxtalab.com.mappen.models.event.Event;

public class LoginResponse implements Serializable{

    public Token token;
    public User user;
    public PlanPhrases phrases;
    public PlanSuggestion[] recent;
    public Event[] events;
    public String planText;
    public String[] friendIds;
    public User[] users;
    public String[] syncRequestUserIds;
    public int inviteCount;

}
