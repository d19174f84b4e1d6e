/*
 * Pin validation reply with userId, kh and status strings.
 */
package mappen.android.juxtalab.com.mappen.models.response;

public class ValidatePinResponse {

    public String userId;
    public String kh;
    public String status;

    public ValidatePinResponse() {
    }
}
