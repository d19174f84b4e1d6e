/*
 * Login credential payload holding a country code, an identifier and a password.
 */
package mappen.android.juxtalab.com.mappen.models.request;

public class LoginRequest {

    public String countryCode;
    public String identifier;
    public String password;

}
