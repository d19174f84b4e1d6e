/*
 * Two arrays of plan suggestions, one recent and one popular.
 */
package mappen.android.juxtalab.com.mappen.models;

public class PlanSuggestions {
    public PlanSuggestion[] recent;
    public PlanSuggestion[] popular;
}
