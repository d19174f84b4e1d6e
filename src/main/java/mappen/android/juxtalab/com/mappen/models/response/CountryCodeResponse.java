/*
 * Status response that also carries a country code string.
 */
package mappen.android.juxtalab.com.mappen.models.response;

public class CountryCodeResponse extends SimpleStatusResponse {

    public String countryCode;
}
