/*
 * Search payload with a single username to look up.
 */
package mappen.android.juxtalab.com.mappen.models.request;

public class UsernameSearchRequest {

    public String username;
}
