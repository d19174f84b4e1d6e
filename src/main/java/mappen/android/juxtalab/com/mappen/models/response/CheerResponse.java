/*
 * Status response that also carries the id of a cheer.
 */
package mappen.android.juxtalab.com.mappen.models.response;

public class CheerResponse extends SimpleStatusResponse {

    public String cheerId;
}
