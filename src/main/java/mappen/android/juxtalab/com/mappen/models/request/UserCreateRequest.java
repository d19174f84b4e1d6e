/*
 * Account creation payload of profile and credential strings, plus the OS version and model that
 * the parent constructor fills in.
 */
package mappen.android.juxtalab.com.mappen.models.request;

public class UserCreateRequest  extends DeviceInfoRequest {

    public String username;
    public String password;
    public String name;
    public String accessToken;
    public String email;
    public String phone;
    public String birthday;
    public String status;
    public String schoolId;
    public String hasIg;
    public String kh;

    public UserCreateRequest() {
    }
}
