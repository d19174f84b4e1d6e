package com.ixsatro.android.commonlibrary.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-tolerant string helpers, mostly for resources and simple filtering.
 */
public class GeneralUtils {
    /**
     * Returns the string associated with the specified resource.
     *
     * @param context          Context - The Context to use when getting the
     *                         string.
     * @param stringResourceId The ID for an application resource, such as
     *                         {@code R.string.hello}.
     * @return The string data associated with the resource, stripped of styled
     * text information or {@code null} if {@code context} is {@code null}.
     */
    public static String getString(Context context, int stringResourceId) {
        return context != null ? context.getResources().getString(stringResourceId) : null;
    }
    
    /**
     * Searches all of the given strings for all strings containing the indicated
     * query.  The search is case-sensitive.
     *
     * @param strings The strings to search through.
     * @param query   The term for which to search.
     * @return All strings containing the query.  If either parameters
     * are {@code null}, then {@code null} is returned.
     * @see #getStringsContaining(List, String, boolean)
     */
    public static List<String> getStringsContaining(List<String> strings, String query) {
        return getStringsContaining(strings, query, true);
    }
    
    /**
     * Searches all of the given strings for all strings containing the indicated
     * query.
     *
     * @param strings  The strings to search through.
     * @param query    The term for which to search.
     * @param isCaseSensitive {@code true} if searches are case-sensitive;
     *                        {@code false} if they are not.
     * @return All strings containing the query.  If there are no matching
     * strings, then an empty list is returned.  If either {@code strings}
     * or {@code query} is {@code null}, then {@code null} is returned.
     */
    public static List<String> getStringsContaining(List<String> strings, String query,
        boolean isCaseSensitive) {

        List<String> matchingStrings = null;

        if (strings != null && query != null) {
            matchingStrings = new ArrayList<String>();

            // An empty query returns an empty list, not every string.
            if (!query.isEmpty()) {
                if (!isCaseSensitive) {
                    // The query is lowered once, before the loop, so only the candidates are
                    // lowered on each pass.
                    query = query.toLowerCase();
                }

                for (String currentString : strings) {
                    boolean isMatch = false;

                    if (isCaseSensitive) {
                        // Null entries in the list throw a NullPointerException here.
                        isMatch = currentString.contains(query);
                    }
                    else {
                        isMatch = currentString.toLowerCase().contains(query);
                    }

                    if (isMatch) {
                        matchingStrings.add(currentString);
                    }
                }
            }
        }

        return matchingStrings;
    }
}
