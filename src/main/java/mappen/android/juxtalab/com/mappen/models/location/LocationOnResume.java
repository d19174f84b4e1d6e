/*
 * Groups arrays of users, events, recent plan suggestions and suggested events with plan text,
 * phrases, an invite count, friend and sync-request id arrays, and a score kept as a String. It
 * has no constructor or methods, so every reference field is null until filled.
 */
package mappen.android.juxtalab.com.mappen.models.location;

import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.models.PlanPhrases;
import mappen.android.juxtalab.com.mappen.models.PlanSuggestion;
import mappen.android.juxtalab.com.mappen.models.event.Event;
import mappen.android.juxtalab.com.mappen.models.event.SuggestedEvents;

public class LocationOnResume {
	
	public User[] users;
	public Event[] events;
	public PlanSuggestion[] recent;
	public String planText;
	public PlanPhrases phrases;
	public int inviteCount;
	public SuggestedEvents[] suggestedEvents;
	public String[] friendIds;
	public String[] syncRequestUserIds;
	public String score;
}
